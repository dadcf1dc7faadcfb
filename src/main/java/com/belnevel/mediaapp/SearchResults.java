/*
 * Pairs the full channel list with a list of indices into it naming the channels to show. The
 * no-argument constructor leaves both null until set fills them, and both lists are stored as
 * passed.
 */
package com.belnevel.mediaapp;

import java.util.ArrayList;

public class SearchResults {

    private ArrayList<SearchChannel> mChannels;
    private ArrayList<Integer> mFilteredChannels;

    public SearchResults() {
        super();
    }

    public SearchResults(ArrayList<SearchChannel> channels, ArrayList<Integer> filteredChannels) {
        mChannels = channels;
        mFilteredChannels = filteredChannels;
    }

    public ArrayList<SearchChannel> getChannels() {
        return mChannels;
    }

    public ArrayList<Integer> getFilteredChannels() {
        return mFilteredChannels;
    }

    public void set(ArrayList<SearchChannel> channels, ArrayList<Integer> filteredChannels) {
        mChannels = channels;
        mFilteredChannels = filteredChannels;
    }
}
