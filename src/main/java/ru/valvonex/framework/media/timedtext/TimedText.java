/*
 * Looks up the subtitle text to show at a playback position.
 */
package ru.valvonex.framework.media.timedtext;

interface TimedText {
    CharSequence getAt(long position);
}
