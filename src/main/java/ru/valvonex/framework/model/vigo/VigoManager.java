/*
 * Tracks whether the current mobile network supports VIGO and which quality it recommends, and
 * hands out numbered playback sessions. changeNetwork receives connectivity changes; on a new
 * connected mobile network it resets the cached state and queries VigoRequester on a single
 * background thread. It stores the answer only if the network has not changed in the meantime.
 * isSupported and getRecommendedQuality read that cached state, while requestRecommendedQuality
 * makes a fresh query for given content qualities and reports it through a listener. newSession
 * replaces the previous session and keeps a session id counter persisted in preferences.
 */
package ru.valvonex.framework.model.vigo;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendevia.asyncmvp.core.PreferencesManager;
import com.zendevia.asyncmvp.core.Presenter;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import junit.framework.Assert;

import ru.valvonex.framework.media.base.MediaPositionProvider;
import ru.valvonex.framework.model.value.ContentQuality;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.L;

@TargetApi(11)
public class VigoManager {

    public static final String TAG_VIGO = "VIGO";

    public static final String TAG = VigoManager.class.getSimpleName();

    private static final String PREF_VIGO_SESSION_ID = "vigo_session_id";

    /**
     * Value reported as "supported" whenever no answer from VIGO is available: no network, a
     * non-mobile network, a failed request or a new network still waiting for its status.
     */
    private static final boolean IS_SUPPORTED_WITHOUT_NETWORK = true;

    /**
     * One worker thread, so status requests from changeNetwork and requestRecommendedQuality run
     * one at a time in submission order.
     */
    private static final Executor NETWORK_STATUS_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Ожидание таймаута при необходимости (пример: I/O операции) делаем БЕЗ
     * мьютекса. Для синхронизации служит переменная "mLastActiveNetwork"
     * <p/>
     */
    private static final Object mLock = new Object();

    /**
     * The mobile NetworkInfo the cached status belongs to, compared by reference; null means there
     * is no connected mobile network. Background tasks compare against it to discard results for a
     * network that has since been replaced.
     */
    private static volatile NetworkInfo mLastActiveNetwork = null;

    /**
     * Поддерживается ли VIGO на текущем активном соединении.
     */
    private static volatile boolean mIsSupported = IS_SUPPORTED_WITHOUT_NETWORK;

    /**
     * Quality recommended for mLastActiveNetwork; UNKNOWN until its status request succeeds.
     */
    private static volatile VigoQuality mRecommendedQuality = VigoQuality.UNKNOWN;

    /**
     * Guards mLastSession and mSessionIdSequence separately from mLock, so session handling never
     * waits on network state updates.
     */
    private static final Object mSessionLock = new Object();

    /**
     * Last session id handed out; 0 means it has not yet been loaded from preferences.
     */
    private static volatile int mSessionIdSequence = 0;

    /**
     * Session returned by the latest newSession; it is stopped when the next one is created.
     */
    private static volatile VigoPlaybackSession mLastSession = null;

    /**
     * Receives the result of requestRecommendedQuality, either immediately on the calling thread
     * when there is no connected network, or later from AsyncTask.onPostExecute on the main
     * thread.
     */
    public interface OnRecommendedQualityListener {

        void onRecommendedQuality(final boolean isSupported, final VigoQuality recommendedQuality);
    }

    /**
     * Thrown by VigoRequester for any HTTP reply other than 200 or 204; as an IOException it can
     * be handled together with other I/O failures.
     */
    public static class VigoRequestFailedException extends IOException {

        private static final long serialVersionUID = -4191782816018408665L;

        public VigoRequestFailedException(String detailMessage) {
            super(detailMessage);
        }

        public VigoRequestFailedException() {
            super();
        }
    }

    /**
     * A null versionInfo counts as VIGO being disabled.
     */
    private static boolean isVigoEnabled(final VersionInfo versionInfo) {
        return ((versionInfo != null) && versionInfo.enable_vigo);
    }

    // Public interface.

    public static void changeNetwork(final VersionInfo versionInfo, final NetworkInfo info) {
        final boolean isDataEnabled;
        if (isVigoEnabled(versionInfo)) {
            final String logMessage;
            isDataEnabled = (info != null) && info.isConnected();
            // Only connected mobile networks are queried; Wi-Fi, other types and disconnection all
            // clear the cached state in the else branch.
            if (isDataEnabled && (info.getType() == ConnectivityManager.TYPE_MOBILE)) {
                synchronized (mLock) {
                    // Reference comparison: the same NetworkInfo object delivered again only logs,
                    // while a new object resets the status to the defaults and starts a fresh
                    // query.
                    if (mLastActiveNetwork != info) {
                        mLastActiveNetwork = info;
                        mIsSupported = IS_SUPPORTED_WITHOUT_NETWORK;
                        mRecommendedQuality = VigoQuality.UNKNOWN;
                        // The query runs on NETWORK_STATUS_EXECUTOR without holding mLock, so
                        // callers of isSupported are not blocked during the 5 s connect and 3 s
                        // read timeouts.
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                VigoNetworkStatus status = null;
                                // Skips the request when another network replaced this one while
                                // the task waited in the executor queue.
                                if (mLastActiveNetwork == info) {
                                    try {
                                        // Called with an empty availableQualities array.
                                        status = VigoRequester.requestNetworkStatus();
                                    } catch (Exception exc) {
                                        L.e(exc);
                                    }
                                    synchronized (mLock) {
                                        // Checked again under the lock so a slow reply for an old
                                        // network cannot overwrite the status of the current one;
                                        // a failed request or a 204 reply (status null) restores
                                        // the defaults.
                                        if (mLastActiveNetwork == info) {
                                            if (status != null) {
                                                mIsSupported = status.supported;
                                                mRecommendedQuality = status.quality;
                                            } else {
                                                mIsSupported = IS_SUPPORTED_WITHOUT_NETWORK;
                                                mRecommendedQuality = VigoQuality.UNKNOWN;
                                            }
                                        }
                                    }
                                }
                                return null;
                            }

                        }.executeOnExecutor(NETWORK_STATUS_EXECUTOR);
                        final String extSubType = info.getSubtypeName();
                        logMessage = String.format("VIGO: changed to new network (type: %s%s, state: %s, extraInfo: %s)",
                                info.getTypeName(),
                                (!TextUtils.isEmpty(extSubType) ? "/" + extSubType : ""),
                                info.getState(),
                                info.getExtraInfo());
                    } else {
                        final String extSubType = info.getSubtypeName();
                        logMessage = String.format("VIGO: old network changed (type: %s%s, state: %s, extraInfo: %s)",
                                info.getTypeName(),
                                (!TextUtils.isEmpty(extSubType) ? "/" + extSubType : ""),
                                info.getState(),
                                info.getExtraInfo());
                    }
                }
            } else {
                // Disconnected or non-mobile: the network is forgotten, so isSupported returns
                // false until a mobile network connects again.
                synchronized (mLock) {
                    mLastActiveNetwork = null;
                    mIsSupported = IS_SUPPORTED_WITHOUT_NETWORK;
                    mRecommendedQuality = VigoQuality.UNKNOWN;
                    logMessage = isDataEnabled ? "VIGO: changed to non-mobile network" : "VIGO: changed to no network";
                }
            }
            L.d(logMessage);
        }
    }

    /**
     * @warning asynchronous method
     */
    @SuppressWarnings("unused")
    public static void requestRecommendedQuality(final VersionInfo versionInfo, final OnRecommendedQualityListener listener, final ContentQuality... availableQualities) {
        if (isVigoEnabled(versionInfo)) {
            boolean needToFireListener = true;
            final boolean isSupported;
            final VigoQuality recommendedQuality;
            final String logMessage;
            // Reads the active network directly instead of the one cached by changeNetwork, so any
            // connected type, including Wi-Fi, triggers a request here.
            final ConnectivityManager connectivityManager = (ConnectivityManager) Presenter.getInst().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            synchronized (mLock) {
                // With a connected network the answer comes asynchronously, and the listener is
                // not called at the end of this method.
                if ((info != null) && info.isConnected()) {
                    needToFireListener = false;
                    // Unlike in changeNetwork, this task ignores mLastActiveNetwork and never
                    // updates the cached status; its result goes only to the listener.
                    new AsyncTask<Void, Void, VigoNetworkStatus>() {

                        @Override
                        protected VigoNetworkStatus doInBackground(Void... params) {
                            VigoNetworkStatus status = null;
                            try {
                                // Content qualities are mapped to VIGO qualities, with duplicates
                                // and unmappable ones dropped. An exception or a 204 reply falls
                                // back to supported with UNKNOWN, so onPostExecute always receives
                                // a non-null status.
                                status = VigoRequester.requestNetworkStatus(VigoQuality.fromQualities(availableQualities));
                            } catch (Exception exc) {
                                L.e(exc);
                            }
                            if (status == null) {
                                status = new VigoNetworkStatus(IS_SUPPORTED_WITHOUT_NETWORK, VigoQuality.UNKNOWN);
                            }
                            return status;
                        }

                        @Override
                        protected void onPostExecute(VigoNetworkStatus status) {
                            Assert.assertNotNull(status);
                            if (listener != null) {
                                listener.onRecommendedQuality(status.supported, status.quality);
                            }
                        }

                    }.executeOnExecutor(NETWORK_STATUS_EXECUTOR);
                    // Values required by the final variables; on this branch they are not passed
                    // to the listener.
                    isSupported = false;
                    recommendedQuality = null;
                    final String extSubType = info.getSubtypeName();
                    logMessage = String.format("VIGO: request recommended quality for network (type: %s%s, state: %s, extraInfo: %s)",
                            info.getTypeName(),
                            (!TextUtils.isEmpty(extSubType) ? "/" + extSubType : ""),
                            info.getState(),
                            info.getExtraInfo());
                } else {
                    // No connected network: the defaults are reported to the listener
                    // synchronously after logging.
                    isSupported = IS_SUPPORTED_WITHOUT_NETWORK;
                    recommendedQuality = VigoQuality.UNKNOWN;
                    if (info != null) {
                        final String extSubType = info.getSubtypeName();
                        logMessage = String.format("VIGO: there is no active network for request recommended quality (type: %s%s, state: %s, extraInfo: %s)",
                                info.getTypeName(),
                                (!TextUtils.isEmpty(extSubType) ? "/" + extSubType : ""),
                                info.getState(),
                                info.getExtraInfo());
                    } else {
                        logMessage = "VIGO: there is no network for request recommended quality";
                    }
                }
            }
            L.d(logMessage);
            if ((listener != null) && needToFireListener) {
                listener.onRecommendedQuality(isSupported, recommendedQuality);
            }
        }
    }

    public static boolean isSupported(final VersionInfo versionInfo) {
        boolean isSupported = false;
        if (isVigoEnabled(versionInfo)) {
            synchronized (mLock) {
                // True only when VIGO is enabled, a connected mobile network is recorded and its
                // latest status, or the default while the query is pending, says supported.
                isSupported = (mLastActiveNetwork != null) && mIsSupported;
            }
        }
        return isSupported;
    }

    public static VigoQuality getRecommendedQuality() {
        // Read without mLock; volatile makes the latest write visible, but the value is not
        // checked against isSupported or whether VIGO is enabled.
        return mRecommendedQuality;
    }

    public static void clearLastSession() {
        synchronized (mSessionLock) {
            // Forgets the last session without stopping it, so the next newSession will not stop
            // it either.
            mLastSession = null;
        }
    }

    public static VigoPlaybackSession newSession(final VersionInfo versionInfo, final MediaPositionProvider positionProvider, final VigoQuality availableQuality, final boolean needFake) {
        Assert.assertNotNull(positionProvider);
        synchronized (mSessionLock) {
            // Only one session is active at a time: the previous one is stopped before a new one
            // is created.
            if (mLastSession != null) {
                mLastSession.stop();
            }
            // The counter is loaded from preferences on the first call only, so ids continue
            // across app restarts; for example, a stored 41 makes the next session id 42.
            if (mSessionIdSequence == 0) {
                mSessionIdSequence = PreferencesManager.getInst().get(PREF_VIGO_SESSION_ID, 0);
            }
            mSessionIdSequence += 1;
            // A fake session is used when needFake is set or VIGO is disabled; the id is still
            // consumed and persisted in that case.
            mLastSession = (!needFake && isVigoEnabled(versionInfo)) ? new RealVigoPlaybackSession(mSessionIdSequence, positionProvider, availableQuality) : new FakeVigoPlaybackSession();
            PreferencesManager.getInst().put(PREF_VIGO_SESSION_ID, mSessionIdSequence);
            return mLastSession;
        }
    }

}
