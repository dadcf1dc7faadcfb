/*
 * Wraps one private SharedPreferences file in a singleton made on the first getInst call, so the
 * Presenter must be initialised before then. The get and put overloads are picked by the Java type
 * of the default or value. Each put and remove goes through apply, which changes the in-memory
 * values at once and writes the file in the background.
 */
package com.zendevia.asyncmvp.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's shared preferences, typed by their default values. It opens on first use,
 * with the Presenter's application context.
 */
public final class PreferencesManager
{
	/**
	 * The file's name; a different name would open an empty set of preferences.
	 */
	private static final String PREFERENCES_NAME = "async_mvp_preferences";

	private static volatile PreferencesManager sInstance;

	private final SharedPreferences mPreferences;

	private PreferencesManager( Context context )
	{
		mPreferences = context.getSharedPreferences( PREFERENCES_NAME , Context.MODE_PRIVATE );
	}

	/**
	 * Double-checked locking: the volatile field lets another thread see a fully built instance
	 * without taking the lock.
	 */
	public static PreferencesManager getInst( )
	{
		if( sInstance == null )
		{
			synchronized( PreferencesManager.class )
			{
				if( sInstance == null )
				{
					sInstance = new PreferencesManager( Presenter.getInst( ).getApplicationContext( ) );
				}
			}
		}
		return sInstance;
	}

	public String get( String key , String defaultValue )
	{
		return mPreferences.getString( key , defaultValue );
	}

	/**
	 * A key written with a different overload makes SharedPreferences throw ClassCastException, so
	 * read each key with the type it was written with.
	 */
	public int get( String key , int defaultValue )
	{
		return mPreferences.getInt( key , defaultValue );
	}

	public long get( String key , long defaultValue )
	{
		return mPreferences.getLong( key , defaultValue );
	}

	public boolean get( String key , boolean defaultValue )
	{
		return mPreferences.getBoolean( key , defaultValue );
	}

	public void put( String key , String value )
	{
		mPreferences.edit( ).putString( key , value ).apply( );
	}

	public void put( String key , int value )
	{
		mPreferences.edit( ).putInt( key , value ).apply( );
	}

	public void put( String key , long value )
	{
		mPreferences.edit( ).putLong( key , value ).apply( );
	}

	public void put( String key , boolean value )
	{
		mPreferences.edit( ).putBoolean( key , value ).apply( );
	}

	public void remove( String key )
	{
		mPreferences.edit( ).remove( key ).apply( );
	}
}
