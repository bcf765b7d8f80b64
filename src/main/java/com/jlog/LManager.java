/*
 * Each public ad-report method funnels into sendAdEvent. That method always writes a log line, and
 * it forwards the event only when sendEventBySDk is true and a listener is set. It adds the stored
 * currentUid and injected puid to the values taken from the call.
 */
package com.jlog;

import android.content.Context;
import android.util.Log;

import com.base.id.Puid;
import com.mopub.common.AdResponse;
import com.mopub.common.MoPub;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad side's log: log lines, the ids the ad events carry, and the ad events themselves, which
 * go to mAdsEventInterface when sendEventBySDk is set.
 */
public class LManager {
    public static final String TAG = "LManager";
    public static String SdkVersion = "1.6.5";
    public static boolean sendEventBySDk = false;
    public static MoPub.AdsEventInterface mAdsEventInterface;
    public static String currentUid = "";
    /**
     * Stays null until injectPuid receives a non-empty value; null and empty inputs are ignored,
     * so a set puid can be replaced but not cleared.
     */
    private static String injectedPuid;

    /**
     * @return the puid a game injected, else the device's own
     */
    public static String getPuid(Context context) {
        return injectedPuid != null ? injectedPuid : Puid.getPuid(context);
    }

    public static void injectPuid(String puid) {
        if (puid != null && puid.length() > 0) {
            injectedPuid = puid;
        }
    }

    public static void setUserId(String id) {
        ilog("setUserId:" + id);
        currentUid = id;
    }

    public static void ilog(String msg) {
        Log.i(TAG, msg);
    }

    public static void elog(String msg) {
        Log.e(TAG, msg);
    }

    public static void MopubSuccLoadAd(String format, String adUnitId, AdResponse adResponse) {
        sendAdEvent("ad_load_success", format, adUnitId, null, adResponse, null);
    }

    public static void MopubFailLoadAd(String format, String adUnitId, Object errorCode, int failCount) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("error", String.valueOf(errorCode));
        // errorCode goes in as its string form, so a null code becomes "null"; failCount goes in
        // as an Integer.
        extra.put("failCount", failCount);
        sendAdEvent("ad_load_fail", format, adUnitId, null, null, extra);
    }

    public static void MopubStartPlayAd(String format, String adUnitId, String gameEntry, AdResponse adResponse) {
        sendAdEvent("ad_show", format, adUnitId, gameEntry, adResponse, null);
    }

    public static void closePlayAd(String format, String adUnitId, String gameEntry, AdResponse adResponse) {
        sendAdEvent("ad_close", format, adUnitId, gameEntry, adResponse, null);
    }

    private static void sendAdEvent(String event, String format, String adUnitId, String gameEntry,
                                    AdResponse adResponse, Map<String, Object> extra) {
        ilog(event + "---" + format + "---" + adUnitId + "---" + gameEntry);
        // Reads the static once, so the null check and onEvent see the same listener even if
        // another thread replaces it in between.
        MoPub.AdsEventInterface target = mAdsEventInterface;
        if (!sendEventBySDk || target == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("format", format);
        params.put("adUnitId", adUnitId);
        params.put("entry", gameEntry);
        // Both network and entry are null for load failures: network because no AdResponse is
        // passed, entry because loads pass no game entry.
        params.put("network", adResponse == null ? null : adResponse.getNetworkType());
        params.put("uid", currentUid);
        // Sends the injected value itself, not getPuid's fallback, so the field is null until a
        // puid is injected.
        params.put("puid", injectedPuid);
        if (extra != null) {
            // Added last, so an extra key with a standard name overrides that standard value.
            params.putAll(extra);
        }
        target.onEvent(event, params);
    }
}
