package ru.valvonex.sdk;

/**
 * <p>Events of an {@link IviPlayer}, called on the thread that the player's event arrived on.</p>
 */
public interface IviPlayerListener {

    /** The content started to play. */
    void onStart(IviPlayer player);

    void onSplashShowed(IviPlayer player);

    void onSplashHid(IviPlayer player);

    /** Playback waits for data. */
    void onStartBuffering(IviPlayer player);

    void onEndBuffering(IviPlayer player);

    /** How much of the stream is loaded, in percent. */
    void onBuffering(IviPlayer player, int percent);

    void onPause(IviPlayer player);

    void onResume(IviPlayer player);

    /** A seek reached its position, in milliseconds. */
    void onSeek(IviPlayer player, int position);

    /** Playback stopped; complete is true when the content played to its end. */
    void onStop(IviPlayer player, boolean complete);

    /** The playing position, in milliseconds. */
    void onTick(IviPlayer player, int milliseconds);

    /** The subtitle to show from timeMs, or null to clear it. */
    void onTimedText(IviPlayer player, int timeMs, CharSequence text);

    /**
     * Arrives on the thread of the player's event, like the other calls, so work on views has to
     * be posted to the main thread.
     */
    void onError(IviPlayer player, IviPlayerError error);
}
