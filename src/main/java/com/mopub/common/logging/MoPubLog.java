/*
 * Writes adapter events to the Android info log under the "MoPub" tag.
 */
package com.mopub.common.logging;

import android.util.Log;

public class MoPubLog {
    public enum AdapterLogEvent {
        CUSTOM, CUSTOM_WITH_THROWABLE, LOAD_FAILED
    }

    public static void log(AdapterLogEvent event, Object... args) {
        StringBuilder message = new StringBuilder(event.name());
        Throwable throwable = null;
        // Each non-Throwable argument is appended after a space; if several Throwables are passed,
        // only the last one is kept and logged with its stack trace.
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                throwable = (Throwable) arg;
            } else {
                message.append(' ').append(arg);
            }
        }
        Log.i("MoPub", message.toString(), throwable);
    }
}
