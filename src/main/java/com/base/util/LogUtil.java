/*
 * Writes debug and error lines to the Android log, all under the one tag BranelinSDK; the
 * Throwable form adds the stack trace.
 */
package com.base.util;

import android.util.Log;

public class LogUtil {
    public static final String TAG = "BranelinSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, throwable.toString(), throwable);
    }
}
