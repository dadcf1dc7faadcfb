package ru.valvonex.framework.model;

import ru.valvonex.framework.model.value.WatchHistory;

/**
 * A Runnable updating watch history in IDatabase.
 */
public class UpdateWatchHistory implements Runnable {
    private IDatabase mDB;
    private final WatchHistory watchHistory;

    public UpdateWatchHistory(WatchHistory _wh, IDatabase _db) {
        watchHistory = _wh;
        mDB = _db;
    }

    @Override
    public void run() {
        // A return of 0 means no row was updated, so the entry is inserted as new. Other results
        // leave history as updated.
        if(mDB.updateWatchHistory(watchHistory) == 0) {
            // failed to update - no such item. let's add a new item to history.
            WatchHistory[] watches = {watchHistory};
            mDB.addWatchHistories(watches);
        }
    }
}
