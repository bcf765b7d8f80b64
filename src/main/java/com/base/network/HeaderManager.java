/*
 * Holds one shared, ordered map of header names and values that HttpUtil copies onto every
 * connection it opens.
 */
package com.base.network;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers that every request of the SDK carries.
 */
public class HeaderManager {
    private static final HeaderManager instance = new HeaderManager();
    /**
     * Insertion-ordered: putting a name again replaces its value and keeps its first position.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    private HeaderManager() {
    }

    public static HeaderManager getInstance() {
        return instance;
    }

    /**
     * @param appKey the game's "cpid_gameid"
     */
    public void init(Context context, String appKey) {
        putHeader("app_key", appKey);
        putHeader("package_name", context.getPackageName());
    }

    public synchronized void putHeader(String name, String value) {
        headers.put(name, value);
    }

    public synchronized Map<String, String> getHeaders() {
        // Returns a copy, so callers iterate it without holding the lock while other threads put
        // headers.
        return new LinkedHashMap<>(headers);
    }
}
