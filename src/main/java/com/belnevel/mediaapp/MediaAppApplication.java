/*
 * Application object that starts the native core and the analytics services and offers analytics
 * and crash-report helpers to the rest of the app. The native library loads when the class
 * initializes. onCreate then passes the display size, package name and assets to native code, but
 * only in the process named after the package. Afterwards it sets up Firebase, the superclass, and
 * Yandex Metrica with push. Google Analytics state lives in two static fields that analyticsInit
 * fills, and each send method does nothing until then. The activity lifecycle callbacks are
 * registered in onCreate and removed in onTerminate, but their bodies are empty.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.push.YandexMetricaPush;

import java.util.List;
import java.util.Map;

import ru.valvonex.sdk.IviSdkApplication;

public class MediaAppApplication extends IviSdkApplication implements Application.ActivityLifecycleCallbacks
{
	private static final String LOG_TAG = "SymphonyJava";
	/**
	 * Compared with the current process name so that native start-up runs only in the main
	 * process, and passed to NativeOnCreate as the package name.
	 */
	private static final String PACKAGE_ID  = "tv.sybedor.almagroup";

	private static final String NO_OPENGL_CONTEXT_EXCEPTION = "NoOpenGLContext";
	private static final String NO_OPENGL_SURFACE_EXCEPTION = "NoOpenGLSurface";

	/**
	 * Static and null until analyticsInit runs, so the getters return null before then.
	 */
	private static GoogleAnalytics mAnalytics;
	private static Tracker mAnalyticsTracker;

	static
	{
		// Loads the MediaApp native library once, when the class initializes, before onCreate can
		// call NativeOnCreate; if loading fails, an UnsatisfiedLinkError is thrown.
		System.loadLibrary( "MediaApp" );
	}

	public native void NativeOnCreate( int width, int height, String packageName, AssetManager assets );
	
	public static GoogleAnalytics getAnalytics()
	{
		return mAnalytics;
	}

	public static Tracker getAnalyticsTracker()
	{
		return mAnalyticsTracker;
	}

	/**
	 * Builds an exception of the type named by the tag and throws it inside the try, so
	 * Crashlytics records it with its type, message and stack trace. A tag equal to neither
	 * constant records nothing. A null tag makes compareTo throw NullPointerException, which the
	 * catch records instead.
	 */
	public void sendExceptionToCrashlytics( String exceptionTag, String additionalInfo )
	{
		try
		{
			if( exceptionTag.compareTo( NO_OPENGL_CONTEXT_EXCEPTION ) == 0 )
			{
				throw new NoOpenGLContextException( additionalInfo );
			}

			if( exceptionTag.compareTo( NO_OPENGL_SURFACE_EXCEPTION ) == 0 )
			{
				throw new NoOpenGLSurfaceException( additionalInfo );
			}
		}
		catch( Exception e )
		{
			Log.d( LOG_TAG, "catch( SmotreshkaTestException e )" );

			FirebaseCrashlytics.getInstance().recordException( e );
		}
	}

	/**
	 * Distinct exception types give each tag its own type name in Crashlytics reports;
	 * additionalInfo becomes the message.
	 */
	class NoOpenGLContextException extends Exception
	{
		NoOpenGLContextException()
		{
		}

		NoOpenGLContextException( String message )
		{
			super( message );
		}
	}

	class NoOpenGLSurfaceException extends Exception
	{
		NoOpenGLSurfaceException()
		{
		}

		NoOpenGLSurfaceException( String message )
		{
			super( message );
		}
	}

	@Override
	public void onActivityCreated( Activity activity, Bundle savedInstanceState )
	{

	}

	@Override
	public void onActivityStarted( Activity activity )
	{

	}

	@Override
	public void onActivityResumed( Activity activity )
	{

	}

	@Override
	public void onActivityPaused( Activity activity )
	{

	}

	@Override
	public void onActivityStopped( Activity activity )
	{

	}

	@Override
	public void onActivitySaveInstanceState( Activity activity, Bundle outState )
	{

	}

	@Override
	public void onActivityDestroyed( Activity activity )
	{

	}

	@Override
	public void onConfigurationChanged( Configuration newConfig)
	{
		super.onConfigurationChanged( newConfig );
	}

	@Override
	public void onCreate()
	{
		// Paired with the unregister call in onTerminate.
		registerActivityLifecycleCallbacks( this );

		// Returns null if no running process has this pid or no process list is available.
		String currentProcessName = getCurrentProcessName( getApplicationContext() );

		// Native part is initialized only in the main application process.
		if( PACKAGE_ID.equals( currentProcessName ) )
		{
			WindowManager windowManager = (WindowManager)getSystemService( Context.WINDOW_SERVICE );
			Display display = windowManager.getDefaultDisplay();
	
			int width  = 0;
			int height = 0;
	
			// Display.getSize exists from API level 13, so older devices use getWidth and
			// getHeight; either way the sizes are in pixels.
			if( Build.VERSION.SDK_INT < 13 )
			{
				width  = display.getWidth();
				height = display.getHeight();
			}
			else
			{
				Point point = new Point();
				display.getSize( point );
	
				width  = point.x;
				height = point.y;
			}
			// Called only when the process name matched; a null name from getCurrentProcessName
			// fails the equals check and skips this call.
			NativeOnCreate( width, height, PACKAGE_ID, getAssets() );
		}
		
		// Firebase is initialized before super.onCreate and in every process, unlike the native
		// start-up above.
		FirebaseApp.initializeApp( this );

		super.onCreate();
		
		YandexMetricaConfig configYandex = YandexMetricaConfig.newConfigBuilder("YOUR_YANDEX_METRICA_API_KEY")
			.build();

		YandexMetrica.activate( getApplicationContext(), configYandex );
		// Auto tracking is enabled on this application after activation, and push init follows
		// both.
		YandexMetrica.enableActivityAutoTracking( this );

		YandexMetricaPush.init( getApplicationContext() );
	}

	/**
	 * Finds this process's name by matching its pid in the running-process list; returns null when
	 * the list is null or has no matching entry.
	 */
	private static String getCurrentProcessName( Context context )
	{
		int pid = android.os.Process.myPid();

		ActivityManager activityManager = (ActivityManager)context.getSystemService( Context.ACTIVITY_SERVICE );

		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

		if( processes == null )
		{
			return null;
		}

		for( ActivityManager.RunningAppProcessInfo processInfo : processes )
		{
			if( processInfo.pid == pid )
			{
				return processInfo.processName;
			}
		}
		return null;
	}

	@Override
	public void onLowMemory()
	{
		Log.w( LOG_TAG, "MediaAppApplication->onLowMemory( )" );

		super.onLowMemory();
	}

	@Override
	public void onTerminate()
	{
		Log.w( LOG_TAG, "MediaAppApplication->onTerminate( )" );

		unregisterActivityLifecycleCallbacks( this );

		super.onTerminate();
	}

	@Override
	public void onTrimMemory( int level )
	{
		Log.w( LOG_TAG, "MediaAppApplication->onTrimMemory( )" );

		super.onTrimMemory( level );
	}

	/**
	 * Runs once: after both fields are set, later calls return at once, even with another
	 * analyticsId. Hits are dispatched every 30 seconds and the tracker reports uncaught
	 * exceptions. sampleRate is a percentage, so 50 would sample about half of clients.
	 */
	public void analyticsInit( String analyticsId, int sampleRate )
	{
		if( mAnalytics != null && mAnalyticsTracker != null )
		{
			return;
		}

		mAnalytics = GoogleAnalytics.getInstance( this );

		mAnalytics.enableAutoActivityReports( this );

		mAnalytics.setLocalDispatchPeriod( 30 );

		mAnalyticsTracker = mAnalytics.newTracker( analyticsId );

		mAnalyticsTracker.enableExceptionReporting( true );

		mAnalyticsTracker.enableAdvertisingIdCollection( true );

		mAnalyticsTracker.setSampleRate( sampleRate );
	}

	/**
	 * Does nothing before analyticsInit; the value stays on the tracker and goes with every later
	 * hit.
	 */
	public void analyticsSetParameter( String parameterName, String parameterValue )
	{
		if( mAnalyticsTracker == null )
		{
			return;
		}

		// Set custom parameter for current session.
		mAnalyticsTracker.set( parameterName, parameterValue );
	}

	/**
	 * Like analyticsSendScreenHit, but marks the hit as starting a new session. The screen name is
	 * stored on the tracker, so later hits carry it too.
	 */
	public void analyticsRestartSession( Map<Integer,String> customDimensions, Map<Integer,String> customMetrics, String screenName )
	{        
		if( mAnalyticsTracker == null )
		{
			return;
		}

		mAnalyticsTracker.setScreenName( screenName );

		HitBuilders.ScreenViewBuilder hitBuilder = new HitBuilders.ScreenViewBuilder();

		analyticsSetDimensionsAndMetrics( customDimensions, customMetrics, hitBuilder );

		hitBuilder.setNewSession();

		mAnalyticsTracker.send( hitBuilder.build() );
	}    

	public void analyticsSendScreenHit( Map<Integer,String> customDimensions, Map<Integer,String> customMetrics, String screenName )
	{        
		if( mAnalyticsTracker == null )
		{
			return;
		}

		mAnalyticsTracker.setScreenName( screenName );

		HitBuilders.ScreenViewBuilder hitBuilder = new HitBuilders.ScreenViewBuilder();

		analyticsSetDimensionsAndMetrics( customDimensions, customMetrics, hitBuilder );

		mAnalyticsTracker.send( hitBuilder.build() );
	}

	/**
	 * Sends an event hit; the screen name set by an earlier screen call still applies.
	 */
	public void analyticsSendEvent( Map<Integer,String> customDimensions, Map<Integer,String> customMetrics, String category, String action, String label, int value )
	{
		if( mAnalyticsTracker == null )
		{
			return;
		}

		HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();

		analyticsSetDimensionsAndMetrics( customDimensions, customMetrics, hitBuilder );

		hitBuilder.setCategory( category );
		hitBuilder.setAction( action );
		hitBuilder.setLabel( label );
		hitBuilder.setValue( value );

		mAnalyticsTracker.send( hitBuilder.build( ) );
	}

	/**
	 * Copies dimensions as given and parses metrics to float, with each key used as the custom
	 * dimension or metric index. An entry that fails to parse is skipped: "3.5" becomes 3.5f,
	 * while "abc" or a null value throws inside the try and is dropped. A null map is skipped
	 * whole.
	 */
	private void analyticsSetDimensionsAndMetrics( Map<Integer,String> customDimensions, Map<Integer,String> customMetrics, HitBuilders.ScreenViewBuilder hitBuilder )
	{
		if( customDimensions != null )
		{
			for( Map.Entry<Integer, String> entry : customDimensions.entrySet() )
			{
				hitBuilder.setCustomDimension( entry.getKey(), entry.getValue() );
			}
		}

		if( customMetrics != null )
		{
			for( Map.Entry<Integer, String> entry : customMetrics.entrySet() )
			{
				try
				{
					float value = Float.parseFloat( entry.getValue() );

					hitBuilder.setCustomMetric( entry.getKey(), value );
				}
				catch( Exception e )
				{

				}
			}
		}
	}    

	/**
	 * Same steps as the overload above, for event hits.
	 */
	private void analyticsSetDimensionsAndMetrics( Map<Integer,String> customDimensions, Map<Integer,String> customMetrics, HitBuilders.EventBuilder hitBuilder )
	{
		if( customDimensions != null )
		{
			for( Map.Entry<Integer, String> entry : customDimensions.entrySet() )
			{
				hitBuilder.setCustomDimension( entry.getKey(), entry.getValue() );
			}
		}

		if( customMetrics != null )
		{
			for( Map.Entry<Integer, String> entry : customMetrics.entrySet() )
			{
				try
				{
					float value = Float.parseFloat( entry.getValue() );

					hitBuilder.setCustomMetric( entry.getKey(), value );
				}
				catch( Exception e )
				{

				}
			}
		}
	}
}
