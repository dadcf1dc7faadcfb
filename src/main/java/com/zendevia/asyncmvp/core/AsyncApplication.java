package com.zendevia.asyncmvp.core;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexFile;

/**
 * Starts the model layers: in onCreate it finds the classes of the application's package and of
 * getAdditionalPackageNames (with their subpackages) that are model layers, makes one of each,
 * hands them to the Presenter and initialises them.
 */
public abstract class AsyncApplication extends MultiDexApplication
{
	private static final String TAG = "AsyncApplication";

	@Override
	public void onCreate( )
	{
		super.onCreate( );

		// The application's package comes first and repeats drop out, so a package listed twice is
		// scanned once.
		Set<String> packages = new LinkedHashSet<String>( );
		packages.add( getPackageName( ) );
		for( String name : getAdditionalPackageNames( ) )
		{
			packages.add( name );
		}

		// Classes that are no model layers, or can't be made, give null and are left out.
		List<Presenter.ModelLayerInterface> models = new ArrayList<Presenter.ModelLayerInterface>( );
		for( String className : findClasses( packages ) )
		{
			Presenter.ModelLayerInterface model = createModelLayer( className );
			if( model != null )
			{
				models.add( model );
			}
		}

		// The Presenter exists before the layers initialise, since they may send messages.
		Presenter.initInstance( getApplicationContext( ) , models );
		// Layers initialise in the order their classes were found.
		for( Presenter.ModelLayerInterface model : models )
		{
			model.init( getApplicationContext( ) );
		}
	}

	/**
	 * Packages whose model layers start too, besides the application's own.
	 */
	protected String[] getAdditionalPackageNames( )
	{
		return new String[0];
	}

	private Presenter.ModelLayerInterface createModelLayer( String className )
	{
		try
		{
			// Loaded without initialising, so static initialisers run only for the classes made as
			// layers.
			Class<?> cls = Class.forName( className , false , getClassLoader( ) );
			if( Utils.classContainsAnnotation( cls , Presenter.ModelLayer.class )
					&& Utils.classContainsInterface( cls , Presenter.ModelLayerInterface.class ) )
			{
				// A layer needs a constructor without arguments; a class without one throws and is
				// skipped by the catch below.
				return (Presenter.ModelLayerInterface) cls.getDeclaredConstructor( ).newInstance( );
			}
		}
		catch( Exception | LinkageError e )
		{
			// A class that can't load here is no model layer of this application.
		}
		return null;
	}

	/**
	 * The classes in the packages: from the APK's dex files, or, where there are none, from the
	 * class path.
	 */
	private Set<String> findClasses( Set<String> packages )
	{
		Set<String> classes = new LinkedHashSet<String>( );
		try
		{
			// Where the package code can't be read as dex, the class path scan below runs instead.
			Enumeration<String> entries = new DexFile( getPackageCodePath( ) ).entries( );
			while( entries.hasMoreElements( ) )
			{
				String name = entries.nextElement( );
				if( inPackages( name , packages ) )
				{
					classes.add( name );
				}
			}
			// A dex with no class in the packages also falls through to the class path.
			if( !classes.isEmpty( ) )
			{
				return classes;
			}
		}
		catch( IOException | RuntimeException | LinkageError noDex )
		{
			// Not an APK: the classes are on the class path.
		}
		for( String packageName : packages )
		{
			try
			{
				Enumeration<URL> roots = getClassLoader( ).getResources( packageName.replace( '.' , '/' ) );
				while( roots.hasMoreElements( ) )
				{
					addClasses( roots.nextElement( ) , packageName , classes );
				}
			}
			catch( IOException e )
			{
				// One package that can't be listed doesn't stop the others.
				Log.w( TAG , "Can't list " + packageName , e );
			}
		}
		return classes;
	}

	private static boolean inPackages( String className , Set<String> packages )
	{
		for( String packageName : packages )
		{
			// The dot keeps com.a from matching com.ab.Main, while subpackages of com.a still
			// match.
			if( className.startsWith( packageName + "." ) )
			{
				return true;
			}
		}
		return false;
	}

	private static void addClasses( URL root , String packageName , Set<String> classes ) throws IOException
	{
		if( "file".equals( root.getProtocol( ) ) )
		{
			// The URL path is percent-encoded; decoding turns %20 back into a space.
			addClasses( new File( URLDecoder.decode( root.getPath( ) , "UTF-8" ) ) , packageName , classes );
		}
		else if( "jar".equals( root.getProtocol( ) ) )
		{
			JarFile jar = ( (JarURLConnection) root.openConnection( ) ).getJarFile( );
			// The prefix takes in subpackages, and nested classes such as com/a/B$C.class give
			// com.a.B$C.
			String prefix = packageName.replace( '.' , '/' ) + "/";
			for( Enumeration<JarEntry> entries = jar.entries( ) ; entries.hasMoreElements( ) ; )
			{
				String name = entries.nextElement( ).getName( );
				if( name.startsWith( prefix ) && name.endsWith( ".class" ) )
				{
					// Six is the length of ".class".
					classes.add( name.substring( 0 , name.length( ) - 6 ).replace( '/' , '.' ) );
				}
			}
		}
	}

	private static void addClasses( File directory , String packageName , Set<String> classes )
	{
		File[] files = directory.listFiles( );
		// listFiles gives null when the path is not a folder or can't be read.
		if( files == null )
		{
			return;
		}
		for( File file : files )
		{
			String name = file.getName( );
			if( file.isDirectory( ) )
			{
				// Each subfolder is a subpackage, named after the folder.
				addClasses( file , packageName + "." + name , classes );
			}
			else if( name.endsWith( ".class" ) )
			{
				classes.add( packageName + "." + name.substring( 0 , name.length( ) - 6 ) );
			}
		}
	}
}
