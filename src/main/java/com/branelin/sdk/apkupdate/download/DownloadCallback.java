package com.branelin.sdk.apkupdate.download;

/**
 * What a DownLoadWorker tells its caller, always on the main thread.
 */
public interface DownloadCallback {
    /**
     * @param result 0 when the file is downloaded (or already was), -1 when the download failed
     */
    void onResult(int result);

    /**
     * Reports how much of the file has arrived so far, out of total.
     */
    void onProgress(int total, int done);

    void onMessage(String message);
}
