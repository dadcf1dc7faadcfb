/*
 * Feeds the search ListView from a SearchResults. Rows are the filtered entries, each an index
 * into the full channel list, and that index doubles as the row's item id. updateSearchResults
 * swaps both lists and notifies the one registered observer so the list redraws.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tv.sybedor.almagroup.R;

class SearchAdapter implements ListAdapter {

    private Activity mActivity;
    private DataSetObserver mDataObserver;
    private ArrayList<SearchChannel> mChannels;
    /**
     * Must be set by updateSearchResults before the list asks for a count, since getCount reads it
     * without a null check.
     */
    private ArrayList<Integer> mFilteredChannels;

    public SearchAdapter(final Activity activity) {
        mActivity = activity;
        mDataObserver = null;
    }

    /**
     * Replaces only the full list; the filtered indices stay as they were and must still be valid
     * positions in the new list.
     */
    public void setChannels(final ArrayList<SearchChannel> channels) {
        mChannels = channels;
    }

    public void updateSearchResults(SearchResults searchResults) {
        mChannels = searchResults.getChannels();
        mFilteredChannels = searchResults.getFilteredChannels();

        if (null != mDataObserver) {
            mDataObserver.onChanged();
        }
    }

    public int getCount() {
        return mFilteredChannels.size();
    }

    public boolean isEmpty() {
        return (getCount() == 0);
    }

    public Object getItem(int position) {
        return mFilteredChannels.get(position);
    }

    public long getItemId(int position) {
        // The id is the full-list index, e.g. filtered [4, 9] gives position 1 the id 9, which
        // SearchActivity passes on when that row is clicked.
        return mFilteredChannels.get(position).intValue();
    }

    public boolean hasStableIds() {
        return true;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        // Holds a single observer: registering replaces any earlier one, and unregistering clears
        // it whatever observer is passed.
        mDataObserver = observer;
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataObserver = null;
    }

    public int getItemViewType(int position) {
        return android.widget.Adapter.IGNORE_ITEM_VIEW_TYPE;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Inflates a row only when no recycled view is offered; each text view is filled only if
        // the row layout has it.
        if (view == null) {
            LayoutInflater li = mActivity.getLayoutInflater();
            view = li.inflate(R.layout.com_tangible_games_search_child, parent, false);
        }

        // The row shows the channel at the filtered index, the same one getItemId hands to a click.
        final int channelIndex = mFilteredChannels.get(position);

        TextView channelTitle = (TextView) view.findViewById(R.id.MEDIAAPP_CHANNEL_TITLE);
        if (channelTitle != null) {
            channelTitle.setText(mChannels.get(channelIndex).getTitle());
        }

        TextView channelDesc = (TextView) view.findViewById(R.id.MEDIAAPP_CHANNEL_DESC);
        if (channelDesc != null) {
            channelDesc.setText(mChannels.get(channelIndex).getDesc());
        }

        TextView channelButton = (TextView) view.findViewById(R.id.MEDIAAPP_CHANNEL_BUTTON);
        if (channelButton != null) {
            channelButton.setText(mChannels.get(channelIndex).getChannelButton());
        }

        return view;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(int position) {
        return true;
    }
}
