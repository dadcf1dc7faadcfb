/*
 * Defines the player contract used by MediaPlayerLayer and its callers. It covers one init call
 * with session and media data, transport controls, state queries, listener setters and video size,
 * on top of position and duration reporting. Each setter takes a single listener or null, and most
 * callbacks pass the player plus an int named url.
 */
package ru.valvonex.framework.media.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;

public interface MediaPlayerProxy extends MediaPositionProvider {

    public interface OnStartPreparingListener {
        public abstract void onStartPreparing(@NonNull MediaPlayerProxy player, int url);
    }

    public interface OnPreparedListener {
        public abstract void onPrepared(@NonNull MediaPlayerProxy player, int url);
    }

    public interface OnCompletionListener {
        public void onCompletion(@NonNull MediaPlayerProxy player, final int url);
    }

    public interface OnBufferingUpdateListener {
        public abstract void onBufferingUpdate(@NonNull MediaPlayerProxy player, int percent, int url);
    }

    public interface SeekListener {
        public abstract void onSeekStart(@NonNull MediaPlayerProxy player, int progress, int url);
        public abstract void onSeekComplete(@NonNull MediaPlayerProxy player, int progress, int url);
    }

    public interface PlaybackListener {
        void onPlay(@NonNull MediaPlayerProxy player, final int seekProgress, int url);
        /**
         * Unlike the other playback callbacks, onStop has no url argument; it reports a progress
         * value and a terminationPlay flag instead.
         */
        void onStop(@NonNull MediaPlayerProxy player, final int posMS, final int progress, final boolean terminationPlay);
        void onPause(@NonNull MediaPlayerProxy player, final int posMS, int url);
        void onResume(@NonNull MediaPlayerProxy player, final int posMS, int url);
    }

    public interface OnErrorListener {
        /**
         * The player argument is nullable, so an error can be reported without a player instance.
         */
        boolean onError(@Nullable MediaPlayerProxy player, int what, @NonNull PlayerError error);
    }

    public interface BufferingListener {
        public void onBufferingStart(@NonNull MediaPlayerProxy player, int url);
        public void onBufferingEnd(@NonNull MediaPlayerProxy player, int url);
    }

    void init(int token, int appVersion, @NonNull VersionInfo versionInfo, String session, int contentId, @NonNull MediaFile mediaFile, @NonNull VideoUrl videoUrl, @Nullable String title);

    void start();
    /**
     * MediaPlayerLayer calls this only with a non-negative position and uses start() for a
     * negative one.
     */
    void start(final int seekPos);
    void pause();

    void stop();

    boolean isPlaying();
    /**
     * MediaPlayerLayer checks this before start, pause, seek and stop, and skips the call when it
     * returns true.
     */
    boolean isReleased();

    void setOnStartPreparingListener(@Nullable OnStartPreparingListener listener);
    void setOnPreparedListener(@Nullable OnPreparedListener listener);
    void setOnCompletionListener(@Nullable OnCompletionListener listener);
    void setOnBufferingUpdateListener(@Nullable OnBufferingUpdateListener listener);
    void setOnErrorListener(@Nullable OnErrorListener listener);

    void setBufferingListener(@Nullable BufferingListener listener);

    void setPlaybackListener(@Nullable PlaybackListener listener);

    void setSeekListener(@Nullable SeekListener listener);

    void seekTo(final int msec);

    int getVideoWidth();
    int getVideoHeight();
}
