/*
 * Shows a channel search screen whose results come from the native search method, and passes the
 * picked channel to a native callback. The static show records the calling MainActivity and starts
 * this activity with the callback and a phone flag as extras. onCreate lists the results for an
 * empty query. A background thread then re-runs the search about every 500 ms when the query's
 * length changes and posts the results to the adapter on the UI thread. Pause and stop flags,
 * guarded by the activity's monitor, steer that thread.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import tv.sybedor.almagroup.R;

public class SearchActivity extends Activity implements AdapterView.OnItemClickListener {

    private SearchCallback mCallback;
    private boolean mIsPhone;
    private ListView mChannelsList;
    private SearchAdapter mAdapter;
    private TextView mQuery;
    /**
     * Set by show and read in onCreate for the localized hint; when it is null, no hint is set.
     */
    private static MainActivity mLastMainActivity;
    /**
     * The most recently constructed instance, so the static hide can finish it; hide and
     * onAutoHide reset it to null.
     */
    private static SearchActivity mLastActivity;
    /**
     * Length of the query text last searched; updateSearch compares the field's current length to
     * it to decide whether to search again.
     */
    private int mQueryLength;
    private boolean mIsPaused = false;
    private boolean mIsStopped = false;
    private Thread mThread;

    public SearchActivity() {
        super();
        SearchActivity.mLastActivity = this;
    }

    /**
     * Returns, from native code, a SearchResults that the adapter reads as the full channel list
     * plus indices into it for the rows to show.
     */
    public native SearchResults search(String text);

    public static void show(final MainActivity activity, SearchCallback call, boolean isPhone) {
        SearchActivity.mLastMainActivity = activity;

        Intent i = new Intent(activity, SearchActivity.class);
        i.putExtra("Callback", call);
        i.putExtra("IsPhone", new Boolean(isPhone));
        activity.startActivity(i);
    }

    public static void hide() {
        if (null != SearchActivity.mLastActivity) {
            SearchActivity.mLastActivity.finish();
        }

        SearchActivity.mLastActivity = null;
    }

    static public void onAutoHide() {
        SearchActivity.mLastActivity = null;
    }

    /**
     * resourceId is the adapter's item id, the channel's index in the full list, so that index is
     * what the native callback gets; the screen closes after every pick.
     */
    public void onItemClick(AdapterView<?> av, View view, int position, long resourceId) {
        mCallback.onClickItem(resourceId);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case (MotionEvent.ACTION_DOWN): {
            // A press that no child view consumed hides the soft keyboard; returning false leaves
            // the event unconsumed.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mQuery.getWindowToken(), 0);
            break;
        }
        default:
            break;
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        synchronized (SearchActivity.this) {
            mIsPaused = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        synchronized (SearchActivity.this) {
            mIsPaused = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        synchronized (SearchActivity.this) {
            mIsStopped = true;
        }

        try {
            // Waits for the polling thread to notice mIsStopped, which can take one sleep of up to
            // 500 ms plus any search in progress.
            mThread.join();
        } catch (InterruptedException e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCallback = (SearchCallback) getIntent().getSerializableExtra("Callback");
        mIsPhone = (Boolean) getIntent().getSerializableExtra("IsPhone");

        setContentView(R.layout.com_tangible_games_search);

        mAdapter = new SearchAdapter(this);
        // Fills the list with the results for an empty query before any typing; with mQueryLength
        // set to 0 below, the poller sees length 0 equal to 0 and does not repeat this search.
        mAdapter.updateSearchResults(search(""));

        mQuery = (TextView) findViewById(R.id.MEDIAAPP_QUERY);
        mQueryLength = 0;

        if (mQuery != null && SearchActivity.mLastMainActivity != null) {
            if (mIsPhone) {
                mQuery.setHint(SearchActivity.mLastMainActivity.getLocalizedString("search_window_query_hint_phone"));
            } else {
                mQuery.setHint(SearchActivity.mLastMainActivity.getLocalizedString("search_window_query_hint"));
            }
        }

        mChannelsList = (ListView) findViewById(R.id.MEDIAAPP_CHANNELS);
        mChannelsList.setAdapter(mAdapter);
        mChannelsList.setOnItemClickListener(this);

        SearchActivity activity = this;
        // Polls the query field and refreshes the results until the activity is destroyed
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                for (;;) {
                    boolean isPaused;
                    synchronized (activity) {
                        isPaused = mIsPaused;
                    }
                    if (!isPaused) {
                        updateSearch();
                    }
                    // Sleeps once for 500 ms; an interrupt ends the sleep early and the loop goes
                    // straight on to check the stop flag.
                    for (int i = 0; i < 1; ++i) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    boolean isStopped;
                    synchronized (activity) {
                        isStopped = mIsStopped;
                    }
                    if (isStopped) {
                        break;
                    }
                }
            }
        });
        mThread.start();
    }

    public void updateSearch() {
        // Only a change in length runs a new search: going from "ab" (2) to "abc" (3) searches,
        // while replacing one letter keeps the length and does not.
        if (mQueryLength != mQuery.getText().length()) {
            final SearchResults searchResults;
            final String text = mQuery.getText().toString();
            searchResults = search(text);
            mQueryLength = text.length();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    mAdapter.updateSearchResults(searchResults);
                }
            };
            runOnUiThread(r);
        }
    }
}
