/*
 * STAND-IN for Amazon's ad SDK registration (com.amazon.device.ads), an ad service that can't be
 * had here: it keeps and logs what the adapter sets.
 */
package com.amazon.device.ads;

import android.util.Log;

public class AdRegistration {
    private static String appKey;

    public static String getVersion() {
        return "standin-1.0";
    }

    public static void enableLogging(boolean enable) {
    }

    /**
     * Ignored; Amazon's turns on test ads.
     */
    public static void enableTesting(boolean enable) {
    }

    public static void setAppKey(String key) {
        appKey = key;
        Log.i("AdRegistration", "setAppKey:" + appKey);
    }
}
