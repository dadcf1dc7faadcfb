/*
 * Part of the Cast stand-in (see Cast): one cast device's receiver as senders see it. It runs at
 * most one application, in one session; that application's media player loads, plays, pauses,
 * seeks and stops, and reports each change as a MEDIA_STATUS message to the senders listening on
 * the media namespace. A device is reachable while CastRouteProvider publishes it.
 */
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CastReceiver {
    private static final Map<String, CastReceiver> RECEIVERS = new HashMap<>();
    private static final Set<String> REACHABLE = new HashSet<>();

    private final CastDevice mDevice;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Cast.DeviceClient> mSenders = new ArrayList<>();
    private final Map<String, Cast.MessageReceivedCallback> mListeners = new HashMap<>();
    private String mApplicationId;
    private String mSessionId;
    private int mSessions;
    private MediaInfo mMedia;
    private int mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
    private long mPosition;
    double volume = 1.0;

    private CastReceiver(CastDevice device) {
        mDevice = device;
    }

    static synchronized CastReceiver of(CastDevice device) {
        return RECEIVERS.computeIfAbsent(device.getDeviceId(), id -> new CastReceiver(device));
    }

    static synchronized void setReachable(CastDevice device, boolean reachable) {
        if (reachable)
            REACHABLE.add(device.getDeviceId());
        else
            REACHABLE.remove(device.getDeviceId());
    }

    static synchronized boolean isReachable(CastDevice device) {
        return REACHABLE.contains(device.getDeviceId());
    }

    /** Starts the application in a new session, unless it runs already and may stay. */
    synchronized String launch(String applicationId, boolean relaunchIfRunning, Cast.DeviceClient sender) {
        if (mSessionId != null && applicationId.equals(mApplicationId) && !relaunchIfRunning)
            return join(applicationId, mSessionId, sender) ? mSessionId : null;
        endSession(sender);
        mApplicationId = applicationId;
        mSessionId = "session-" + (++mSessions);
        mSenders.add(sender);
        return mSessionId;
    }

    synchronized boolean join(String applicationId, String sessionId, Cast.DeviceClient sender) {
        if (mSessionId == null || !mSessionId.equals(sessionId) || !applicationId.equals(mApplicationId))
            return false;
        if (!mSenders.contains(sender))
            mSenders.add(sender);
        return true;
    }

    synchronized boolean stop(String sessionId, Cast.DeviceClient sender) {
        if (mSessionId == null || !mSessionId.equals(sessionId))
            return false;
        endSession(sender);
        return true;
    }

    synchronized void listen(String namespace, Cast.MessageReceivedCallback callback) {
        mListeners.put(namespace, callback);
    }

    synchronized boolean load(MediaInfo media, boolean autoplay, long position) {
        if (mSessionId == null)
            return false;
        mMedia = media;
        mPosition = Math.max(0, position);
        mPlayerState = autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        return sendStatus();
    }

    synchronized boolean seek(long position) {
        if (mMedia == null)
            return false;
        mPosition = position;
        return sendStatus();
    }

    synchronized boolean setPlayerState(int playerState) {
        if (mMedia == null)
            return false;
        mPlayerState = playerState;
        if (playerState == MediaStatus.PLAYER_STATE_IDLE)
            mMedia = null;
        return sendStatus();
    }

    /** Sends the media player's status to the listener of the media namespace. */
    synchronized boolean sendStatus() {
        if (mSessionId == null)
            return false;
        Cast.MessageReceivedCallback listener = mListeners.get("urn:x-cast:com.google.cast.media");
        if (listener != null) {
            try {
                String status = new JSONObject().put("type", "MEDIA_STATUS").put("playerState", mPlayerState)
                        .put("currentTime", mPosition).toString();
                mHandler.post(() -> listener.onMessageReceived(mDevice, "urn:x-cast:com.google.cast.media", status));
            } catch (JSONException e) {
                return false;
            }
        }
        return true;
    }

    /** The session ends; every sender in it but the one ending it learns its application is gone. */
    private void endSession(Cast.DeviceClient sender) {
        for (Cast.DeviceClient other : mSenders)
            if (other != sender)
                other.applicationDisconnected();
        mSenders.clear();
        mListeners.clear();
        mApplicationId = null;
        mSessionId = null;
        mMedia = null;
        mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
        mPosition = 0;
    }
}
