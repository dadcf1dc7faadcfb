package ru.valvonex.framework.media.base;

import ru.valvonex.framework.model.value.ShortContentInfo;

public interface VideoPlayerController extends CollectionProvider {
    /**
     * Play video with given content id
     */
    void playContent(final int newContentId, final int videoId, final int startPosition,
                     final ShortContentInfo usedShortContentInfo);

    /**
     * Overload that takes positions within the list and the video, plus a flag for casting.
     */
    void playContent(final int newContentId, final int contentPosition, final int videoPosition,
                                       final ShortContentInfo usedShortContentInfo, final boolean isForCast);

    /**
     * Check if we can play next element in list
     */
    boolean hasNext();

    /**
     * Play next element in list
     */
    boolean playNext();

    /**
     * Play element in current position in list
     */
    void playContent();
}
