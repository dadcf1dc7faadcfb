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
     * A null array or a contentId of zero or less does nothing.
     */
    public static void removeElement(int contentId, DownloadStatus[] array) {
        if (array == null || contentId <= 0) return;
        int index = 0;
        for (DownloadStatus status : array) {
            // This reads every entry, so a null element here throws.
            if (contentId == status.contentId) {
                ArrayUtils.remove(array, index);
            }
            index++;
        }
    }
}
