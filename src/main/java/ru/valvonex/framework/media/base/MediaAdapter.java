/*
 * A media player proxy that also exposes a View and a remote flag.
 */
package ru.valvonex.framework.media.base;

import android.view.View;

public interface MediaAdapter extends MediaPlayerProxy {
    View getView();
    boolean isRemote();
}
