package ru.valvonex.framework.media;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame MediaAdapterController adds to the player layout; the media adapter's view is its
 * child 0.
 */
public class VideoPlayerContainer extends FrameLayout {

    /**
     * The only constructor takes just a Context, so it is made in code, not inflated from layout
     * XML.
     */
    public VideoPlayerContainer(Context context) {
        super(context);
    }
}
