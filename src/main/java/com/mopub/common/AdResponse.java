/*
 * Parses one ad-unit JSON object into fields that are set once. toMap flattens any JSON object
 * into string pairs, and MoPub also uses it for network configs and online params.
 */
package com.mopub.common;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One ad unit as the ad server describes it: its format, network, adapter class and the extras
 * the adapter loads with.
 */
public class AdResponse {
    private final String adUnitId;
    private final String format;
    private final String networkType;
    private final String customEventClassName;
    private final Map<String, String> serverExtras;

    /**
     * Missing keys take optString's default rather than throwing, and a missing extras object
     * gives an empty map.
     */
    public AdResponse(JSONObject adUnit) {
        adUnitId = adUnit.optString("id");
        format = adUnit.optString("format");
        networkType = adUnit.optString("network");
        customEventClassName = adUnit.optString("class");
        serverExtras = toMap(adUnit.optJSONObject("extras"));
    }

    static Map<String, String> toMap(JSONObject object) {
        Map<String, String> map = new HashMap<>();
        if (object != null) {
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString stores each value as its string form, so numbers and nested objects
                // arrive as text.
                map.put(key, object.optString(key));
            }
        }
        return map;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getFormat() {
        return format;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getCustomEventClassName() {
        return customEventClassName;
    }

    /**
     * Returns the stored map itself, so a caller that changes it changes this response.
     */
    public Map<String, String> getServerExtras() {
        return serverExtras;
    }
}
