/*
 * Bridges Android MediaRouter discovery and the Google Cast API to native code. Route events and
 * playback results go to native methods, and each call carries the pointer set with SetCppPointer.
 * The constructor builds the router and a remote-playback selector on the UI thread, and
 * ActivateCallback and DeactivateCallback register and remove discovery. PlayVideo stores a
 * pending VideoDescription, then either reuses the DevicePlayer already bound to the requested
 * device or selects that device's route, and playVideoOnDevice then creates a new DevicePlayer.
 * Each DevicePlayer owns one GoogleApiClient: connecting leads to joinApplication, which joins a
 * known session or launches the receiver, then loads the media and reports the outcome.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;

import java.io.IOException;
import java.util.List;

/**
 * Router calls are posted through runOnUiThread because MediaRouter must be used on the main
 * thread; the route overrides below are invoked by MediaRouter on that thread.
 */
public class ChromecastRouter extends MediaRouter.Callback {
    /**
     * Initialization is queued rather than done inline. runOnUiThread runs Runnables in posting
     * order, so router work posted later by other methods runs after mMediaRouter is assigned. If
     * creation throws, the exception is printed and the fields stay null.
     */
    public ChromecastRouter(Activity activity) {
        mActivity = activity;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mMediaRouter = MediaRouter.getInstance(activity);
                    // Only routes that declare the remote-playback control category match, so
                    // local-only routes are not discovered through this selector.
                    mMediaRouterSelector = new MediaRouteSelector.Builder()
                            .addControlCategory("android.media.intent.category.REMOTE_PLAYBACK")
                            .build();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stored unchanged and passed as the first argument of every native callback; it stays 0 until
     * this is called.
     */
    public void SetCppPointer(long cppPointer) {
        mCppPointer = cppPointer;
    }

    /**
     * Re-enables session-loss handling on the current player first, then registers this object for
     * route events on the UI thread.
     */
    public void ActivateCallback() {
        if (mDevicePlayer != null) {
            mDevicePlayer.EnableCallbacks();
        }

        final ChromecastRouter self = this;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // CALLBACK_FLAG_REQUEST_DISCOVERY keeps the router actively scanning while
                    // this callback is registered, which is what produces the onRouteAdded,
                    // onRouteChanged and onRouteRemoved calls.
                    mMediaRouter.addCallback(mMediaRouterSelector, self,
                            MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirror of ActivateCallback: the current player stops reacting to connection failures and app
     * disconnects, and the router stops delivering route events to this object.
     */
    public void DeactivateCallback() {
        if (mDevicePlayer != null) {
            mDevicePlayer.DisableCallbacks();
        }

        try {
            final ChromecastRouter self = this;
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mMediaRouter.removeCallback(self);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays the router's current remote Cast routes through OnRouteAdded, with the same argument
     * layout as onRouteAdded, so native code can rebuild its device list on demand.
     */
    public void GetAllActiveDevices() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    List<MediaRouter.RouteInfo> devices = mMediaRouter.getRoutes();
                    for (MediaRouter.RouteInfo info : devices) {
                        // Local routes, such as the device's own speaker, are never reported.
                        if (info.getPlaybackType() == MediaRouter.RouteInfo.PLAYBACK_TYPE_LOCAL)
                            continue;

                        // Routes whose extras carry no CastDevice are not Cast devices and are
                        // skipped.
                        CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());
                        if (castDevice == null)
                            continue;

                        OnRouteAdded(mCppPointer,
                                castDevice.getDeviceId(),
                                castDevice.getFriendlyName(),
                                castDevice.getModelName(),
                                castDevice.getDeviceVersion(),
                                info.getDescription(),
                                0,
                                info.isSelected(),
                                info.isEnabled());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The request result comes back asynchronously through the status listener set up in
     * DevicePlayer's constructor, which calls OnVideoPlayerStateUpdated.
     */
    public void UpdateStatus() {
        if (mDevicePlayer != null) {
            mDevicePlayer.UpdateState();
        }
    }

    /**
     * Returns true as soon as the request is queued; whether playback started is reported later
     * through OnStartVideoSuccessed, OnStartVideoFailed or OnActiveSessionInvalidated.
     */
    public boolean PlayVideo(final String deviceId,
                             final String appId,
                             final String videoUrl,
                             String title,
                             String subtitle,
                             String thumbnailUrl,
                             int thumbnailWidth,
                             int thumbnailHeight,
                             long startPosition) {
        mApplicationId = appId;

        // The description stays pending in this field until playVideoOnDevice hands it to a
        // player. Its non-null state is what lets onRouteSelected start playback after
        // info.select() below.
        mVideoDescription =
                new VideoDescription(videoUrl, title, subtitle, thumbnailUrl, thumbnailWidth, thumbnailHeight, startPosition);

        if (mDevicePlayer != null) {
            // Same device: the existing player and its connection are reused, and
            // DevicePlayer.PlayVideo decides whether to join now or connect first.
            if (mDevicePlayer.CheckDeviceId(deviceId)) {
                mDevicePlayer.PlayVideo(mVideoDescription, mApplicationId);
                return true;
            }

            // Different device: callbacks are disabled before disconnecting, so any later
            // onConnectionFailed or onApplicationDisconnected on the old player skips stopSession
            // and its invalidation report.
            mDevicePlayer.DisableCallbacks();
            mDevicePlayer.mApiClient.disconnect();
            mDevicePlayer = null;
        }

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Routes are matched by Cast device ID, not by route identity, so the deviceId
                // given here must be the one reported through OnRouteAdded.
                List<MediaRouter.RouteInfo> devices = mMediaRouter.getRoutes();
                for (MediaRouter.RouteInfo info : devices) {
                    CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());
                    if (castDevice == null)
                        continue;

                    if (!deviceId.equals(castDevice.getDeviceId()))
                        continue;

                    // An already selected route gets no new onRouteSelected call, so playback is
                    // started directly. PLAYBACK_VOLUME_VARIABLE becomes canHandleVolume, which
                    // gates SetVolume and GetVolume on the player.
                    if (info.isSelected()) {
                        playVideoOnDevice(castDevice, info.getVolumeHandling() == MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE);
                    } else {
                        // Selecting the route triggers onRouteSelected, which finds
                        // mVideoDescription still set and calls playVideoOnDevice.
                        info.select();
                    }
                }
            }
        });

        return true;
    }

    /**
     * Ignored without a player; the player itself ignores it until an app is launched with a
     * session.
     */
    public void SetVideoPosition(long videoPosition) {
        if (mDevicePlayer != null) {
            mDevicePlayer.SetVideoPosition(videoPosition);
        }
    }

    /**
     * Without a player this returns false; with one, the result is true only if the pause command
     * was sent.
     */
    public boolean PauseVideo() {
        if (mDevicePlayer != null) {
            return mDevicePlayer.PauseVideo();
        }

        return false;
    }

    public boolean ResumeVideo() {
        if (mDevicePlayer != null) {
            return mDevicePlayer.ResumeVideo();
        }

        return false;
    }

    public boolean StopVideo() {
        if (mDevicePlayer != null) {
            return mDevicePlayer.StopVideo();
        }

        return false;
    }

    public boolean SetVolume(double volumeLevel) {
        if (mDevicePlayer != null) {
            return mDevicePlayer.SetVolume(volumeLevel);
        }

        return false;
    }

    /**
     * -1.0 is the shared sentinel for "no volume available", matching what DevicePlayer.GetVolume
     * returns when volume is unsupported or disconnected.
     */
    public double GetVolume() {
        if (mDevicePlayer != null) {
            return mDevicePlayer.GetVolume();
        }

        return -1.0;
    }

    /**
     * No player is created here, so resuming works only on the device the current player is
     * already bound to; any other device returns false at once.
     */
    public boolean ResumeSession(String deviceId, String sessionId, String appId) {
        if (mDevicePlayer != null && mDevicePlayer.CheckDeviceId(deviceId)) {
            return mDevicePlayer.ResumeSession(sessionId, appId);
        }

        return false;
    }

    /**
     * Asks the receiver to stop the current session, then detaches and drops the player. The
     * return value says whether a stop was requested, meaning a session ID was known.
     */
    public boolean StopActiveSession() {
        if (mDevicePlayer != null) {
            boolean ret = mDevicePlayer.StopActiveSession();
            mDevicePlayer.DisableCallbacks();
            mDevicePlayer.mApiClient.disconnect();
            mDevicePlayer = null;

            return ret;
        }

        return false;
    }

    /**
     * Works apart from mDevicePlayer. It finds the route for deviceId, opens a throwaway
     * GoogleApiClient to that device and, once connected, asks the receiver to stop sessionId. If
     * no route has that device ID, nothing happens.
     */
    public void StopOutdatedSession(final String deviceId, final String sessionId, final String appId) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                CastDevice castDevice = null;
                List<MediaRouter.RouteInfo> devices = mMediaRouter.getRoutes();
                for (MediaRouter.RouteInfo info : devices) {
                    CastDevice currentcastDevice = CastDevice.getFromBundle(info.getExtras());
                    if (currentcastDevice == null)
                        continue;

                    if (deviceId.equals(currentcastDevice.getDeviceId())) {
                        castDevice = currentcastDevice;
                        break;
                    }
                }

                if (castDevice == null)
                    return;

                // A plain Cast.Listener is used, so no Cast events from this temporary connection
                // are handled.
                Cast.CastOptions.Builder apiOptionsBuilder =
                        new Cast.CastOptions.Builder(castDevice, new Cast.Listener());

                final GoogleApiClient client =
                        new GoogleApiClient.Builder(mActivity)
                                .addApi(Cast.API, apiOptionsBuilder.build())
                                .build();

                // The stop can only be sent after connect() completes, hence it runs in
                // onConnected rather than right after connect().
                client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        try {
                            // Failures are only logged, and nothing is reported to native code for
                            // this call.
                            Cast.CastApi.stopApplication(client, sessionId);
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "Failed to join application", e);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                });
                client.connect();
            }
        });
    }

    /**
     * The shared description is cleared after it is handed off, so a later route selection without
     * a new PlayVideo creates no player.
     */
    private void playVideoOnDevice(CastDevice castDevice, boolean canHandleVolume) {
        // The previous player's callbacks are disabled before it disconnects, so its teardown
        // cannot report the session as invalidated.
        if (mDevicePlayer != null) {
            mDevicePlayer.DisableCallbacks();
            mDevicePlayer.mApiClient.disconnect();
        }
        // The new player connects lazily: its PlayVideo call starts the GoogleApiClient
        // connection, and the rest continues in onConnected.
        mDevicePlayer = new DevicePlayer(castDevice, canHandleVolume);
        // Uses the app ID and description stored by the last PlayVideo call.
        mDevicePlayer.PlayVideo(mVideoDescription, mApplicationId);
        mVideoDescription = null;
    }

    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
        super.onRouteAdded(router, route);

        // Same filtering as GetAllActiveDevices: local routes and routes without a CastDevice are
        // not reported.
        if (route.getPlaybackType() == MediaRouter.RouteInfo.PLAYBACK_TYPE_LOCAL)
            return;

        CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());
        if (castDevice != null) {
            OnRouteAdded(mCppPointer,
                    castDevice.getDeviceId(),
                    castDevice.getFriendlyName(),
                    castDevice.getModelName(),
                    castDevice.getDeviceVersion(),
                    route.getDescription(),
                    0,
                    route.isSelected(),
                    route.isEnabled());
        }
    }

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
        super.onRouteSelected(router, info);

        // A selection of a Cast route while a video description is pending replaces
        // mDevicePlayer; the old player is silenced and disconnected first.
        CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());
        // With no pending description, for example when the route is selected outside PlayVideo or
        // the description was already consumed, the selection starts nothing.
        if (castDevice != null && mVideoDescription != null) {
            playVideoOnDevice(castDevice, info.getVolumeHandling() == MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE);
        }
    }

    /**
     * Unselecting leaves mDevicePlayer and its connection untouched.
     */
    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
        super.onRouteUnselected(router, info);
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
        super.onRouteRemoved(router, info);

        // Only the device ID is reported, and a current DevicePlayer for that device is left as it
        // is.
        CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());
        if (castDevice != null) {
            OnRouteRemoved(mCppPointer, castDevice.getDeviceId());
        }
    }

    @Override
    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
        super.onRouteChanged(router, info);

        CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());
        if (castDevice != null) {
            // Only the route description is forwarded as the new name; the type argument is always
            // 0, as in OnRouteAdded.
            OnRouteChanged(mCppPointer, castDevice.getDeviceId(), info.getDescription(), 0);
        }
    }

    /**
     * Records what a pending connect or join should do once it completes. It is reset to UNKNOWN
     * after the outcome is reported and in stopSession, and with UNKNOWN the switches in
     * joinApplication do nothing.
     */
    private enum Intention {
        RESUME_SESSION, PLAY_VIDEO, UNKNOWN
    }

    /**
     * Plain holder for PlayVideo arguments. playVideo calls isEmpty on the three strings, so they
     * must be non-null, and an empty title, subtitle or thumbnailUrl is left out of the metadata.
     */
    public class VideoDescription {
        VideoDescription(String url, String t, String subt, String tUrl, int tWidth, int tHeight, long startPosition) {
            videoUrl = url;
            title = t;
            subtitle = subt;
            thumbnailUrl = tUrl;
            thumbnailWidth = tWidth;
            thumbnailHeight = tHeight;
            startVideoPosition = startPosition;
        }

        public String videoUrl;
        public String title;
        public String subtitle;
        public String thumbnailUrl;
        public int thumbnailWidth;
        public int thumbnailHeight;
        public long startVideoPosition;
    }

    /**
     * Drives one Cast device. PlayVideo or ResumeSession sets mIntention and connects, and
     * onConnected calls joinApplication. A successful join plays the video or reports the resume,
     * while a failed join launches the receiver or reports failure. Any failure along the way ends
     * in stopSession.
     */
    public class DevicePlayer extends Cast.Listener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        DevicePlayer(CastDevice castDevice, boolean canHandleVolume) {
            mCastDevice = castDevice;
            mCanHandleVolume = canHandleVolume;
            mRemoteMediaPlayer = new RemoteMediaPlayer();
            // Status messages reach mRemoteMediaPlayer only after joinApplication or
            // launchApplication registers it on its namespace. Each update forwards the raw
            // player-state int, and a null status is ignored.
            mRemoteMediaPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
                @Override
                public void onStatusUpdated() {
                    MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                    if (mediaStatus == null)
                        return;

                    OnVideoPlayerStateUpdated(mCppPointer, mCastDevice.getDeviceId(), mediaStatus.getPlayerState());
                }
            });

            // This player is its own Cast.Listener, so onApplicationDisconnected and
            // onVolumeChanged below are delivered here.
            Cast.CastOptions.Builder apiOptionsBuilder =
                    new Cast.CastOptions.Builder(mCastDevice, this);

            // The client is only built here; connect() is called later by PlayVideo or
            // ResumeSession.
            mApiClient =
                    new GoogleApiClient.Builder(mActivity)
                            .addApi(Cast.API, apiOptionsBuilder.build())
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .build();
        }

        /**
         * Seeks only after a join or launch succeeded and a session is known. The position is
         * passed straight to RemoteMediaPlayer.seek, which takes milliseconds.
         */
        public void SetVideoPosition(long videoPosition) {
            if (!mIsAppLaunched)
                return;

            if (mSessionId.isEmpty())
                return;

            mRemoteMediaPlayer.seek(mApiClient, videoPosition);
        }

        public boolean CheckDeviceId(String deviceId) {
            return deviceId.equals(mCastDevice.getDeviceId());
        }

        /**
         * mIsAppLaunched is cleared, so seek and status requests are ignored until the new join or
         * launch succeeds. A session ID kept from earlier is not cleared, so joinApplication first
         * tries to join that session.
         */
        public void PlayVideo(VideoDescription videoDescription, String appId) {
            mVideoDescription = videoDescription;
            mApplicationId = appId;

            mIntention = Intention.PLAY_VIDEO;
            mIsAppLaunched = false;
            // If already connected, the join starts now. If a connection is in progress,
            // onConnected will join. Otherwise connect() starts the chain.
            if (mApiClient.isConnected()) {
                joinApplication();
            } else if (!mApiClient.isConnecting()) {
                mApiClient.connect();
            }
        }

        /**
         * Pause is sent only from PLAYING. true means the command was sent, not that the receiver
         * obeyed, because the pending result is not awaited.
         */
        public boolean PauseVideo() {
            if (!mApiClient.isConnected())
                return false;

            MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
            if (mediaStatus == null)
                return false;

            if (mediaStatus.getPlayerState() != MediaStatus.PLAYER_STATE_PLAYING)
                return false;

            mRemoteMediaPlayer.pause(mApiClient);
            return true;
        }

        /**
         * Resume is sent only from PAUSED; any other state returns false without contacting the
         * receiver.
         */
        public boolean ResumeVideo() {
            if (!mApiClient.isConnected())
                return false;

            MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
            if (mediaStatus == null)
                return false;

            if (mediaStatus.getPlayerState() != MediaStatus.PLAYER_STATE_PAUSED)
                return false;

            mRemoteMediaPlayer.play(mApiClient);
            return true;
        }

        /**
         * Stop is sent from any known active state: playing, paused or buffering. IDLE and UNKNOWN
         * mean there is nothing to stop.
         */
        public boolean StopVideo() {
            if (!mApiClient.isConnected())
                return false;

            MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
            if (mediaStatus == null)
                return false;

            int playerState = mediaStatus.getPlayerState();
            if (playerState == MediaStatus.PLAYER_STATE_IDLE ||
                playerState == MediaStatus.PLAYER_STATE_UNKNOWN)
                return false;

            mRemoteMediaPlayer.stop(mApiClient);
            return true;
        }

        /**
         * Volume control requires both a route with variable volume and a live connection. An
         * exception from the Cast API is printed and reported as false.
         */
        public boolean SetVolume(double volumeLevel) {
            if (!mCanHandleVolume)
                return false;

            if (!mApiClient.isConnected())
                return false;

            try {
                Cast.CastApi.setVolume(mApiClient, volumeLevel);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Returns the device volume from the Cast API, or -1.0 when volume is unsupported, the
         * client is disconnected or the call throws.
         */
        public double GetVolume() {
            if (!mCanHandleVolume)
                return -1.0;

            if (!mApiClient.isConnected())
                return -1.0;

            try {
                return Cast.CastApi.getVolume(mApiClient);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return -1.0;
        }

        /**
         * Always returns true. The outcome arrives through OnResumeSessionCompleted, and an empty
         * sessionId makes joinApplication report failure without contacting the receiver.
         */
        public boolean ResumeSession(String sessionId, String appId) {
            mIntention = Intention.RESUME_SESSION;
            mSessionId = sessionId;
            mApplicationId = appId;
            if (mApiClient.isConnected()) {
                joinApplication();
            } else if (!mApiClient.isConnecting()) {
                mApiClient.connect();
            }

            return true;
        }

        /**
         * Sends the stop without waiting for it. Unlike stopSession, it does not clear mSessionId
         * or call OnActiveSessionInvalidated, and the outer class discards this player right
         * afterwards.
         */
        public boolean StopActiveSession() {
            if (mSessionId.isEmpty())
                return false;

            try {
                Cast.CastApi.stopApplication(mApiClient, mSessionId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        /**
         * Status is requested only with a launched app, a live connection and a known session, the
         * same conditions under which the media channel is set up.
         */
        public void UpdateState() {
            if (!mIsAppLaunched)
                return;

            if (!mApiClient.isConnected())
                return;

            if (mSessionId.isEmpty())
                return;

            try {
                mRemoteMediaPlayer.requestStatus(mApiClient);
            } catch (Exception e) {
                // Any failure to request status is treated as a lost session.
                Log.e(LOG_TAG, "Failed to launch application", e);
                stopSession();
            }
        }

        /**
         * The flag gates only onConnectionFailed and onApplicationDisconnected. onConnected,
         * status updates and result callbacks still run while it is false.
         */
        public void EnableCallbacks() {
            mIsCallbackActive = true;
        }

        public void DisableCallbacks() { mIsCallbackActive = false; }

        /**
         * Connection is the only entry into joinApplication after connect(); what happens next
         * depends on mIntention and mSessionId.
         */
        @Override
        public void onConnected(Bundle bundle) {
            joinApplication();
        }

        @Override
        public void onConnectionSuspended(int i) {
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            if (mIsCallbackActive) {
                stopSession();
            }
        }

        @Override
        public void onApplicationDisconnected(int statusCode) {
            super.onApplicationDisconnected(statusCode);

            if (mIsCallbackActive) {
                stopSession();
            }
        }

        @Override
        public void onVolumeChanged() {
            super.onVolumeChanged();
        }

        /**
         * Loads the described video with autoplay. Success is judged by the player state after the
         * load, not by the result status: any state other than IDLE counts as started. The
         * intention is cleared once the outcome is reported.
         */
        private void playVideo() {
            try {
                MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                if (!mVideoDescription.title.isEmpty()) {
                    mediaMetadata.putString(MediaMetadata.KEY_TITLE, mVideoDescription.title);
                }

                if (!mVideoDescription.subtitle.isEmpty()) {
                    mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, mVideoDescription.subtitle);
                }

                if (!mVideoDescription.thumbnailUrl.isEmpty()) {
                    mediaMetadata.addImage(new WebImage(Uri.parse(mVideoDescription.thumbnailUrl), mVideoDescription.thumbnailWidth, mVideoDescription.thumbnailHeight));
                }

                // The content type is fixed to MPEG-2 transport stream and the stream type to
                // buffered, whatever the URL points to.
                MediaInfo mediaInfo = new MediaInfo.Builder(mVideoDescription.videoUrl)
                        .setContentType("video/MP2T")
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setMetadata(mediaMetadata)
                        .build();

                PendingResult<RemoteMediaPlayer.MediaChannelResult> result;
                // A start position of 0 or less uses the load without a position. For example,
                // 90000 loads at 90000 ms, while 0 starts where the receiver defaults.
                if (mVideoDescription.startVideoPosition > 0) {
                    result = mRemoteMediaPlayer.load(mApiClient, mediaInfo, true, mVideoDescription.startVideoPosition);
                }
                else {
                    result = mRemoteMediaPlayer.load(mApiClient, mediaInfo, true);
                }

                result.setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        if (mRemoteMediaPlayer.getMediaStatus() != null &&
                            mRemoteMediaPlayer.getMediaStatus().getPlayerState() != MediaStatus.PLAYER_STATE_IDLE) {
                            long streamDuration = 0L;
                            if (mRemoteMediaPlayer.getMediaInfo() != null) {
                                streamDuration = mRemoteMediaPlayer.getMediaInfo().getStreamDuration();
                                // -1 is the Cast API's unknown-duration value, as for live
                                // streams, and is reported to native code as 0.
                                if (streamDuration == -1L) {
                                    streamDuration = 0L;
                                }
                            }
                            // mSessionId here is the joined or newly launched session, so native
                            // code learns the ID it can later pass to ResumeSession or
                            // StopOutdatedSession.
                            OnStartVideoSuccessed(mCppPointer, mCastDevice.getDeviceId(), mSessionId, streamDuration);
                        } else {
                            OnStartVideoFailed(mCppPointer, mCastDevice.getDeviceId());
                        }

                        mIntention = Intention.UNKNOWN;
                    }
                });
            } catch (Exception e) {
                // Any exception while building or sending the load ends the session and reports it
                // as invalidated.
                e.printStackTrace();
                stopSession();
            }
        }

        /**
         * With no session to join, PLAY_VIDEO launches a new receiver instance and RESUME_SESSION
         * reports failure. Otherwise it joins the receiver app by its ID and the stored session
         * ID.
         */
        private void joinApplication() {
            if (mSessionId.isEmpty()) {
                switch (mIntention) {
                    case PLAY_VIDEO:
                        launchApplication();
                        break;
                    case RESUME_SESSION:
                        OnResumeSessionCompleted(mCppPointer, mCastDevice.getDeviceId(), mSessionId, false);
                        mIntention = Intention.UNKNOWN;
                        break;
                }
                return;
            }

            try {
                Cast.CastApi.joinApplication(mApiClient,
                        getReceiverApplicationID(),
                        mSessionId)
                        .setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {
                            @Override
                            public void onResult(Cast.ApplicationConnectionResult result) {
                                Status status = result.getStatus();
                                if (status.isSuccess()) {
                                    // The media channel is registered before playVideo so the load
                                    // request and the status replies travel through
                                    // mRemoteMediaPlayer. mIsAppLaunched enables seek and status
                                    // requests.
                                    mIsAppLaunched = true;
                                    try {
                                        Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
                                                mRemoteMediaPlayer.getNamespace(),
                                                mRemoteMediaPlayer);
                                        switch (mIntention) {
                                            case PLAY_VIDEO:
                                                playVideo();
                                                break;
                                            case RESUME_SESSION:
                                                OnResumeSessionCompleted(mCppPointer, mCastDevice.getDeviceId(),
                                                        mSessionId, true);
                                                mIntention = Intention.UNKNOWN;
                                                break;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        stopSession();
                                    }
                                } else {
                                    // A failed join with PLAY_VIDEO falls back to launching a
                                    // fresh receiver. A failed join with RESUME_SESSION reports
                                    // failure with the requested session ID.
                                    switch (mIntention) {
                                        case PLAY_VIDEO:
                                            launchApplication();
                                            break;
                                        case RESUME_SESSION:
                                            OnResumeSessionCompleted(mCppPointer, mCastDevice.getDeviceId(),
                                                    mSessionId, false);
                                            mIntention = Intention.UNKNOWN;
                                            break;
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed to join application", e);
                stopSession();
            }
        }

        /**
         * Launches the receiver with relaunch-if-running set, so an instance that is already
         * running is restarted. The session ID from the result replaces mSessionId. A failed
         * launch or an exception ends in stopSession.
         */
        private void launchApplication() {
            try {
                Cast.CastApi.launchApplication(mApiClient,
                        getReceiverApplicationID(),
                        new LaunchOptions.Builder().setRelaunchIfRunning(true).build())
                        .setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {

                            @Override
                            public void onResult(Cast.ApplicationConnectionResult result) {
                                Status status = result.getStatus();
                                if (status.isSuccess()) {
                                    mSessionId = result.getSessionId();
                                    mIsAppLaunched = true;
                                    try {
                                        Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
                                                mRemoteMediaPlayer.getNamespace(),
                                                mRemoteMediaPlayer);
                                        playVideo();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        stopSession();
                                    }
                                } else {
                                    stopSession();
                                }
                            }
                        });
            } catch (Exception e) {
                stopSession();
            }
        }

        /**
         * An empty app ID selects the Cast default media receiver; any other value is used as
         * given.
         */
        private String getReceiverApplicationID() {
            return mApplicationId.isEmpty() ? CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID : mApplicationId;
        }

        /**
         * The stop is sent only when a session is known and the client is connected. The session
         * ID and intention are always cleared and invalidation is always reported, so the next
         * PlayVideo launches afresh.
         */
        private void stopSession() {
            if (!mSessionId.isEmpty() && mApiClient.isConnected()) {
                Cast.CastApi.stopApplication(mApiClient, mSessionId);
            }

            mSessionId = "";
            mIntention = Intention.UNKNOWN;

            OnActiveSessionInvalidated(mCppPointer, mCastDevice.getDeviceId());
        }

        /**
         * An empty string means no known session. Many methods call isEmpty on this field, so it
         * is kept non-null.
         */
        private String mSessionId = "";
        private String mApplicationId = "";

        private Intention mIntention = Intention.UNKNOWN;
        private boolean mIsAppLaunched = false;
        /**
         * Starts true, so a new player handles connection failures and app disconnects until
         * DisableCallbacks is called.
         */
        private boolean mIsCallbackActive = true;
        /**
         * Set from the route's volume handling when the player is created.
         */
        private boolean mCanHandleVolume = true;

        private CastDevice mCastDevice;
        private RemoteMediaPlayer mRemoteMediaPlayer;
        private GoogleApiClient mApiClient;

        /**
         * The player's own reference to the description, kept after the outer field is cleared so
         * playVideo can still read it when the connection completes.
         */
        private VideoDescription mVideoDescription;
    }

    /**
     * Each native callback receives mCppPointer first, so native code can find its counterpart,
     * plus the Cast device ID of the device concerned.
     */
    private native void OnActiveSessionInvalidated(long cppAddress, String deviceId);
    private native void OnResumeSessionCompleted(long cppAddress, String deviceId, String sessionId, boolean isSuccessed);
    private native void OnStartVideoFailed(long cppAddress, String deviceId);
    private native void OnStartVideoSuccessed(long cppAddress, String deviceId, String sessionId, long streamDuration);
    private native void OnVideoPlayerStateUpdated(long cppAddress, String deviceId, int status);
    /**
     * The parameters are filled with the Cast device ID, friendly name, model name, device version
     * and route description, in that order, then type 0 and the route's selected and enabled
     * flags.
     */
    private native void OnRouteAdded(long cppAddress, String deviceId,
                                    String friendlyName, String manufacturer, String cast_version,
                                    String name, int type, boolean isSelected, boolean isEnabled);
    private native void OnRouteChanged(long cppAddress, String deviceId,
                                    String name, int type);
    private native void OnRouteRemoved(long cppAddress, String deviceId);

    /**
     * The pending playback request: set by PlayVideo and cleared by playVideoOnDevice once a
     * player has taken it.
     */
    private VideoDescription mVideoDescription;
    /**
     * At most one player exists at a time; it is disconnected before being replaced or dropped.
     */
    private DevicePlayer mDevicePlayer;
    private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouterSelector;
    /**
     * The receiver app ID from the last PlayVideo, used when a later route selection creates the
     * player.
     */
    private String mApplicationId;

    /**
     * 0 until SetCppPointer is called; native callbacks made before then carry 0.
     */
    private long mCppPointer = 0;

    private Activity mActivity;

    private static final String LOG_TAG = "SymphonyJava";
}
