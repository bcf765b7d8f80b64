/*
 * STAND-IN for the TT ad SDK (com.bytedance.sdk.openadsdk), an ad service that can't be had here.
 * Only the members the adapters call. Loading with a code id answers the load listener; showing
 * plays the ad through to its end (show, complete, reward, close); loading before an init with an
 * app id answers onError.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    static volatile String appId;

    public static void init(Context context, TTAdConfig config) {
        appId = config.appId;
        Log.i("TTAdSdk", "init appId:" + appId);
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
