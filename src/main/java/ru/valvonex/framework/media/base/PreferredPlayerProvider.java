/*
 * Supplies a preferred player and a hook that maps one MediaAdapter to another.
 */
package ru.valvonex.framework.media.base;

public interface PreferredPlayerProvider {

    PreferredPlayer getPreferredPlayer();

    MediaAdapter wrapMediaAdapter(final MediaAdapter mediaAdapter);
}
