/*
 * Playback events a session reports as media plays, pauses, seeks, buffers and stops;
 * VigoManager.newSession returns a real or fake implementation.
 */
package ru.valvonex.framework.model.vigo;

public interface VigoPlaybackSession {

    void play();

    void play(int position);

    void pause(int position);

    void resume();

    void seekTo(int position);

    void setBufferPercentage(int bufferPercentage);

    void startBuffering();

    void endBuffering();

    void stop();

    void stop(int position);

}
