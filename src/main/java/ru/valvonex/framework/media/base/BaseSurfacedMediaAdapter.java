/*
 * Ties a base media adapter to a SurfaceView that it creates, and holds back player setup until a
 * surface holder exists. Preparation finishes only once the surface size matches the video size.
 * Surface callbacks run under mLock: creation stores the holder and either restarts preparation or
 * hands the surface to the subclass, size changes record the surface size, and destruction drops
 * the holder and tears the player down. Subclasses supply the raw start, pause, seek and surface
 * binding. startInner and pauseInner wrap these and track a paused flag, so a start after a pause
 * reports a resume rather than a new play.
 */
package ru.valvonex.framework.media.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

public abstract class BaseSurfacedMediaAdapter extends BaseMediaAdapter implements SurfaceHolder.Callback {
	protected volatile SurfaceHolder mSurfaceHolder = null;

	private volatile int mSurfaceWidth;
	private volatile int mSurfaceHeight;

	/**
	 * Set on each init and cleared by the first initInner or by a surface-driven startPrepare, so
	 * the view is relaid out at most once per init.
	 */
	private boolean mNeedToInvalidateSurface;
	/**
	 * True from pauseInner until the next startInner, where it picks processResume over
	 * processPlay; init and uninit clear it.
	 */
	private volatile boolean mIsPaused = false;

	private final SurfaceView mView;
	
	protected BaseSurfacedMediaAdapter(Context context) {
		mView = new VideoSurfaceView(context);
		// Callbacks are registered at construction, so surfaceCreated can arrive before init has
		// been called.
		mView.getHolder().addCallback(this);
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void init(int token, int appVersion, @NonNull VersionInfo versionInfo,
			String session, int contentId, @NonNull MediaFile mediaFile,
			@NonNull VideoUrl videoUrl, @Nullable String title) {
		mNeedToInvalidateSurface = true;
		mIsPaused = false;

		super.init(token, appVersion, versionInfo, session, contentId, mediaFile, videoUrl, title);
	}

	@Override
	protected void uninitInner() {
		mIsPaused = false;
		super.uninitInner();
	}

	@Override
	protected boolean initInner(Context context, String title) {
		if (mNeedToInvalidateSurface) {
			mNeedToInvalidateSurface = false;
			
			// Layout calls must run on the UI thread; requestLayout makes onMeasure refit the view
			// to the current video size.
			BaseUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mView.requestLayout();
					mView.invalidate();
				}
			}, mView);
		}
		return true;
	}
	
	@Override
	protected boolean initPlayer(Context context) {
		boolean result = true;
		L.dTag("Back", "Opening video", " ", this);
		// Setup is refused when there is no holder yet, and on API 14 to 16 also when the holder's
		// surface exists but is not valid.
		if (mSurfaceHolder == null || 
				(14 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 17 
					&& mSurfaceHolder != null 
					&& mSurfaceHolder.getSurface() != null
					&& !mSurfaceHolder.getSurface().isValid())) {
			result = false;
			L.dTag("Back", "Surface is not inited yet!");
		}
		
		return result;
	}

	@Override
	protected void afterInitPlayer(Context context) {
		// A surface created before the player existed is bound here; a later surface is bound in
		// surfaceCreated instead.
		if (mSurfaceHolder != null) {
			updateSurface(mSurfaceHolder);
		}
	}

	@Override
	protected void afterPrepare() {
		L.dTag("Back", "Seek to: ", getPositionToSeekAfterPrepare(), " ", this, " width: ", mVideoWidth, " height: ", mVideoHeight);
		L.dTag("Back", "Surface width: ", mSurfaceWidth, " surface height: ", mSurfaceHeight);
		
		// When the size is unknown or the surface already matches the video, finish here;
		// otherwise setFixedSize triggers surfaceChanged, which finishes it.
		if (!setSurfaceSize(mVideoWidth, mVideoHeight) || (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight)) {
			afterPrepareInner(false);
		}
	}
	
	@Override
	protected final void startInner(int msec) {
		// A negative msec means no seek, and seeking to the current position is skipped, so
		// start(-1) plays on from where playback stands.
		if (msec >= 0 && msec != getCurrentPositionInner()) {
			seekToInnerInner(msec);
		}
		startInnerInner();
		
		if (mIsPaused) {
			mIsPaused = false;
			processResume();
		} else {
			processPlay(msec);
		}
	}

	@Override
	protected final void pauseInner() {
		mIsPaused = true;
		pauseInnerInner();
	}

	@Override
	protected boolean seekToInner(int msec) {
		// Negative positions fail the assertion; unlike startInner, there is no "no seek" value
		// here.
		Assert.assertTrue(msec >= 0);
		seekToInnerInner(msec);
		return true;
	}
	
	private boolean setSurfaceSize(final int width, final int height) {
		// A zero or negative dimension means the video size is unknown; nothing is scheduled, and
		// false lets afterPrepare finish at once.
		final boolean result = width > 0 && height > 0;
		if (result) {
			BaseUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The holder is read again on the UI thread because surfaceDestroyed may have
					// cleared it after this was scheduled.
					final SurfaceHolder holder = mSurfaceHolder;
					if (holder != null) {
						holder.setFixedSize(width, height);
					}
				}
			}, mView);
		}
		return result;
	}
	
	/**
	 * Records a new video size and asks the surface to take that size, without touching
	 * preparation state.
	 */
	protected void updateVideoSize(int videoWidth, int videoHeight) {
		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;
		setSurfaceSize(mVideoWidth, mVideoHeight);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (mLock) {
			// The holder is stored before any check, so initPlayer and afterInitPlayer can see it.
			mSurfaceHolder = holder;
			
			// A released player, or any API below 14, gets a full prepare on the new surface
			// unless a start is under way or no URL is set; otherwise the live player is pointed
			// at the surface if it is valid.
			if (isReleased() || Build.VERSION.SDK_INT < 14) {
				if (!mIsStarting && getVideoUrl() != null) {
					mNeedToInvalidateSurface = false;
					startPrepare(mView.getContext());
				}
			} else if (mSurfaceHolder.getSurface().isValid()) {
				updateSurface(mSurfaceHolder);
			}
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		synchronized (mLock) {
			mSurfaceWidth = width;
			mSurfaceHeight = height;
			
			// Acts only when the surface has reached the video size, which completes the deferred
			// part of afterPrepare; its pending seek and start are reset there, so a later
			// surfaceChanged with the same size does not apply them again.
			if (!isReleased() && mIsPrepared && mVideoWidth == mSurfaceWidth && mVideoHeight == mSurfaceHeight) {
				afterPrepareInner(false);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (mLock) {
			// The holder is dropped first so that queued setFixedSize runnables and initPlayer see
			// no surface; a live player is then torn down.
			mSurfaceHolder = null;
			
			if (!isReleased()) {
				doneInner();
				L.dTag("Back", "Media player is null");
			}
		}
	}

	protected abstract void pauseInnerInner();
	protected abstract void seekToInnerInner(int msec);
	protected abstract void startInnerInner();
	protected abstract void updateSurface(SurfaceHolder surfaceHolder);
	
	/**
	 * Sizes itself to the video's aspect ratio and lets touch and trackball events pass through
	 * unhandled.
	 */
	private class VideoSurfaceView extends SurfaceView {
		public VideoSurfaceView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// getDefaultSize takes the video size only for an UNSPECIFIED spec; otherwise it uses
			// the size in the spec.
			int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
			int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
			if (mVideoWidth > 0 && mVideoHeight > 0) {
				// The larger side is shrunk to keep the aspect ratio: a 1920x1080 video in a
				// 1000x1000 space gives height 1080*1000/1920 = 562 with width 1000.
				if (mVideoWidth * height > mVideoHeight * width) {
					height = mVideoHeight * width / mVideoWidth;
				} else if (mVideoWidth * height < mVideoHeight * width) {
					width = mVideoWidth * height / mVideoHeight;
				}
			}
			setMeasuredDimension(width, height);
		}
		
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onTrackballEvent(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			synchronized (mLock) {
				// Keys are ignored until prepared. Hook and play/pause toggle playback and consume
				// the key, while stop only pauses and still falls through to the default handling.
				if (!isReleased() && mIsPrepared) {
					if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
							|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
						if (isPlayingInner()) {
							pause();
						} else {
							start();
						}
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
						pause();
					}
				}
			}
			return super.onKeyDown(keyCode, event);
		}
	}
}
