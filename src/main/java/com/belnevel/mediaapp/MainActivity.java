/*
 * Hosts a natively driven media player in one Android activity: lifecycle callbacks, surface
 * events, most key presses and touches are forwarded to matching native methods, and the native
 * side calls back into the public methods here to show dialogs, change volume, localize views,
 * launch other apps or update the remote-control audio service. onCreate must run first, because
 * it installs the crash handler, finds the GL surface, the video surface and the root layout,
 * reads the launching intent and calls NativeOnCreate. The audio service binder and media
 * controller are static so the static remote-control methods can reach them; they stay null until
 * the service connects, and again after it disconnects or the activity is destroyed.
 */
package com.belnevel.mediaapp;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.belnevel.symphony.OSNotifications;
import com.belnevel.symphony.SymphonyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import tv.sybedor.almagroup.R;

public class MainActivity extends SymphonyActivity implements SurfaceHolder.Callback, Thread.UncaughtExceptionHandler
{
    /**
     * Lets a plain block of code be handed to the private runOnUiThread overload, which wraps it
     * in a Runnable for the UI thread.
     */
    private interface SimpleCallable
	{
		void call();
    }


    private static final String LOG_TAG = "SymphonyJava";
    private static final String NOTIFICATION_CHANNEL_NAME = "Все уведомления";

	/**
	 * Handler that was the process default before onCreate; uncaughtException chains to it and
	 * onDestroy puts it back.
	 */
	private Thread.UncaughtExceptionHandler mPrevExceptionHandler = null;
	/**
	 * Built in onCreate from a copy of the launching intent, so the crash handler only has to
	 * schedule it and does not have to build an intent while the process is failing.
	 */
	private PendingIntent mRestartIntent = null;

    private ViewGroup m_mainLayout = null;
    private SurfaceView m_openGLView = null;
    private SurfaceView m_videoView = null;

    private String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private String APP_ID = "YOUR_APP_ID";
    private String ZONE_ID = "YOUR_ZONE_ID";
    private String ZONE_ID2 = "YOUR_ZONE_ID_2";

    private boolean mShowKeyboard;
    private boolean m_isSystemUiShown;


    /**
     * Static so the static backgroundRemoteControl methods can reach the service; it is set in
     * onServiceConnected and cleared on disconnect and in onDestroy, so every user checks it for
     * null.
     */
    private static RemoteControlAudioService.AudioServiceBinder m_audioServiceBinder;
    /**
     * Created from the service's session token once the binder arrives; it stays null if that
     * creation throws, so remoteMediaControllerStop then does nothing.
     */
    private static MediaControllerCompat m_mediaController;
    private MediaControllerCompat.Callback m_mediaControllerCallback;
    /**
     * Stays null unless bindToRemoteControlAudioService ran, which is how onDestroy tells whether
     * there is anything to unbind.
     */
    private ServiceConnection m_serviceConnection;

    /**
     * Makes onResume check Google Play services only once per activity instance, so the error
     * dialog is not shown again on every resume.
     */
    private boolean m_isOnceCheckedGooglePlayServices;
    private boolean m_isLoaded;
    private int m_errorLoadCode;

    private Handler m_handler;



    /**
     * Reports the default display's size and density, formatted as one line of text.
     */
    public String getDeviceMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return String.format("w = %d, h = %d, xdpi = %.2f, ydpi = %.2f, density = %.2f, scaledDensity = %.2f, densityDpi = %d", metrics.widthPixels, metrics.heightPixels, metrics.xdpi, metrics.ydpi, metrics.density, metrics.scaledDensity, metrics.densityDpi);
    }
    /**
     * getRealMetrics does not exist on older platform levels; there the NoSuchMethodError is
     * caught and the empty string is returned instead of a crash.
     */
    public String getDeviceRealMetrics() {
        String res = "";
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            res = String.format("w = %d, h = %d, xdpi = %.2f, ydpi = %.2f, density = %.2f, scaledDensity = %.2f, densityDpi = %d", metrics.widthPixels, metrics.heightPixels, metrics.xdpi, metrics.ydpi, metrics.density, metrics.scaledDensity, metrics.densityDpi);
        }
        catch (NoSuchMethodError e) {

        }
        return res;
    }


    public void showInitilizationError()
    {
        final MainActivity activity = this;
        // Native code may call this from any thread, so the dialog is built and shown on the UI
        // thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog cannot be attached to an activity that is already finishing, so nothing
                // is shown in that case.
                if (activity.isFinishing()) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.INITIALIZATION_ERROR_TITLE);
                builder.setMessage(R.string.INITIALIZATION_ERROR_MESSAGE);
                builder.setPositiveButton(R.string.INITIALIZATION_ERROR_BUTTON, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the whole process, not just the activity; the dialog cannot be
                        // cancelled, so this button is the only way out of it.
                        System.exit(0);
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        });
    }

    private String getErrorReason(int errorCode)
    {
        return "";
    }

    public void showExitDialog()
    {
        final MainActivity activity = this;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.EXIT_DIALOG_TITLE);
                builder.setMessage(R.string.EXIT_DIALOG_MESSAGE);
                // The YES label sits on the negative button and the NO label on the positive one;
                // only YES finishes the activity, and NO just closes the dialog.
                builder.setNegativeButton(R.string.EXIT_DIALOG_YES_BUTTON, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
                builder.setPositiveButton(R.string.EXIT_DIALOG_NO_BUTTON, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                builder.show();
            }
        });
    }

	public int getMemoryClass() {
		// Per-application heap limit in megabytes, as reported by ActivityManager.
		return ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryClass();
	}

    public void exitActivity()
    {
		// Stops the process at once, so onPause, onStop and onDestroy do not run and their native
		// counterparts are not called.
		System.exit(0);
    }

	public void increaseVolume()
	{
	    //добавляем громкость
	    final AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// Raises the media stream by one step and shows the system volume panel; decreaseVolume
		// below does the same in the other direction.
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}
	public void decreaseVolume()
	{
	    //уменьшаем громкость
	    final AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}

    // задаём тип вывода видео
	public void setVideoOutputType(String value)
	{
        // Does nothing when there is no value or no GL view yet, for example before onCreate.
        if (value == null) return;

        if (m_openGLView == null)
            return;

		if (value.compareTo("view") == 0) {
			// A transparent GL surface lets the video surface underneath show through where
			// nothing is drawn; "texture" makes the GL surface opaque instead, and any other value
			// leaves the format unchanged but still invalidates the layout.
			m_openGLView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		}
		else if (value.compareTo("texture") == 0) {
			m_openGLView.getHolder().setFormat(PixelFormat.OPAQUE);
		}

        if (m_mainLayout != null)
            m_mainLayout.postInvalidate();
	}

    public String getLocalizedString(String name)
    {
        return NativeGetLocalizedString(name);
    }

    public void localizeAllStrings(ViewGroup group)
    {
        // Walks the view tree depth-first and rewrites only TextViews whose text starts with one
        // of the two prefixes below; other views and texts are left as they are.
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof ViewGroup) {
                localizeAllStrings((ViewGroup)view);
            }
            else if (view instanceof TextView) {
                TextView textView = (TextView)view;
                String text = textView.getText().toString();
                if (text.startsWith("$engine_string/")) {
                    // 15 is the length of "$engine_string/", so "$engine_string/OK" looks up the
                    // key "OK"; the 16 used below is the length of "->engine_string/".
                    String variable = text.substring(15, text.length());
                    textView.setText(getLocalizedString(variable));
                }
                else if (text.startsWith("->engine_string/")) {
                    String variable = text.substring(16, text.length());
                    textView.setText(getLocalizedString(variable));
                }
            }
        }
    }

    /**
     * Only resets flags; views and native state are set up later in onCreate, so the view getters
     * below return null until then.
     */
    public MainActivity()
    {
        mShowKeyboard = false;
        m_isSystemUiShown = false;
        mPrevExceptionHandler = null;
    }

	@Override
	public View getGLView()
    {
	    return m_openGLView;
    }

    @Override
    public View getVideoView()
    {
        return m_videoView;
    }

    @Override
    public ViewGroup getMainLayout()
    {
        return m_mainLayout;
    }

    @Override
    public void onEditTextUnfocused()
    {
        // Sticky immersion comes back when focus has gone to the default focus layout or when
        // nothing in the window has focus.
        View view = getWindow().getDecorView().findFocus();
        if (view != null) {
            if (view.getId() == R.id.defaultFocusLayout && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setStickyImmersionMode();
            }
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setStickyImmersionMode();
            }
        }
    }

    @Override
    public void onEditTextRemoved()
    {
        View view = getWindow().getDecorView().findFocus();
        // Unlike onEditTextUnfocused, sticky immersion is restored here only when the default
        // focus layout holds focus, not when nothing does.
        if (view != null && view.getId() == R.id.defaultFocusLayout) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setStickyImmersionMode();
            }
        }
    }

    private void runOnUiThread(final SimpleCallable savedCallable)
    {
        // Posts the callable to the UI thread; the caller does not wait for it to run.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    savedCallable.call();
                }
            }
        });
    }

    private void hideNavBar()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // IMMERSIVE_STICKY hides the status and navigation bars, and a swipe only shows them
            // briefly before they hide again; the LAYOUT flags keep the content laid out as if the
            // bars were absent, so it does not jump.
            getWindow().getDecorView().setSystemUiVisibility(0
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs before anything else so the exemption is in place before native code starts.
        tryActivateHiddenApiIfNeeded();

        m_isOnceCheckedGooglePlayServices = false;
	
        m_isLoaded = false;

        // The previous handler is saved before this activity replaces it, so uncaughtException can
        // chain to it and onDestroy can restore it.
        mPrevExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        
        // Must come before the findViewById calls below, which return null without the layout.
        setContentView(R.layout.com_tangible_games_main);

        // OpenGL view
        m_openGLView = (SurfaceView) findViewById(R.id.openGLView);
        // The GL surface's create, change and destroy events reach the native side through the
        // SurfaceHolder.Callback methods of this class.
        m_openGLView.getHolder().addCallback(this);

		boolean isStbBuild = NativeIsStbBuild();

        final UiModeManager uiManager = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);
        // TV mode is detected from the system UI mode; together with the STB flag it decides below
        // whether the remote-control audio service is bound.
        final boolean isTvMode = uiManager != null && uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;

        // setting up transparent view
        m_openGLView.setZOrderMediaOverlay(true);

        // video view
        m_videoView = (SurfaceView) findViewById(R.id.videoView);

        m_mainLayout = (ViewGroup)findViewById(R.id.mainLayout);

        String name = NOTIFICATION_CHANNEL_NAME;
        OSNotifications.createNotificationChannel(this, name, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only layout flags are set here, so content is laid out full screen while the bars
            // stay visible until sticky immersion is applied on window focus.
            getWindow().getDecorView().setSystemUiVisibility(0
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
		
		// Проверим данные намерения (ссылка, нотификация)
		getInfoFromIntent(getIntent(), true);

		// Заранее создадим намерение, чтобы не инициализировать его во время обработки exception
		mRestartIntent = PendingIntent.getActivity(this.getBaseContext(), 0, new Intent(getIntent()), getIntent().getFlags());

        // Native side gets the asset manager, the TV-mode flag and the device check; the URL and
        // notification from the launching intent were already handed over just above.
        NativeOnCreate(this.getAssets(), isTvMode, isSmotreshkaBox());

		if (getIntent() != null && getIntent().getAction() != null &&
			getIntent().getAction().equals("tv.sybedor.ttktv.refresh_start_service_token")) {
			NativeRefreshStartServiceToken();
		}

		// The remote-control audio service is bound only when this is neither an STB build nor a
		// TV-mode device.
		if (!isStbBuild && !isTvMode) {
		    bindToRemoteControlAudioService();
		}

        // Runs on its own thread, so onCreate does not wait for the ad id.
        startObtainingAdId();

        // Provided by SymphonyActivity.
        hideActionBar();
    }

    private void tryActivateHiddenApiIfNeeded() {
        // Only API level 28 takes this path; every other level skips it.
        if (Build.VERSION.SDK_INT == 28) {
            try {
                // Calls to Class.forName and Class.getDeclaredMethod are themselves made through
                // reflection, and the resulting Method is used to look up VMRuntime's runtime
                // getter and its setHiddenApiExemptions method.
                final Method forName = Class.class.getDeclaredMethod("forName", String.class);
                final Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);

                final Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
                final Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
                final Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});

                // The prefix "L" starts every class type descriptor, so the exemption list covers
                // all classes; any failure in this chain is swallowed and startup goes on.
                invokeMethod(setHiddenApiExemptions, getRuntime.invoke(null), "L");
            } catch (Exception error) {
                // Unsupported.
            }
        }
    }

    public int getErrorLoadCode()
    {
        Log.d(LOG_TAG, "getErrorLoadCode");
        // Locks the activity, the same lock processTouchEvent holds while it forwards touches.
        synchronized (this) {
            return m_errorLoadCode;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // setIntent comes first because getInfoFromIntent reads the data URI through getIntent(),
        // so later reads see this new intent and not the one that launched the activity.
        setIntent(intent);

        // Passing false makes getInfoFromIntent also read the reminder index and UI message extras
        // of a notification.
        getInfoFromIntent(intent, false);

        if (intent != null) {
            if (intent.getAction() != null) {
                // A voice search's link, like any data Uri, was handed on by getInfoFromIntent.
                if (intent.getAction().equals("tv.sybedor.ttktv.refresh_start_service_token")) {
                    NativeRefreshStartServiceToken();
                }
            }
        }
    }

	@Override
	protected void onStart()
	{
        super.onStart();
        NativeOnStart();
	}
		
	@Override
	protected void onRestart()
	{
	    super.onRestart();
	    NativeOnRestart();
	}
	    
	@Override
	public void onPause()
	{
       super.onPause();

		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals("fromRemoteControlAudioService")) {
				// The action is replaced with the empty string, so later checks for
				// "fromRemoteControlAudioService" no longer match this intent.
				getIntent().setAction("");
			}
		}

	    NativeOnPause();
	}	

	@Override
	public void onResume()
	{
	    super.onResume();
	    
        if (!m_isOnceCheckedGooglePlayServices) {
			// Посмотрим, установлены ли у нас google play services. Если нет, то получим диалог ошибки.
			int returnCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
			if(ConnectionResult.SUCCESS == returnCode) {
				Log.d(LOG_TAG, "isGooglePlayServicesAvailable SUCCESS");
			} else {
				// The dialog returned for a failure code is shown with RQS_GooglePlayServices as
				// its request code.
				GooglePlayServicesUtil.getErrorDialog(returnCode, this, RQS_GooglePlayServices).show();
			}
			m_isOnceCheckedGooglePlayServices = true;
		}

        NativeOnResume();
    }

    // Проверка на установку нужного сервиса google play
    final int RQS_GooglePlayServices = 1;

    @Override
    protected void onStop()
    {
	    super.onStop();
        
        NativeOnStop();
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
       	
       	// Native shutdown runs before the crash handler is restored and the service is released.
       	NativeOnDestroy();

		// Puts the saved handler back so crashes after this point no longer reach this activity or
		// its pending restart.
		Thread.setDefaultUncaughtExceptionHandler(mPrevExceptionHandler);
		mPrevExceptionHandler = null;

		// Clearing the static references makes the static remote-control methods no-ops after the
		// activity is gone.
		m_audioServiceBinder = null;
        if (m_mediaController != null) {
            m_mediaController.unregisterCallback(m_mediaControllerCallback);
            m_mediaController = null;
        }
        // Сервис привязывается не во всех режимах
        if (m_serviceConnection != null)
            unbindService(m_serviceConnection);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        if (hasFocus) {
			Intent intent = getIntent();
			if (intent != null) {
				String action = intent.getAction();
				if (action != null && action.equals("fromRemoteControlAudioService")) {
					getIntent().setAction("");
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setStickyImmersionMode();
			}
		}

        NativeOnWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        NativeConfigurationChanged(newConfig);

        // Every configuration change leads back to sensor landscape; the check avoids requesting
        // the orientation again when it is already set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {}
    
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.d(LOG_TAG, String.format("surfaceCreated, class = %s", holder.toString()));
        
        // Each surface event hands the Surface object itself to the native side; surfaceChanged
        // also passes the new pixel format and size.
        NativeOnSurfaceCreated(holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.d(LOG_TAG, String.format("surfaceDestroyed, class = %s", holder.toString()));
        
        NativeOnSurfaceDestroyed(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        Log.d(LOG_TAG, String.format("surfaceChanged, class = %s, format = %d, width = %d, height = %d", holder.toString(), format, width, height));
        
        NativeOnSurfaceChanged(holder.getSurface(), format, width, height);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        processTouchEvent(event);
        
        // Touches are always consumed, so the framework never handles them further.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Клавиши Shift и Mute не передаются в нативный код
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT ||
            keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_MUTE) {
            return super.onKeyDown(keyCode, event);
        }

          // Native code returns true when it handled the key; otherwise the default handling in
          // super runs, for example for volume keys.
          if (NativeKeyDown(keyCode, event.getMetaState(), event.getUnicodeChar()))
              return true;
            
        return super.onKeyDown(keyCode, event);
    }

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
		// Клавиши Shift и Mute не передаются в нативный код
		if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT ||
				keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_MUTE) {
			return super.onKeyUp(keyCode, event);
		}
	    
		// Same rule as onKeyDown: Shift and Mute go straight to super, and the native result
		// decides whether super runs for the other keys.
		if (NativeKeyUp(keyCode, event.getMetaState(), event.getUnicodeChar()))
		    return true;

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple (int keyCode, int repeatCount, KeyEvent event)
    {
        // getCharacters is non-null only for a multi-character event with KEYCODE_UNKNOWN; the
        // value is passed to native code even when it is null, and super is never called.
        String characters = event.getCharacters();
        
        return NativeKeyMultiple(characters);
    }

    private void processTouchEvent(MotionEvent event)
    {
        synchronized (this) {
            // The masked action drops the pointer index bits; the index of the pointer that went
            // down or up comes from getActionIndex.
            int action = event.getActionMasked();
            int actionIndex = event.getActionIndex();
            int pointerId = event.getPointerId(actionIndex);
            
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                {
                    // Coordinates are truncated to whole pixels, so 120.8 becomes 120.
                    int x = (int)event.getX(actionIndex);
                    int y = (int)event.getY(actionIndex);
                    NativeTouchDown(pointerId, x, y);
                }
                break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                {
                    int x = (int)event.getX(actionIndex);
                    int y = (int)event.getY(actionIndex);
                    NativeTouchUp(pointerId, x, y);
                }
                break;
                case MotionEvent.ACTION_MOVE:
                {
                    // A MOVE event has no single acting pointer, so every active pointer is
                    // reported with its own id; older samples batched into the event are not sent.
                    int count = event.getPointerCount();
                    for (int i = 0; i < count; i++) {
                        pointerId = event.getPointerId(i);
                        int x = (int)event.getX(i);
                        int y = (int)event.getY(i);
                        NativeTouchMove(pointerId, x, y);
                    }
                }
                break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                {
                    // Only the pointer at the action index is reported as cancelled; for
                    // ACTION_CANCEL that index is 0.
                    NativeTouchCancel(pointerId);
                }
                break;
            }
        }
    }
    
    /**
     * Called from getInfoFromIntent with the data URI of a launching or new intent.
     */
    public native void HandleUrl(String url);
    public native void ReceivedNotification(String notificationId, String timeStamp, String startOfShow, String redirectTo, String message);

	/*'getInfoFromIntent()' - анализ намерения, открывшего приложение и запускающего события
	в соответствии с данным намерением (см параметр 'fromNotificationManager')*/
	private void getInfoFromIntent(Intent intent, boolean fromNotificationManager) {
		if (intent == null)
			return;

		// The URL is read through getIntent(), so the caller must have made the intent current;
		// onNewIntent calls setIntent first for this reason.
		if (intent.getData() != null) {
			String url = getIntent().getData().toString();
			if (url != null) {
				this.HandleUrl(url);
			}
		}

		String startShow = intent != null ? intent.getStringExtra("IsSymphonyNotification") : null;  // Приходит с нотификациями
		if (startShow != null) {
			String notificationId = intent.getStringExtra("channelId");
			String timeStamp = intent.getStringExtra("notificationTime");
			String startOfShow = intent.getStringExtra("startTime");
			// When called from onCreate, fromNotificationManager is true, and the reminder index
			// and UI message stay empty strings.
			String redirectTo = "";
			String message = "";

			if (!fromNotificationManager) {
				redirectTo = intent.getStringExtra("appReminderIndex");
				message = intent.getStringExtra("appUIMessage");
			}

			// All three extras are needed; if any one is missing the notification is dropped
			// without telling native code.
			if ((notificationId == null) || (timeStamp == null) || (startOfShow == null))
				return;

			this.ReceivedNotification(notificationId, timeStamp, startOfShow, redirectTo, message);
		}
	}

    private void setStickyImmersionMode() {
        // Flags come from the base class.
        int flags = getStickyImmersionModeFlags();

        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

	////////////////////////////////////////////////////  UNCAUGHT EXCEPTION ДЕЛА ////////////////////////////////////////////////////////////////////
	@Override
	public void uncaughtException(Thread sender, Throwable e)
	{
		// Вне dev-сборки перезапускаем приложение через 2.5 секунды
		if (BuildConfig.build != BuildConfig.BUILD_DEV) {
			// RTC is wall-clock time and does not wake a sleeping device; the restart is scheduled
			// before the previous handler runs, because that handler may end the process.
			AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2 * 1250, mRestartIntent);
		}
		
		// передаём исключение дальше, предыдущему обработчику
		if (mPrevExceptionHandler != null)
			mPrevExceptionHandler.uncaughtException(sender, e);
	}

	
    public static void javaException()
    {
        // After about one second, throw null raises a NullPointerException on this thread, which
        // goes to the default uncaught exception handler, this activity's uncaughtException.
        new Thread() {
            @Override
            public void run() {

                try { Thread.sleep(1000); } catch (InterruptedException e) { }
                
                throw null;
            }
        }.start();
    }

    public void openStartApplicationFromTopBar(String startToken) {
        // Проверяю, установлен ли старт с версией не ниже 10910. Если да - запускаю.
        // В противном случае - устанавливаю / обновляю.
        PackageManager packageManager = getPackageManager();
        PackageInfo startInfo = null;
        try {
            // getPackageInfo throws when the package is not installed, and that path is taken as
            // null.
            startInfo = packageManager.getPackageInfo("tv.sybedor.startstub", 0);
        } catch (Exception ex) { startInfo = null; }

        // An installed copy with version code 10910 or higher is opened directly; a missing or
        // older one is replaced with the copy bundled in assets.
        if (startInfo != null && startInfo.versionCode >= 10910)
            openInstalledStartApplication(startToken);
        else {
            try {
                AssetManager assetManager = getAssets();
                InputStream inputStream = assetManager.open("IntegrationWithStart/" + "start_1.9.10.apk");

                // The whole asset is read into memory in one read, using available() as its size.
                byte[] bytes = new byte[inputStream.available()];
                inputStream.read(bytes);
                inputStream.close();

                File file = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    file = new File(this.getFilesDir(), "start_1.9.10.apk");
                    // Any earlier copy is removed so the new file starts out empty.
                    if (file.exists())
                        file.delete();
                    file.createNewFile();
                }
                else
                    file = File.createTempFile("start_", ".apk");

                if (file != null) {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(bytes);
                    fileOutputStream.flush();
                    fileOutputStream.close();

                    // Readable by everyone so the installer can open the file URI used on older
                    // versions.
                    file.setReadable(true, false);

                    Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // Lets the installer read the content URI from FileProvider.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    this.startActivity(intent);
                }
            }
            catch (Exception e) {
                // Any failure to copy or launch is only logged; the user sees nothing.
                Log.w(LOG_TAG, e.toString());
            }
        }
    }

    public void openInstalledStartApplication(String startToken) {
        Intent intent = new Intent();
        intent.setAction("tv.sybedor.ttktv.open_start");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The token goes to the other app as an extra; startActivity throws if no activity handles
        // this action.
        intent.putExtra("tv.sybedor.ttktv.extra_token", startToken);
        startActivity(intent);
    }

    public void makePhoneCall(String phoneNumber) {
        // An empty number does nothing; a null number throws here.
        if (phoneNumber.isEmpty())
            return;

        //DIAL - системное событие открытия приложения для набора номера телефона
        Intent intent = new Intent(Intent.ACTION_DIAL);
        //указываем сам номер телефона
        intent.setData(Uri.parse("tel:" + phoneNumber));
        //Отправляем на запуск намерение
        startActivity(intent);
    }

    public boolean getPhoneCallAbility()
    {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // Devices reporting PHONE_TYPE_NONE, such as ones without a phone radio, return false.
        return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM
                || telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                || telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_SIP;
    }

    public void startObtainingAdId() {
        final MainActivity activity = this;

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // getAdvertisingIdInfo blocks and must not run on the main thread, so it runs
                    // on this worker thread.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    String advertisingId = null;
                    if (adInfo != null)
                        advertisingId = adInfo.getId();
                    // NativeSetAdId is called from this worker thread, not the UI thread, and only
                    // when an id was obtained; errors are printed and nothing is sent.
                    if (advertisingId != null)
                        activity.NativeSetAdId(advertisingId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        thread.start();
    }

    public void initializeInterstitial(String publisherId) {}
    public void configureInterstitial(String applicationId, String zoneId) {}
    public void loadInterstitial() {}
    public boolean isLoadedInterstitial() { return false; }
    public void showInterstitial() {}

	////////////////////////////////////////////////////  REMOTE CONTROL  ////////////////////////////////////////////////////////////////////
	private void bindToRemoteControlAudioService() {
		// Maps session playback states to native pause and unpause; buffering and other states are
		// ignored.
		m_mediaControllerCallback = new MediaControllerCompat.Callback() {
			@Override
			public void onPlaybackStateChanged(PlaybackStateCompat state) {
				if (state == null)
					return;
				int s = state.getState();
				if (s == PlaybackStateCompat.STATE_PLAYING)
					BackgroundRemoteControlUnpauseVideo();
				else if (s == PlaybackStateCompat.STATE_PAUSED || s == PlaybackStateCompat.STATE_STOPPED)
					BackgroundRemoteControlPauseVideo();
			}
		};

		m_serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The cast only works because the service runs in this process and returns its own
				// binder.
				m_audioServiceBinder = (RemoteControlAudioService.AudioServiceBinder)service;
                try {
                    m_mediaController = new MediaControllerCompat(MainActivity.this, m_audioServiceBinder.getMediaSessionToken());
                    m_mediaController.registerCallback(m_mediaControllerCallback);
                }
                catch (Exception e) {
                    // If the controller cannot be built, the binder stays set, so metadata and
                    // notification calls still work, but remoteMediaControllerStop does nothing.
                    m_mediaController = null;
                }
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				m_audioServiceBinder = null;
                if (m_mediaController != null) {
                    m_mediaController.unregisterCallback(m_mediaControllerCallback);
                    m_mediaController = null;
                }
			}
		};

        try {
            Intent intent = new Intent(this, RemoteControlAudioService.class);
            // BIND_AUTO_CREATE starts the service if it is not running; a failure here is ignored,
            // and the static methods stay no-ops because the binder never arrives.
            bindService(intent, m_serviceConnection, Context.BIND_AUTO_CREATE);
        }
        catch (Exception e) {}
	}

	private native void BackgroundRemoteControlUnpauseVideo();
	private native void BackgroundRemoteControlPauseVideo();

	/**
	 * Each static bridge below does nothing while the binder is null: before the service connects,
	 * after it disconnects or the activity is destroyed, and on builds where it was never bound.
	 */
	public static void backgroundRemoteControlClearAllMetadata() {
		if (m_audioServiceBinder != null)
			m_audioServiceBinder.clearAllMetadata();
	}

	public static void backgroundRemoteControlApplyMetadata() {
		if (m_audioServiceBinder != null)
			m_audioServiceBinder.applyMetadata();
	}

    public static void remoteMediaControllerStop() {
	    // Sends stop through the session's transport controls.
	    if (m_mediaController != null)
		    m_mediaController.getTransportControls().stop();
    }

	public static void showRemoteControlNotification(boolean isLive) {
		if (m_audioServiceBinder != null) {
			// The service may still be null even though the binder is set, so it is checked again
			// before use.
			RemoteControlAudioService service = m_audioServiceBinder.getService();
			if (service != null)
				service.showNotification(isLive);
		}
	}

    public static void hideRemoteControlNotification() {
        if (m_audioServiceBinder != null) {
            RemoteControlAudioService service = m_audioServiceBinder.getService();
            if (service != null)
                service.stopForegroundAndRemoveNotification();
        }
    }

	public static void backgroundRemoteControlSetProgramTitle(String programTitle) {
		if (m_audioServiceBinder != null)
			m_audioServiceBinder.setProgramTitle(programTitle);
	}
	public static void backgroundRemoteControlUpdateProgramTitle(String programTitle) {
		if (m_audioServiceBinder != null)
			m_audioServiceBinder.updateProgramTitle(programTitle);
	}
	public static void backgroundRemoteControlSetChannelTitle(String channelTitle) {
		if (m_audioServiceBinder != null)
			m_audioServiceBinder.setChannelTitle(channelTitle);
	}
	public static void backgroundRemoteControlSetVodTitle(String vodTitle) {
		if (m_audioServiceBinder != null)
			m_audioServiceBinder.setVodTitle(vodTitle);
	}
	public static void backgroundRemoteControlSetThumbnailUrl(String thumbnailUrl) {
		if (m_audioServiceBinder != null)
			m_audioServiceBinder.setThumbnailUrl(thumbnailUrl);
	}

	private static boolean isSmotreshkaBox()
    {
		String  display = Build.DISPLAY;
		Log.d(LOG_TAG, String.format("isSmotreshkaBox( ), buildDisplay = %s", display));
		Log.d(LOG_TAG, String.format("isSmotreshkaBox( ), MANUFACTURER = %s", Build.MANUFACTURER));
		// Needs at least three space-separated parts in the build display string, the exact
		// manufacturer string in the code, and a first part starting with one of the three
		// prefixes; "smbox_a user 1" passes the first and last checks, while a two-part string
		// fails.
		String[] strings = display.split(" ");
		return (strings.length >= 3 && Build.MANUFACTURER.compareTo("Lifestream") == 0 && (strings[0].startsWith("smbox") || strings[0].startsWith("mtstvbox") || strings[0].startsWith("almatvbox")));
	}

	private static void invokeMethod(Method method, Object obj, String... args)
	{
		try {
			// The String array is wrapped in an Object array so reflection passes it as the single
			// String[] argument instead of spreading it into separate arguments.
			method.invoke(obj, new Object[] { args });
		}
		catch (Exception ex) {
			// Unsupported.
		}
	}

	// Native functions
    private native String NativeGetLocalizedString(String name);
	private native void NativeOnCreate(AssetManager assetManager, boolean isTvMode, boolean isSmotreshkaBox);
	private native void NativeOnStart();
    private native void NativeOnRestart();
	private native void NativeOnResume();
	private native void NativeOnPause();
	private native void NativeOnStop();
	private native void NativeOnDestroy();
	private native void NativeOnWindowFocusChanged(boolean hasFocus);
	private native void NativeOnSurfaceCreated(Surface surface);
	private native void NativeOnSurfaceDestroyed(Surface surface);
	private native void NativeOnSurfaceChanged(Surface surface, int format, int width, int height);
    private native void NativeConfigurationChanged(Configuration config);
    /**
     * Returns true when native code handled the key, which stops super from processing it;
     * NativeKeyUp and NativeKeyMultiple work the same way.
     */
    private native boolean NativeKeyDown(int keyCode, int metaState, int unicodeChar);
    private native boolean NativeKeyUp(int keyCode, int metaState, int unicodeChar);
    private native boolean NativeKeyMultiple(String characters);
    private native void NativeTouchDown(int id, int x , int y);
    private native void NativeTouchMove(int id, int x , int y);
    private native void NativeTouchUp(int id, int x , int y);
    private native void NativeTouchCancel(int id);
    /**
     * Checked in onCreate before binding the remote-control audio service.
     */
    private native boolean NativeIsStbBuild();
	/**
	 * Called from the ad-id worker thread, not the UI thread.
	 */
	private native void NativeSetAdId(String adId);
	/**
	 * Called when an intent with the refresh start service token action arrives, at launch or as a
	 * new intent.
	 */
	private native void NativeRefreshStartServiceToken();
}
