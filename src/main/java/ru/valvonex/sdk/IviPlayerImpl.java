/*
 * Exposes one playback session through the public player API. It turns activity lifecycle calls,
 * user commands and media-player callbacks into a small state machine over State (STOPPED,
 * PREPARING, PLAYING, PAUSED), and passes events on to an optional IviPlayerListener. start()
 * registers signing keys, tears down any earlier controller and adds a hidden splash view, then
 * fetches content info asynchronously; playContent runs only if that request returns while still
 * PREPARING and for the same controller. mLock serialises changes to the state, the restart flag
 * and the controller. mIsRestarting is set by an accepted setCurrent* call; it keeps loader and
 * buffering events flowing while STOPPED and lets the next onPlay go back to PLAYING. Every error
 * callback goes through processError, which stops the session and reports onError.
 */
package ru.valvonex.sdk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import junit.framework.Assert;

import org.json.JSONObject;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.base.BasePlaybackFlowController;
import ru.valvonex.framework.media.base.MediaPlayerProxy;
import ru.valvonex.framework.media.base.PlaybackSessionController;
import ru.valvonex.framework.media.base.PlaybackWatcher;
import ru.valvonex.framework.media.base.VideoOutputData;
import ru.valvonex.framework.media.timedtext.TimedTextController;
import ru.valvonex.framework.model.RequestRetrier;
import ru.valvonex.framework.model.RequestSignatureKeysHolder;
import ru.valvonex.framework.model.Retrier;
import ru.valvonex.framework.model.api.IpValidator;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.WhoAmI;
import ru.valvonex.framework.view.SplashController;

/**
 * <p>Компонент для проигрывания видео своего или партнёрского контента.</p>
 * <p>Чтобы использовать компонент, надо получить его экземпляр (см. {@link IviPlayer})
 * и вызвать метод
 * {@link ru.valvonex.sdk.IviPlayer#start(int, String, String, String, String, int, int)}.</p>
 * <p>Компонент сам создаёт и запускает проигрывание видео, показывает загрузочный экран,
 * обрабатывает остановку проигрывания от пользователя и прочее.</p>
 */
class IviPlayerImpl implements IviPlayer,
		PlaybackWatcher.LoaderHandler,
		TimedTextController.OnTimedTextListener,
		PlaybackSessionController.OnPlaybackStartedListener,
		PlaybackSessionController.ControllerListener,
		MediaPlayerProxy.PlaybackListener,
		MediaPlayerProxy.OnBufferingUpdateListener,
		BasePlaybackFlowController.OnRefreshListener,
		BasePlaybackFlowController.OnPlayListener<VideoOutputData>,
		BasePlaybackFlowController.OnErrorListener,
		SplashController.OnSplashListener {
	/**
	 * Display time handed to each SplashController built in start(); with SECOND_IN_MILLIS being
	 * 1000, this is 5000 ms.
	 */
	private static final long SPLASH_SHOWING_TIME = DateUtils.SECOND_IN_MILLIS * 5;

	/**
	 * Ordered lifecycle levels: start() compares with >= and ==, so STOPPED < STARTED < RESUMED
	 * must hold.
	 */
	private static final int ACTIVITY_STATE_STOPPED = 0;
	private static final int ACTIVITY_STATE_STARTED = 1;
	private static final int ACTIVITY_STATE_RESUMED = 2;

	private final Activity mActivity;
	private final ViewGroup mPlayerLayout;
	private final Integer mSplashBackgroundColor;
	private final IviPlayerListener mPlayerListener;

	/**
	 * Last lifecycle level reported by the host, recorded even when no controller exists so that a
	 * controller created later in start() can be brought to the same level.
	 */
	private int mActivityState = ACTIVITY_STATE_STOPPED;

	/**
	 * Held by start, stop, the setters, the media callbacks and the async request result, so they
	 * never interleave their updates to mState, mIsRestarting and the controller.
	 */
	private final Object mLock = new Object();
	/**
	 * Volatile because callbacks such as onTick and showLoader read it without taking mLock.
	 */
	private volatile State mState = State.STOPPED;
	private volatile boolean mIsRestarting = false;
	/**
	 * Null while no session exists; replaced by each start() and cleared by stopInner(), so every
	 * unlocked reader must null-check it.
	 */
	private volatile IviPlayerPlaybackFlowController mPlaybackFlowController = null;

	IviPlayerImpl(
			Activity activity,
			ViewGroup playerLayout,
			Integer splashBackgroundColor,
			IviPlayerListener playerListener) {
		mActivity = activity;
		mPlayerLayout = playerLayout;
		mSplashBackgroundColor = splashBackgroundColor;
		mPlayerListener = playerListener;
	}

	@NonNull
	@Override
	public State getState() {
		return mState;
	}

	@Override
	/**
	 * Вызовите {@inheritDoc} в {@link android.app.Activity#onStart()}.
	 */
	public void onActivityStart() {
		mActivityState = ACTIVITY_STATE_STARTED;
		if (mPlaybackFlowController != null) {
			mPlaybackFlowController.handleActivityStart();
		}
	}

	@Override
	/**
	 * Вызовите {@inheritDoc} в {@link android.app.Activity#onResume()}.
	 */
	public void onActivityResume() {
		mActivityState = ACTIVITY_STATE_RESUMED;
		if (mPlaybackFlowController != null) {
			mPlaybackFlowController.handleActivityResume();
		}
	}

	@Override
	/**
	 * Вызовите {@inheritDoc} в {@link android.app.Activity#onPause()}.
	 */
	public void onActivityPause() {
		// A paused activity is still started, so pause drops the level back to STARTED rather than
		// STOPPED.
		mActivityState = ACTIVITY_STATE_STARTED;
		if (mPlaybackFlowController != null) {
			mPlaybackFlowController.handleActivityPause();
		}
	}

	@Override
	/**
	 * Вызовите {@inheritDoc} в {@link android.app.Activity#onStop()}.
	 */
	public void onActivityStop() {
		mActivityState = ACTIVITY_STATE_STOPPED;
		if (mPlaybackFlowController != null) {
			mPlaybackFlowController.handleActivityStop();
		}
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public void start(
			final int appVersion,
			@NonNull String partnerSignKey,
			@Nullable String partnerCheckSum,
			@Nullable String userSignKey,
			@NonNull final String session,
			final int contentId) {
		// Delegates with trailerId 0 as the default.
		start(appVersion, partnerSignKey, partnerCheckSum, userSignKey, session, contentId, 0);
	}

	@Override
	/**
	 * {@inheritDoc}.
	 */
	public void start(
			final int appVersion,
			@NonNull String partnerSignKey,
			@Nullable String partnerCheckSum,
			@Nullable String userSignKey,
			@NonNull final String session,
			final int contentId,
			final int trailerId) {
		// Keys go through a static holder before the controller and the content request below are
		// created.
		RequestSignatureKeysHolder.registerKeys(appVersion, partnerSignKey, partnerCheckSum, userSignKey);
		// Captured inside the lock so the async result can later tell whether it still belongs to
		// the current controller or to one a newer start() or stop() replaced.
		final IviPlayerPlaybackFlowController startedController;
		synchronized (mLock) {
			// Tears down the previous session in the same order as stopInner() (stop playback,
			// then pause, then stop the lifecycle), but unlike stop() it does not call the
			// listener's onStop.
			if (mPlaybackFlowController != null) {
				mPlaybackFlowController.stopPlayback();
				mPlaybackFlowController.handleActivityPause();
				mPlaybackFlowController.handleActivityStop();
				mPlaybackFlowController = null;
			}
			// Stays PREPARING until onPlay moves it to PLAYING, or until a failed request resets
			// it to STOPPED.
			mState = State.PREPARING;
			mIsRestarting = false;
			// сплэш скрываем заранее
			View splashView = View.inflate(mActivity, R.layout.splash, null);
			if (mSplashBackgroundColor != null) splashView.setBackgroundColor(mSplashBackgroundColor);
			// The splash view is added already hidden; the SplashController receives it together
			// with the display time and this object as its listener.
			splashView.setVisibility(View.GONE);
			mPlayerLayout.addView(splashView);
			mPlaybackFlowController = new IviPlayerPlaybackFlowController(session, trailerId, false,
					null, null, new SplashController(splashView, SPLASH_SHOWING_TIME, this),
					this, this, this, this, this, this, this, this);
			startedController = mPlaybackFlowController;
			// Replays the recorded lifecycle on the new controller: RESUMED (2) calls
			// handleActivityStart then handleActivityResume, STARTED (1) calls only
			// handleActivityStart, and STOPPED (0) calls neither.
			if (mActivityState >= ACTIVITY_STATE_STARTED) {
				mPlaybackFlowController.handleActivityStart();
				if (mActivityState == ACTIVITY_STATE_RESUMED) {
					mPlaybackFlowController.handleActivityResume();
				}
			}
		}
		// получение данных по видео
		new RequestRetrier<ShortContentInfo>() {
			@Nullable
			@Override
			protected ShortContentInfo doTrying(@NonNull MapiErrorContainer errorContainer) throws Exception {
				// If no WhoAmI comes back, videoInfo stays null and null is returned, which sends
				// onPostExecute into its error branch with the error container.
				final Pair<WhoAmI, RequestRetrier.MapiErrorContainer> whoamiAndError = IpValidator.validateSync(appVersion);
				ShortContentInfo videoInfo = null;
				if (whoamiAndError.first != null) {
					// Requests use actual_app_version from the WhoAmI answer, not the appVersion
					// passed to start().
					videoInfo = IviPlayerRequester.getVideoInfo(whoamiAndError.first.actual_app_version, session, contentId);
					// A compilation value of -1 skips the second request; any other value fetches
					// that compilation and copies its additional_data and compilationInfo into
					// videoInfo.
					if (videoInfo.compilation != -1) {
						final ShortContentInfo compilationInfo =
								IviPlayerRequester.getCompilationInfo(whoamiAndError.first.actual_app_version, session, videoInfo.compilation);
						// If the compilation request returns null, the video info is returned
						// unchanged.
						if (compilationInfo != null) {
							videoInfo.additional_data = compilationInfo.additional_data;
							videoInfo.compilationInfo = compilationInfo.compilationInfo;
						}
					}
				}
				return videoInfo;
			}
		}.startAsync(new Retrier.OnPostExecuteResultListener<ShortContentInfo, RequestRetrier.MapiErrorContainer>() {
			@Override
			public void onPostExecute(final ShortContentInfo contentInfo, final RequestRetrier.MapiErrorContainer errorContainer) {
				if (contentInfo != null) {
					synchronized (mLock) {
						// Guards against a stop() or a newer start() having happened while the
						// request was running. The controller check tells an older start() from a
						// newer one.
						if (mState == State.PREPARING && mPlaybackFlowController == startedController) {
							Assert.assertNotNull(mPlaybackFlowController);
							mPlaybackFlowController.playContent(appVersion,
									2182,
									923,
									contentInfo);
						}
					}
				} else {
					// ошибка при получении данных по видео
					synchronized (mLock) {
						// A failure from an older start() is dropped silently; for the current
						// controller only the state is reset, and the controller stays in
						// mPlaybackFlowController.
						if (mPlaybackFlowController != startedController) return;
						mState = State.STOPPED;
						mIsRestarting = false;
					}
					// The listener is called after the lock is released, with an error built from
					// the retrier's error container.
					if (mPlayerListener != null)
						mPlayerListener.onError(IviPlayerImpl.this, IviPlayerErrorProvider.from(errorContainer));
				}
			}
		});
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public void pause() {
		synchronized (mLock) {
			// Only forwards the command; mState becomes PAUSED later, when the media player
			// reports onPause.
			if (mState == State.PLAYING) {
				Assert.assertNotNull(mPlaybackFlowController);
				mPlaybackFlowController.pause();
			} else {
				// игнорируем
			}
		}
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public void resume() {
		synchronized (mLock) {
			// Only forwards the command; mState returns to PLAYING when the media player reports
			// onResume.
			if (mState == State.PAUSED) {
				Assert.assertNotNull(mPlaybackFlowController);
				mPlaybackFlowController.resume();
			} else {
				// игнорируем
			}
		}
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public void seekTo(int positionMillis) {
		synchronized (mLock) {
			// Seeking is accepted while PLAYING or PAUSED; during PREPARING or STOPPED it is
			// ignored.
			if (mState == State.PLAYING || mState == State.PAUSED) {
				Assert.assertNotNull(mPlaybackFlowController);
				mPlaybackFlowController.seekToMsec(positionMillis);
			} else {
				// игнорируем
			}
		}
	}

	@Override
	/**
	 * {@inheritDoc}.
	 */
	public void stop() {
		// onStop(false) fires only when stopInner actually stopped something, so a second stop()
		// in a row notifies nobody.
		if (stopInner() && mPlayerListener != null) mPlayerListener.onStop(this, false);
	}

	@Override
	/**
	 * {@inheritDoc}.
	 */
	public boolean isTrailer() {
		// Reads the volatile field without locking; with no controller the answer is false here
		// and 0 for duration and position.
		return mPlaybackFlowController != null && mPlaybackFlowController.isTrailer();
	}

	@Override
	/**
	 * {@inheritDoc}.
	 */
	public int getDuration() {
		return mPlaybackFlowController != null ? mPlaybackFlowController.getDuration() : 0;
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public int getCurrentPosition() {
		return mPlaybackFlowController != null ? mPlaybackFlowController.getCurrentPosition() : 0;
	}

	@NonNull
	@Override
	/**
	 * {@inheritDoc}
	 */
	public IviPlayerLocalization getCurrentLocalization() {
		return mPlaybackFlowController.getCurrentSdkLocalization();
	}

	@Override
	/**
	 * {@inheritDoc}.
	 */
	public boolean setCurrentLocalization(IviPlayerLocalization localization) {
		synchronized (mLock) {
			// With no controller, or when the controller rejects the value, the result is false,
			// and that also clears any earlier restart flag; a true result sets mIsRestarting for
			// the switch that follows.
			final boolean result = mPlaybackFlowController != null && mPlaybackFlowController.setCurrentSdkLocalization(localization);
			mIsRestarting = result;
			return result;
		}
	}

	@NonNull
	@Override
	/**
	 * {@inheritDoc}.
	 */
	public IviPlayerQuality getCurrentQuality() {
		return mPlaybackFlowController.getCurrentSdkQuality();
	}

	@Override
	/**
	 * {@inheritDoc}.
	 */
	public boolean setCurrentQuality(IviPlayerQuality quality) {
		synchronized (mLock) {
			final boolean result = mPlaybackFlowController != null && mPlaybackFlowController.setCurrentSdkQuality(quality);
			mIsRestarting = result;
			return result;
		}
	}

	@Override
	/**
	 * {@inheritDoc}.
	 */
	public IviPlayerTimedText getCurrentTimedText() {
		return mPlaybackFlowController.getCurrentSdkTimedText();
	}

	@Override
	/**
	 * {@inheritDoc}.
	 */
	public boolean setCurrentTimedText(IviPlayerTimedText timedText) {
		synchronized (mLock) {
			final boolean result = mPlaybackFlowController != null && mPlaybackFlowController.setCurrentSdkTimedText(timedText);
			mIsRestarting = result;
			return result;
		}
	}

	@Nullable
	@Override
	/**
	 * {@inheritDoc}
	 */
	public IviPlayerLocalization[] getLocalizations() {
		// Copied to a local so the null check and the call use the same reference even if another
		// thread replaces the field in between.
		final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
		return controller != null ? controller.getSdkLocalizations() : null;
	}

	@Nullable
	@Override
	/**
	 * {@inheritDoc}
	 */
	public IviPlayerTimedText[] getTimedTexts() {
		final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
		return controller != null ? controller.getSdkTimedTexts() : null;
	}

	/**
	 * Returns true only when there was something to stop: a state other than STOPPED, or a pending
	 * restart. For example, after the media player's onStop has set STOPPED while mIsRestarting is
	 * true, this still tears the controller down.
	 */
	private boolean stopInner() {
		synchronized (mLock) {
			if (mState != State.STOPPED || mIsRestarting) {
				mState = State.STOPPED;
				mIsRestarting = false;
				if (mPlaybackFlowController != null) {
					mPlaybackFlowController.stopPlayback();
					mPlaybackFlowController.handleActivityPause();
					mPlaybackFlowController.handleActivityStop();
					mPlaybackFlowController = null;
				}
				return true;
			} else return false;
		}
	}

	// PlaybackWatcher.LoaderHandler
	@Override
	public void onLoad(PlaybackSessionController.SessionStage sessionStage) {
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onStartPlayback() {
	}

	// ControllerListener
	@Override
	public void onSessionStageChanged(int appVerison, VersionInfo versionInfo, PlaybackSessionController.SessionStage sessionStage, Adv.AdvType advType) {
	}

	@Override
	public void onTick(int currentPos, PlaybackSessionController.SessionStage sessionStage) {
		// Ticks are forwarded only while PLAYING, so ticks during preparation or pause never reach
		// the listener.
		if (mState == State.PLAYING && mPlayerListener != null) mPlayerListener.onTick(this, currentPos);
	}

	@Override
	public void onSeek(int fromPosition, int toPosition) {
		// Forwarded in every state except STOPPED; only the target position is passed on.
		if (mState != State.STOPPED && mPlayerListener != null) mPlayerListener.onSeek(this, toPosition);
	}

	@Override
	public void showLoader() {
		// showLoader and hideLoader map to onStartBuffering and onEndBuffering and pass the same
		// guard as buffering updates, so they still fire during a quality, localization or
		// timed-text restart.
		if ((mState != State.STOPPED || mIsRestarting) && mPlayerListener != null) mPlayerListener.onStartBuffering(this);
	}

	@Override
	public void hideLoader() {
		if ((mState != State.STOPPED || mIsRestarting) && mPlayerListener != null) mPlayerListener.onEndBuffering(this);
	}

	// MediaPlayerProxy.OnBufferingUpdateListener
	@Override
	public void onBufferingUpdate(@NonNull MediaPlayerProxy mp, int token, int percent) {
		if ((mState != State.STOPPED || mIsRestarting) && mPlayerListener != null) mPlayerListener.onBuffering(this, percent);
	}

	private void processError(final IviPlayerError playerError) {
		synchronized (mLock) {
			// stopInner() re-checks this same condition itself. onError is reported even when the
			// session was already stopped, and no onStop is sent here.
			if (mState != State.STOPPED || mIsRestarting) {
				stopInner();
			}
		}
		if (mPlayerListener != null) mPlayerListener.onError(this, playerError);
	}

	// BasePlaybackFlowController.OnErrorListener
	@Override
	public void onError() {
		processError(IviPlayerError.UNKNOWN_ERROR);
	}

	@Override
	public void onVideoInitializingFailed(JSONObject error, String errorText) {
		processError(IviPlayerErrorProvider.from(error, errorText));
	}

	@Override
	public void onVideoTrailersUnavailable() {
		processError(IviPlayerError.TRAILERS_FOR_CONTENT_IS_UNAVAILABLE);
	}

	@Override
	public void onVideoFilesForCastUnavailable() {
		processError(IviPlayerError.CONTENT_FOR_CAST_IS_UNAVAILABLE);
	}

	@Override
	public void onCheckContentForCastFailed() {
		processError(IviPlayerError.CONTENT_FOR_CAST_CHECKING_FAILED);
	}

	@Override
	public void onShowErrorLocation() {
		processError(IviPlayerError.INVALID_LOCATION);
	}

	@Override
	public void onReloadVideoError(int appVersion, VersionInfo versionInfo, ShortContentInfo contentInfo, @NonNull PlayerError playerError) {
		processError(IviPlayerError.VIDEO_RELOADING_FAILED);
	}

	@Override
	public void onMediaPlayerError(ShortContentInfo contentInfo, @NonNull PlayerError playerError) {
		processError(IviPlayerErrorProvider.from(playerError));
	}

	// BasePlaybackFlowController.OnRefreshListener
	@Override
	public void onTitleRefresh(ShortContentInfo contentInfo) {
	}

	@Override
	public void onAdvRefresh(ShortContentInfo contentInfo, PlaybackSessionController playbackSessionController) {
	}

	@Override
	public void onVideoRefresh(ShortContentInfo contentInfo, PlaybackSessionController playbackSessionController, boolean needToReset, int duration, int currentPosition, int progress) {
	}

	// BasePlaybackFlowController.OnPlayListener
	@Override
	public boolean onInitialize(VideoOutputData outputData) {
		// Non-trailer content must be purchased or offer a free video. Otherwise PURCHASE_NEEDED
		// stops the session and false is returned; true means startPlayback was called.
		boolean result = false;
		if (mPlaybackFlowController != null) {
			if (!mPlaybackFlowController.isTrailer() && !outputData.ContentInfo.isPurchased() && !outputData.ContentInfo.videoForPlayer.hasFree()) {
				processError(IviPlayerError.PURCHASE_NEEDED);
			} else {
				mPlaybackFlowController.startPlayback(mActivity, mPlayerLayout, null, false, this);
				result = true;
			}
		}
		return result;
	}

	@Override
	public void beforePlayNext(ShortContentInfo contentInfo) {
	}

	@Override
	public void onNothingToPlay() {
	}

	@Override
	public void onPlay(ShortContentInfo contentInfo) {
	}

	@Override
	public void onPlayRemote() {
	}

	@Override
	public void onPlaybackStarted(boolean isRemote) {
	}

	@Override
	public void onTimedText(long timeMs, CharSequence text) {
		// The long timestamp in milliseconds is cast to int for the listener.
		if (mState != State.STOPPED && mPlayerListener != null) mPlayerListener.onTimedText(this, (int)timeMs, text);
	}

	@Override
	public void onPlay(@NonNull MediaPlayerProxy mp, int token, int position) {
		boolean needToFireListener = false;
		synchronized (mLock) {
			// PREPARING becomes PLAYING on the first start, and STOPPED with a pending restart
			// becomes PLAYING after a switch; in either case mIsRestarting is cleared and onStart
			// fires once. Play reports in PLAYING or PAUSED change nothing.
			if (mState == State.PREPARING || (mState == State.STOPPED && mIsRestarting)) {
				mState = State.PLAYING;
				mIsRestarting = false;
				needToFireListener = true;
			}
		}
		// The listener is called outside mLock, using the decision taken inside it.
		if (needToFireListener && mPlayerListener != null) mPlayerListener.onStart(this);
	}

	@Override
	public void onPause(@NonNull MediaPlayerProxy mp, int token, int position) {
		boolean needToFireListener = false;
		synchronized (mLock) {
			// Any state other than PAUSED becomes PAUSED, so a repeated pause report notifies only
			// once.
			if (mState != State.PAUSED) {
				mState = State.PAUSED;
				needToFireListener = true;
			}
		}
		if (needToFireListener && mPlayerListener != null) mPlayerListener.onPause(this);
	}

	@Override
	public void onResume(@NonNull MediaPlayerProxy mp, int token, int position) {
		boolean needToFireListener = false;
		synchronized (mLock) {
			// Only PAUSED goes back to PLAYING; resume reports in any other state are ignored.
			if (mState == State.PAUSED) {
				mState = State.PLAYING;
				needToFireListener = true;
			}
		}
		if (needToFireListener && mPlayerListener != null) mPlayerListener.onResume(this);
	}

	@Override
	public void onStop(@NonNull MediaPlayerProxy mp, int token, int position, boolean playedToEnd) {
		boolean needToFireListener = false;
		synchronized (mLock) {
			// mIsRestarting is left as it is and the controller is kept, so STOPPED combined with
			// a pending restart lets the next onPlay return to PLAYING. playedToEnd is passed to
			// the listener unchanged.
			if (mState != State.STOPPED) {
				mState = State.STOPPED;
				needToFireListener = true;
			}
		}
		if (needToFireListener && mPlayerListener != null) mPlayerListener.onStop(this, playedToEnd);
	}

	@Override
	public void onSplashShowed() {
		// Splash events go to the controller first and then to the listener; once stop has cleared
		// the controller, both are skipped.
		if (mPlaybackFlowController != null) {
			mPlaybackFlowController.onSplashShowed();
			if (mPlayerListener != null) mPlayerListener.onSplashShowed(this);
		}
	}

	@Override
	public void onSplashHid() {
		if (mPlaybackFlowController != null) {
			mPlaybackFlowController.onSplashHid();
			if (mPlayerListener != null) mPlayerListener.onSplashHid(this);
		}
	}
}
