/*
 * List adapter for a series' episodes that hands storage, counting and paging to an EpisodesHolder
 * built from the content info and a loader. List positions are turned into holder indices through
 * getIndex and getPosition, which are identity mappings here and can be overridden by subclasses.
 * An item click resolves the episode at the mapped index and forwards it to an optional listener.
 * Page loads pass the caller's listener through the subclass-supplied getEpisodesLoadListener
 * before reaching the holder.
 */
package ru.valvonex.framework.model;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;

public abstract class BaseEpisodesAdapter extends BaseAdapter implements EpisodesProvider
        , AdapterView.OnItemClickListener {
	
	public interface OnEpisodeClickListener {
		public void onEpisodeClick(Video video);
	}
	
	protected final ShortContentInfo mContentInfo;
	protected final EpisodesHolder mEpisodesHolder;
	
	private OnEpisodeClickListener mOnEpisodeClickListener = null;
	
	protected BaseEpisodesAdapter(ShortContentInfo contentInfo, EpisodesHolder.EpisodesLoader loader) {
		// Both arguments are required; Assert throws with the given message when either is null,
		// before any field is assigned.
		Assert.assertNotNull("contentInfo == null : 4028818A5313DC1B01531774620E0003", contentInfo);
		Assert.assertNotNull("loader == null : 4028818A5313DC1B0153177481D80004", loader);
		
		mContentInfo = contentInfo;
		mEpisodesHolder = new EpisodesHolder(mContentInfo, loader);
	}
	
	protected void setOnEpisodeClickListener(OnEpisodeClickListener onEpisodeClickListener) {
		mOnEpisodeClickListener = onEpisodeClickListener;
	}
	
	@Override
	public int getCount() {
		return mEpisodesHolder.getCount();
	}

	@Override
	public long getItemId(int position) {
		final Video video = getItem(position);
		// A position for which the holder has no video gets id 0, so such rows all share that id.
		return video != null ? video.id : 0;
	}

	@Override
	public Video getItem(int position) {
		return mEpisodesHolder.getEpisodeVideo(getIndex(position));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the same index mapping as getItem, so a subclass override of getIndex applies to
		// clicks too. Clicks on rows with no video, or made while no listener is set, are ignored.
		Video video = mEpisodesHolder.getEpisodeVideo(getIndex(position));
		if (video != null) {
			if (mOnEpisodeClickListener != null) {
				mOnEpisodeClickListener.onEpisodeClick(video);
			}
		}
	}
	
	protected int getIndex(int position) {
		return position;
	}
	
	protected int getPosition(int index) {
		return index;
	}

	@Override
	public ShortContentInfo getContentInfo() {
		return mContentInfo;
	}

	@Override
	public boolean hasNextEpisodes() {
		return mEpisodesHolder.hasNextEpisodes();
	}
	
	@Override
	public boolean hasPrevEpisodes() {
		return mEpisodesHolder.hasPrevEpisodes();
	}
	
	@Override
	public void loadNextEpisodes(final OnEpisodesLoadListener loadListener) {
		// The caller's listener goes through getEpisodesLoadListener, letting the subclass wrap or
		// replace it before the holder reports the load.
		mEpisodesHolder.loadNextEpisodes(getEpisodesLoadListener(loadListener));
	}
	
	@Override
	public void loadPrevEpisodes(final OnEpisodesLoadListener loadListener) {
		mEpisodesHolder.loadPrevEpisodes(getEpisodesLoadListener(loadListener));
	}
	
	@Override
	public Video getNextEpisode(boolean canLoad) {
		return mEpisodesHolder.getNextEpisode(canLoad);
	}
	
	protected abstract OnEpisodesLoadListener getEpisodesLoadListener(OnEpisodesLoadListener loadListener);
}
