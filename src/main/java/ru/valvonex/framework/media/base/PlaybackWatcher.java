/*
 * Drives a loader indicator and buffering notifications from periodic ticks. start() creates a
 * Ticker that calls onTick. Each tick samples the provider's position into a three-slot history
 * and decides, from the playback state and the session controller, whether playback is loading. It
 * then shows or hides the loader and tells the controller when buffering starts or ends. The
 * mLoading flag makes those controller calls fire once per transition. Tick listeners, including
 * the session controller, are notified only while a session controller is set.
 */
package ru.valvonex.framework.media.base;

import java.util.ArrayList;
import java.util.Collection;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.media.base.PlaybackInfoProvider.PlaybackState;
import ru.valvonex.framework.utils.L;

public class PlaybackWatcher implements Ticker.OnTickListener {
    public interface LoaderHandler {
        void showLoader();
        void hideLoader();
    }

    private final PlaybackInfoProvider mPlaybackInfoProvider;

    private final LoaderHandler mLoaderHandler;

    /**
     * Also registered as a tick listener; setSessionController swaps it in the listener list so
     * the old controller stops receiving ticks.
     */
    private PlaybackSessionController mSessionController = null;

    private final Collection<Ticker.OnTickListener> mTickListeners = new ArrayList<>();

    private Ticker mTicker = null;

    private volatile boolean mLoading = false;

    /**
     * Latest position and the two before it. Three equal values mean no progress across two tick
     * intervals.
     */
    private volatile int mPositionOnTick_0 = 0;
    private volatile int mPositionOnTick_1 = 0;
    private volatile int mPositionOnTick_2 = 0;

    public PlaybackWatcher(PlaybackInfoProvider playbackInfoProvider, LoaderHandler loaderHandler, Ticker.OnTickListener externalTickListener) {
        mPlaybackInfoProvider = playbackInfoProvider;

        mLoaderHandler = loaderHandler;

        addOnTickListener(externalTickListener);
    }

    public void setSessionController(PlaybackSessionController sessionController) {
        if(mSessionController != sessionController) {
            removeOnTickListener(mSessionController);

            mSessionController = sessionController;

            addOnTickListener(mSessionController);
        }
    }

    public void addOnTickListener(Ticker.OnTickListener listener) {
        if (listener != null) {
            mTickListeners.add(listener);
        }
    }

    public void removeOnTickListener(final Ticker.OnTickListener listener) {
        mTickListeners.remove(listener);
    }

    private void fireOnTick() {
        for (Ticker.OnTickListener listener : mTickListeners) {
            if (listener != null) {
                listener.onTick();
            }
        }
    }

    public void start() {
        // Stopping first keeps at most one Ticker running when start() is called twice.
        stop();

        mTicker = new Ticker(this);
        mTicker.start();
    }

    public void stop() {
        if (mTicker != null) {
            mTicker.stop();
            mTicker = null;
        }
    }

    /**
     * Filling the history with the target makes the next ticks compare against it. After
     * handleSeek(30000), a tick reading 30000 in a playing state counts as buffering, while one
     * reading 30200 does not. Clearing mLoading means the next stall calls startBuffering again.
     */
    public void handleSeek(final int positionMS) {
        mLoading = false;

        mPositionOnTick_0 = positionMS;
        mPositionOnTick_1 = positionMS;
        mPositionOnTick_2 = positionMS;
    }

    @Override
    public void onTick() {

        mPositionOnTick_2 = mPositionOnTick_1;
        mPositionOnTick_1 = mPositionOnTick_0;
        mPositionOnTick_0 = mPlaybackInfoProvider.getCurrentPosition();

        if(mSessionController != null) {
            final PlaybackState playbackState = mPlaybackInfoProvider.getPlaybackState();
            final boolean isPreparing = mSessionController.isPreparing();

            // position unchanged over the last three ticks while playing counts as buffering
            final boolean isBuffering = (playbackState == PlaybackState.PREPARING || (playbackState == PlaybackState.PREPARED || playbackState == PlaybackState.STARTED))
                    && (mPositionOnTick_0 == mPositionOnTick_1) && (mPositionOnTick_1 == mPositionOnTick_2);


            if (BaseBuildConfiguration.logTicks) {
                L.i("isPreparing: " + isPreparing + ", isBuffering: " + isBuffering);
                L.i("Position: ", mPositionOnTick_0, ", ",
                        "Position ", mTicker.TimeToTick, " ms ago: ", mPositionOnTick_1, ", ",
                        "Position ", mTicker.TimeToTick * 2L, " ms ago: ", mPositionOnTick_2);
            }

            // Loading ends when the controller is not preparing and either isMraid() is true or
            // the position moved. For example, three readings of 4000 in STARTED show the loader,
            // while a newest reading of 4500 hides it.
            if (!isPreparing && (mSessionController.isMraid() || !isBuffering)) {
                if (mLoading) {
                    mSessionController.endBuffering();
                    mLoading = false;
                }

                mLoaderHandler.hideLoader();
            } else {
                if (!mLoading) {
                    mSessionController.startBuffering(isPreparing);
                    mLoading = true;
                }

                mLoaderHandler.showLoader();
            }

            fireOnTick();

        } else {
            // Without a session controller the loader stays shown, and no tick listener is
            // notified, the external one included.
            mLoaderHandler.showLoader();
        }
    }
}
