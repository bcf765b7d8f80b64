/*
 * Reports total and free bytes of the internal data partition and of the primary external storage,
 * read fresh through StatFs on each call.
 */
package com.base.util.app;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Sizes in bytes; the external card counts as 0 when it is not mounted.
 */
public class StorageUtil {
    public static long getInnerSDcardTotalSize(Context context) {
        // The internal sizes come from the partition that holds the data directory.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getInnerSDcardAvailableSize(Context context) {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getExtSDcardTotalSize(Context context) {
        File dir = externalDir();
        return dir == null ? 0 : new StatFs(dir.getPath()).getTotalBytes();
    }

    public static long getExtSDcardAvailableSize(Context context) {
        File dir = externalDir();
        return dir == null ? 0 : new StatFs(dir.getPath()).getAvailableBytes();
    }

    private static File externalDir() {
        // Any state other than MEDIA_MOUNTED, read-only mounts included, makes both external sizes
        // 0.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory();
    }
}
