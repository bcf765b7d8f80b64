/*
 * Describes one file to fetch into a public directory on external storage, and where it will land.
 * The directory and the full path are worked out again on each call from dirType and fileName. The
 * callback is only stored here, for the code that runs the download.
 */
package com.branelin.sdk.apkupdate.download;

import android.os.Environment;

import java.io.File;

/**
 * One file to download into a public directory of external storage, e.g.
 * new DownloadInfo(url, Environment.DIRECTORY_DOWNLOADS, "game.apk", callback).
 */
public class DownloadInfo {
    private final String url;
    private final String dirType;
    private final String fileName;
    private final DownloadCallback callback;

    public DownloadInfo(String url, String dirType, String fileName, DownloadCallback callback) {
        this.url = url;
        this.dirType = dirType;
        this.fileName = fileName;
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    public String getDirType() {
        return dirType;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The directory comes from dirType, for example Environment.DIRECTORY_DOWNLOADS, and is looked
     * up on every call.
     */
    public File getDirectory() {
        return Environment.getExternalStoragePublicDirectory(dirType);
    }

    /**
     * Joins the public directory and fileName, for example the Downloads directory plus
     * "game.apk".
     */
    public String getFilePath() {
        return new File(getDirectory(), fileName).getPath();
    }

    public DownloadCallback getCallback() {
        return callback;
    }
}
