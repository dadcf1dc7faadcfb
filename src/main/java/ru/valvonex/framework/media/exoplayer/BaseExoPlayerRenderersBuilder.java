/*
 * Holds the handler and player listener shared by every renderers builder, plus constants for
 * subclasses, and implements the adapter's builder interface without defining buildRenderers
 * itself.
 */
package ru.valvonex.framework.media.exoplayer;

import android.annotation.TargetApi;
import android.os.Handler;

@TargetApi(16)
abstract class BaseExoPlayerRenderersBuilder implements ExoPlayerAdapter.RenderersBuilder {
    protected static final String USER_AGENT = "!!!TEST!!!";
    protected static final long ALLOWED_JOINING_TIME_MS = 5000;
    protected static final int MAX_DROPPED_FRAME_COUNT_TO_NOTIFY = 50;

    protected final Handler mHandler;
    protected final ExoPlayerListener mListener;

    protected BaseExoPlayerRenderersBuilder(Handler handler, ExoPlayerListener listener) {
        mHandler = handler;
        mListener = listener;
    }

}
