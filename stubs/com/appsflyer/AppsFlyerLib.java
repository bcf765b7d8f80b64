/*
 * STAND-IN for AppsFlyer's SDK (com.appsflyer), an attribution service that can't be had here:
 * it keeps the events it is asked to track.
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    /** The tracked events' names, in order. */
    public final List<String> tracked = Collections.synchronizedList(new ArrayList<>());

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * Keeps only the name; nothing is sent.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        tracked.add(eventName);
    }
}
