/*
 * Contract for local download records: listing all, storing one, and finding or removing one by
 * content id and file id.
 */
package ru.valvonex.framework.model;

import java.util.ArrayList;

import ru.valvonex.framework.model.value.DownloadInfo;

public interface IDownloadsDatabase {

    ArrayList<DownloadInfo> getLocalDownloadsInfo();

    void putLocalFile(DownloadInfo downloadInfo);

    DownloadInfo getLocalFileInfoById(long contentId, boolean isVod, long fileId);

    void removeLocalFileFromDb(long contentId, long fileId);

}
