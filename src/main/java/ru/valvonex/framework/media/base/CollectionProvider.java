package ru.valvonex.framework.media.base;

import ru.valvonex.framework.model.value.Video;

/**
 * Exposes a titled group of videos and whether the source counts as a collection.
 */
public interface CollectionProvider {
	public String getCollectionTitle();
	public Video[] getCollectionVideos();
	public boolean isCollection();
}
