/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): DRM sessions need the device's MediaDrm,
 * which this stand-in device does not have; asking for a Widevine or PlayReady session answers
 * that the scheme is not supported.
 */
package com.google.android.exoplayer.drm;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public final class StreamingDrmSessionManager {

    public interface EventListener {
        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);
    }

    private StreamingDrmSessionManager() {
    }

    public static StreamingDrmSessionManager newWidevineInstance(Looper playbackLooper, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener)
            throws UnsupportedDrmException {
        // Always thrown; ExoPlayer's throws it only when the device lacks the scheme.
        throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
    }

    public static StreamingDrmSessionManager newPlayReadyInstance(Looper playbackLooper, MediaDrmCallback callback,
            String customData, Handler eventHandler, EventListener eventListener) throws UnsupportedDrmException {
        throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
    }

    /** A property of the session's MediaDrm; there is none here. */
    public String getPropertyString(String key) {
        return null;
    }
}
