/*
 * Contract for a paged episode source: read the content and the direction flags, request more
 * episodes either way, and be told through OnEpisodesLoadListener whether a load changed anything.
 */
package ru.valvonex.framework.model;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;

public interface EpisodesProvider {

    ShortContentInfo getContentInfo();

    boolean hasNextEpisodes();

    boolean hasPrevEpisodes();

    void loadNextEpisodes(OnEpisodesLoadListener listener);

    void loadPrevEpisodes(OnEpisodesLoadListener listener);

    Video getNextEpisode(boolean freeOnly);

    public interface OnEpisodesLoadListener {
        void onEpisodesLoadFinished(boolean isChanged);
    }
}
