/*
 * Marks a standard MediaPlayerAdapter for the MP4 A/B test, so the base adapter records its
 * selection, start, stop and errors under the standard player variant.
 */
package ru.valvonex.framework.media.abtests;

import ru.valvonex.framework.media.base.MediaPlayerAdapter;
import ru.valvonex.framework.media.base.PreferredPlayer;

public class AbTestMp4MediaPlayerAdapter extends BaseAbTestMp4PlayerMediaAdapter<MediaPlayerAdapter> {

    public AbTestMp4MediaPlayerAdapter(MediaPlayerAdapter mediaAdapter) {
        super(mediaAdapter);
    }

    @Override
    protected PreferredPlayer getPreferredPlayer() {
        return PreferredPlayer.STANDARD_PLAYER;
    }
}
