/*
 * Reads how far one download has got and its state from the system DownloadManager, through one
 * query filtered by its id. getStatusById reuses the same query and keeps only the status.
 */
package com.branelin.sdk.apkupdate.download;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads a download's state from Android's DownloadManager.
 */
public class DownloadManagerPro {
    /** DownloadManager's downloads, watched for progress. */
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    private final DownloadManager downloadManager;

    public DownloadManagerPro(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * @return {bytes so far, total bytes, status}; {-1, -1, 0} when the download is unknown
     */
    public int[] getBytesAndStatus(long downloadId) {
        // The defaults stay when the query gives no cursor or no row. Status 0 matches none of
        // DownloadManager's STATUS_ constants (1, 2, 4, 8, 16), so a caller can read 0 as an
        // unknown id.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return bytesAndStatus;
        }
        try {
            if (cursor.moveToFirst()) {
                bytesAndStatus[0] = (int) cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = (int) cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // Closing in finally frees the cursor even when a column lookup throws.
            cursor.close();
        }
        return bytesAndStatus;
    }

    public int getStatusById(long downloadId) {
        return getBytesAndStatus(downloadId)[2];
    }
}
