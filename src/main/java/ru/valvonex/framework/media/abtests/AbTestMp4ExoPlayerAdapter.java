/*
 * Marks an ExoPlayerAdapter for the MP4 A/B test, so the base adapter records its selection,
 * start, stop and errors under the ExoPlayer variant.
 */
package ru.valvonex.framework.media.abtests;

import ru.valvonex.framework.media.base.PreferredPlayer;
import ru.valvonex.framework.media.exoplayer.ExoPlayerAdapter;

public class AbTestMp4ExoPlayerAdapter extends BaseAbTestMp4PlayerMediaAdapter<ExoPlayerAdapter> {

    public AbTestMp4ExoPlayerAdapter(ExoPlayerAdapter mediaAdapter) {
        super(mediaAdapter);
    }

    @Override
    protected PreferredPlayer getPreferredPlayer() {
        return PreferredPlayer.EXO_PLAYER;
    }
}
