/*
 * Implements MediaAdapter with no behavior. The constructor keeps none of its arguments, every
 * listener setter and playback command has an empty body, and every query returns a fixed value: a
 * null view, false flags, and zero for size, duration and position. The public flag is false.
 */
package ru.valvonex.framework.media.nexplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import ru.valvonex.framework.media.base.MediaAdapter;
import ru.valvonex.framework.media.base.MediaPlayerProxy;
import ru.valvonex.framework.media.drm.UrlBinder;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;

public class NexPlayerAdapter implements MediaAdapter {
    /**
     * A static final boolean is a compile-time constant, so the Java compiler can drop branches
     * that test it.
     */
    public static final boolean NEX_PLAYER_ENABLED = false;

    /**
     * No argument is stored, so nothing later depends on what is passed here.
     */
    public NexPlayerAdapter(@NonNull VersionInfo versionInfo, @NonNull Context context, @NonNull UrlBinder mediaUrlBinder) {
    }

    @Override
    public View getView() {
        // No view exists, so null is returned.
        return null;
    }

    @Override
    public boolean isRemote() {
        // Reports a local player, not a remote one.
        return false;
    }

    @Override
    public void setOnStartPreparingListener(MediaPlayerProxy.OnStartPreparingListener listener) {

    }

    @Override
    public void setOnPreparedListener(MediaPlayerProxy.OnPreparedListener onPreparedListener) {

    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayerProxy.OnBufferingUpdateListener listener) {

    }

    @Override
    public void setOnCompletionListener(MediaPlayerProxy.OnCompletionListener listener) {

    }

    @Override
    public void setOnErrorListener(MediaPlayerProxy.OnErrorListener listener) {

    }

    @Override
    public void setBufferingListener(MediaPlayerProxy.BufferingListener listener) {

    }

    @Override
    public void setPlaybackListener(MediaPlayerProxy.PlaybackListener listener) {

    }

    @Override
    public void setSeekListener(MediaPlayerProxy.SeekListener listener) {

    }

    /**
     * All inputs are ignored, so no media is ever loaded and later start or seek calls have
     * nothing to act on.
     */
    @Override
    public void init(int partnerId,
                     int appVersion,
                     @NonNull VersionInfo versionInfo,
                     String session,
                     int videoId,
                     @NonNull MediaFile mediaFile,
                     @NonNull VideoUrl videoUrl,
                     @Nullable String offlineUrlString) {

    }

    @Override
    public int getVideoWidth() {
        // Zero size because nothing is decoded.
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void start() {

    }

    @Override
    public void start(int msec) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void seekTo(int pos) {

    }

    @Override
    public void stop() {

    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean isReleased() {
        // Never reports released while also never playing, so the adapter always looks idle but
        // still alive.
        return false;
    }

    @Override
    public int getDuration() {
        // Duration and current position are both constant zero.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }
}
