/*
 * Contract for storing watch history entries, reading and updating them, and clearing session
 * data.
 */
package ru.valvonex.framework.model;

import ru.valvonex.framework.model.value.WatchHistory;

public interface IDatabase {
    void addWatchHistories(WatchHistory[] histories);

    WatchHistory[] getWatchHistories();

    int updateWatchHistory(WatchHistory history);

    void clearSessionData();
}
