package ru.valvonex.framework.model.value;

import ru.valvonex.framework.utils.ArrayUtils;

public class DownloadStatus {

    public long downloadRequestId = 0;
    public int contentId;
    public long bytesDownloaded;
    public long bytesTotal;
    public int status;
    public int reason;

    /**
     * A null array or a contentId of zero or less gives null. Null entries are skipped and the
     * first match is returned.
     */
    public static DownloadStatus getStatusByContentId(int contentId, DownloadStatus[] array) {
        if (array == null || contentId <= 0) return null;
        for (DownloadStatus status : array) {
            if (status != null) {
                if (contentId == status.contentId) {
                    return status;
                }
            }
        }
        return null;
    }

    /**
     * Returns a copy without the first entry for contentId. A null array, a contentId of zero or
     * less, or no such entry gives the array itself.
     */
    public static DownloadStatus[] removeElement(int contentId, DownloadStatus[] array) {
        if (array == null || contentId <= 0) return array;
        int index = 0;
        for (DownloadStatus status : array) {
            // This reads every entry up to a match, so a null element before it throws.
            if (contentId == status.contentId) {
                return ArrayUtils.remove(array, index);
            }
            index++;
        }
        return array;
    }
}
