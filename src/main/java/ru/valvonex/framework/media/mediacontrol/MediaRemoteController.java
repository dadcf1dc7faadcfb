/*
 * Binds to a media-control service and relays traffic both ways. The app pushes play state, media
 * info and volume to the bound service interface, and the service calls back through a binder stub
 * that forwards each event to the listener. start binds once, guarded by an atomic flag.
 * onServiceConnected obtains the interface, initializes it with the callback stub and the activity
 * class name, then fires onStartControl. Every access to the service handle is serialized by one
 * lock, and update calls made before the connection or after stop are dropped because the handle
 * is null.
 */
package ru.valvonex.framework.media.mediacontrol;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

public class MediaRemoteController implements ServiceConnection {

	////////////////////////////////////////////////////////////////////////////////////////////

	public interface MediaControlsListener {
		void onStartControl();

		void onCancelControl();

		void onPlay();

		void onPause();

		void onFastForward();

		void onRewind();

		void onNext();

		void onSystemVolumeChanged(float newVolume);
	}

	////////////////////////////////////////////////////////////////////////////////////////////

	private final Object mServiceLock = new Object();
	/**
	 * Set by start before binding and reset by stop; compareAndSet turns repeated start or stop
	 * calls into no-ops, so bindService and unbindService each run once per cycle.
	 */
	private final AtomicBoolean mIsBoundToService = new AtomicBoolean();
	private final MediaControlsListener mMediaControlsListener;
	/**
	 * Null until onServiceConnected, and null again after stop or onServiceDisconnected; all reads
	 * and writes happen under mServiceLock.
	 */
	private volatile MediaControllerService mMediaControllerService;
	private final String mActivityClassName;
	private final Context mContext;

	/**
	 * Callback object given to the service in initialize; its methods may be called on a binder
	 * thread rather than the main thread, so listener code must not assume the UI thread.
	 */
	private final MediaControlsListenerService.Stub mMediaControlsListenerService = new MediaControlsListenerService.Stub() {
		@Override
		public void onPlay() throws RemoteException {
			mMediaControlsListener.onPlay();
		}

		@Override
		public void onPause() throws RemoteException {
			mMediaControlsListener.onPause();
		}

		@Override
		public void onFastForward() throws RemoteException {
			mMediaControlsListener.onFastForward();
		}

		@Override
		public void onRewind() throws RemoteException {
			mMediaControlsListener.onRewind();
		}

		@Override
		public void onNext() throws RemoteException {
			mMediaControlsListener.onNext();
		}

		@Override
		public void onCancelControl() throws RemoteException {
			mMediaControlsListener.onCancelControl();
			// When the service cancels control, the controller also releases and unbinds, which
			// leaves it ready for a later start to bind again.
			stop();
		}

		@Override
		public void onSystemVolumeChanged(float newVolume) throws RemoteException {
			mMediaControlsListener.onSystemVolumeChanged(newVolume);
		}

	};

	private final Class<? extends MediaRemoteControlService> mServiceClass;

	////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Controller should be stopped explicitly by {@link #stop}
	 *
	 * @param clazz Exact descendant class of {@link MediaRemoteControlService}
	 *
	 * @see #stop
	 */
	public MediaRemoteController(Activity activity, @NonNull MediaControlsListener listener,
			Class<? extends MediaRemoteControlService> clazz)
	{
		Assert.assertNotNull(listener);
		Assert.assertNotNull(activity);

		mMediaControlsListener = listener;
		// Only the application context and the activity class name are kept, so the binding does
		// not hold a reference to the activity itself.
		mContext = activity.getApplicationContext();
		mActivityClassName = activity.getClass().getName();
		mServiceClass = clazz;
	}

	public void start() {
		synchronized (mServiceLock) {
			// BIND_AUTO_CREATE creates the service if needed; the handle only becomes usable
			// later, when onServiceConnected runs.
			if (mIsBoundToService.compareAndSet(false, true)) {
				final Intent serviceIntent = MediaRemoteControlService.createServiceIntent(mContext, mServiceClass);
				mContext.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
			}
		}
	}

	public void stop() {
		synchronized (mServiceLock) {
			// The service handle may still be null here, for example after stop() follows
			// start() before the connection arrives, or after onServiceDisconnected.
			if (mIsBoundToService.compareAndSet(true, false)) {
				try {
					// Release is attempted before unbinding so the service can drop this client
					// while the connection still exists.
					if (mMediaControllerService != null) {
						mMediaControllerService.release();
					}
				} catch (RemoteException e) {
					// handleException may call stop again on this thread; the flag is already
					// false and the lock is reentrant, so the nested call does nothing.
					handleException(e);
				}
				mContext.unbindService(this);
				mMediaControllerService = null;
			}
		}
	}

	public void updatePlayState(long positionMillis, boolean isPlaying,
								String playableId, String subtext) {
		synchronized (mServiceLock) {
			if (mMediaControllerService != null) {
				try {
					mMediaControllerService.updatePlayState(positionMillis, isPlaying, playableId, subtext);
				} catch (RemoteException e) {
					handleException(e);
				}
			}
		}
	}

	public void updateMediaInfo(String title, String subtitle, String posterUrl,
								int durationMillis, boolean isClip) {
		synchronized (mServiceLock) {
			if (mMediaControllerService != null) {
				try {
					mMediaControllerService.updateMediaInfo(title, subtitle, posterUrl, durationMillis, isClip);
				} catch (RemoteException e) {
					handleException(e);
				}
			}
		}
	}

	public void updateVolumeLevel(float volume) {
		synchronized (mServiceLock) {
			if (mMediaControllerService != null) {
				try {
					mMediaControllerService.updateVolumeLevel(volume);
				} catch (RemoteException e) {
					handleException(e);
				}
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		synchronized (mServiceLock) {
			mMediaControllerService = MediaControllerService.Stub.asInterface(service);
			try {
				// Registers the callback stub and the activity class name with the service; a dead
				// remote object here leads to stop, which clears the handle.
				mMediaControllerService.initialize(mMediaControlsListenerService, mActivityClassName);
			} catch (RemoteException e) {
				handleException(e);
			}
		}
		// Notified after the lock is released.
		mMediaControlsListener.onStartControl();
	}

	/**
	 * Only DeadObjectException, meaning the remote side is gone, tears the binding down; other
	 * remote failures are ignored and that call is simply lost.
	 */
	private void handleException(RemoteException ex) {
		if (ex instanceof DeadObjectException) {
			stop();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The bound flag stays true here, so a later stop still unbinds, and start does nothing
		// until stop has run.
		mMediaControlsListener.onCancelControl();
		synchronized (mServiceLock) {
			mMediaControllerService = null;
		}
	}
}
