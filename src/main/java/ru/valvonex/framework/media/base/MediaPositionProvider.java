/*
 * Reports current position and duration; the -1 constants mark a value that is not available.
 */
package ru.valvonex.framework.media.base;

public interface MediaPositionProvider {

    public final static int INVALID_POSITION = -1;
    public final static int INVALID_DURATION = -1;

    public int getCurrentPosition();

    public int getDuration();
}
