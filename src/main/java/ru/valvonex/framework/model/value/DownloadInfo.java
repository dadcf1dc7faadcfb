/*
 * Records one download for a user, linking the downloader id to the media file and the content
 * info, with static helpers over lists of such records.
 */
package ru.valvonex.framework.model.value;

import java.util.List;

public class DownloadInfo extends BaseValue {

    @Value
    public int userId;

    @Value
    public long downloadId;

    @Value
    public MediaFile file;

    @Value
    public BaseContentInfo contentInfo;

    @Value
    public long contentSize = 0;
    @Value
    public long downloadRequestId = 0;

    /**
     * Returns the ids in list order; a null list gives null and an empty list gives an empty
     * array.
     */
    public static long[] getDownloaderIds(List<DownloadInfo> downloadInfoList) {
        long[] result = null;
        if (downloadInfoList != null) {
            result = new long[downloadInfoList.size()];
            int i = 0;
            for (DownloadInfo info : downloadInfoList) {
                result[i++] = info.downloadId;
            }
        }
        return result;
    }

    /**
     * Finds the first record with this downloadId by linear search. A negative id returns null
     * without touching the list; otherwise the list must be non-null.
     */
    public static DownloadInfo getDownloadInfoById(List<DownloadInfo> downloadInfoList, long downloadId) {
        if (downloadId >= 0) {
            for (DownloadInfo info : downloadInfoList) {
                if (downloadId == info.downloadId)
                    return info;
            }
        }
        return null;
    }
}
