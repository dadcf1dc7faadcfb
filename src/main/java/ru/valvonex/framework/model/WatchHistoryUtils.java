/*
 * Copies watch progress from WatchHistory records onto content items by matching ids. addWatchTime
 * looks up each BaseContentInfo by binary search and copies both watch_time and duration.
 * fillWatchTimeVideos fetches the histories from the IDatabase once, then scans them linearly for
 * each Video and copies only watch_time from the first match. Items with no matching history keep
 * their existing values.
 */
package ru.valvonex.framework.model;

import ru.valvonex.framework.model.value.BaseContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.WatchHistory;
import ru.valvonex.framework.utils.L;

public class WatchHistoryUtils {
    private static int EMPTY_ID = -1;

    public static void addWatchTime(BaseContentInfo[] infos, WatchHistory[] histories) {
        for (final BaseContentInfo info : infos) {
            addWatchTimeIfFind(info, histories);
        }
    }

    /**
     * Binary search over histories (expected to be sorted by id).
     * Returns the found id or EMPTY_ID.
     */
    private static int addWatchTimeIfFind(BaseContentInfo contentInfo, WatchHistory[] histories) {
        int foundedIndex = EMPTY_ID;
        int i = 0;
        int j = histories.length;
        while (i < j) {
            // The midpoint is computed as i + (j - i) / 2 rather than (i + j) / 2 so the sum
            // cannot overflow int; for example i=4, j=10 gives 7. The half-open range [i, j)
            // shrinks on every pass, so the loop ends once it is empty.
            final int index = i + (j - i) / 2;
            final int id = histories[index].id;

            if (contentInfo.id != id) {
                if (contentInfo.id > id) {
                    i = index + 1;
                } else {
                    j = index;
                }
            } else {
                foundedIndex = histories[index].id;

                contentInfo.watch_time = histories[index].watch_time;
                contentInfo.duration_minutes = histories[index].duration;
                L.d("history contentInfo.watch_time:", contentInfo.watch_time);
                L.d("history contentInfo.duration_minutes:", contentInfo.duration_minutes);
                break;
            }
        }
        return foundedIndex;
    }

    public static void fillWatchTimeVideos(final Video[] videos, final IDatabase database) {
        final WatchHistory[] watchHistories = database.getWatchHistories();
        for (final Video video : videos) {
            fillWatchTimeVideo(video, watchHistories);
        }
    }

    private static void fillWatchTimeVideo(final Video video, WatchHistory[] histories) {
        for (WatchHistory history : histories) {
            if (history.id == video.id) {
                video.watch_time = history.watch_time;
                break;
            }
        }
    }
}
