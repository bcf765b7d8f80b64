package com.jlog;

import android.util.Log;

import com.mopub.common.AdResponse;
import com.mopub.mobileads.JDInterstitalManager;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.nativeads.MoPubNative;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the ad settings and decides which loaded ad unit serves a game entry; also the ad
 * server's address and today's interstitial counts.
 */
public class JDAdMasterManager {
    public static final String PRODUCTION_HOST = "https://ads.branelin.example";
    public static final String TEST_HOST = "https://ads-test.branelin.example";
    /**
     * Changed by reSetHost and read when each settings request is built, so a switch affects only
     * later fetches.
     */
    public static String DEFAULT_SERVER_STRING = PRODUCTION_HOST;
    public static boolean isDebug = false;
    public static boolean printLoadStatus = false;
    public static boolean controlInterAds = false;
    public static long LastTimeInterstitialClose = 0;
    /** Version of the cached ad settings; the ad server answers "unchanged" while it holds. */
    public static String adsModelVer = "";

    private static JSONObject adSettings;
    /**
     * Insertion-ordered, so units load in the order the settings list them.
     */
    private static final Map<String, AdResponse> adUnits = new LinkedHashMap<>();
    private static final Map<String, String> temReferenceMap = new HashMap<>();
    private static final Map<String, Integer> interAdsShowToday = new HashMap<>();
    private static String countDay = "";

    public static void reSetHost(boolean isTest) {
        DEFAULT_SERVER_STRING = isTest ? TEST_HOST : PRODUCTION_HOST;
    }

    /**
     * Resets the version only: the cached settings stay, and the next fetch asks for them whole.
     */
    public static synchronized void reSetAdsModelVer() {
        adsModelVer = "";
    }

    /**
     * @return the settings to use: the cached ones when the server says they are unchanged
     */
    public static synchronized JSONObject updateAdSettings(JSONObject answer) {
        // An unchanged answer keeps the cached settings and unit list; with no cache the answer
        // itself is taken, even if marked unchanged.
        if (answer.optBoolean("unchanged") && adSettings != null) {
            return adSettings;
        }
        adSettings = answer;
        adsModelVer = answer.optString("ver");
        // Rebuilt from scratch: a unit missing from the new settings is dropped, and a repeated id
        // keeps the last one listed.
        adUnits.clear();
        JSONArray units = answer.optJSONArray("adunits");
        for (int i = 0; units != null && i < units.length(); i++) {
            AdResponse adUnit = new AdResponse(units.optJSONObject(i));
            adUnits.put(adUnit.getAdUnitId(), adUnit);
        }
        return answer;
    }

    public static synchronized Collection<AdResponse> getAdUnits() {
        // A copy, so callers can iterate while new settings replace the map.
        return new ArrayList<>(adUnits.values());
    }

    public static synchronized AdResponse getAdResponse(String adUnitId) {
        return adUnits.get(adUnitId);
    }

    /**
     * @return the first ad unit the settings list for this entry and format that has an ad
     * loaded, or null
     */
    public static String getSuitableToReturn(String entry, String format) {
        JSONObject entries;
        // Only reading the entries is locked; the loaded checks call into the ad managers outside
        // the lock.
        synchronized (JDAdMasterManager.class) {
            entries = adSettings == null ? null : adSettings.optJSONObject("entries");
        }
        JSONObject formats = entries == null ? null : entries.optJSONObject(entry);
        JSONArray ids = formats == null ? null : formats.optJSONArray(format);
        // List order is priority: the first loaded unit wins.
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.optString(i);
            boolean loaded = isLoaded(format, id);
            if (printLoadStatus) {
                Log.i("LManager", "getSuitableToReturn---" + entry + "_" + format + "---" + id + " loaded:" + loaded);
            }
            if (loaded) {
                return id;
            }
        }
        if (isDebug) {
            Log.i("LManager", "getSuitableToReturn---" + entry + "_" + format + "---nothing loaded");
        }
        return null;
    }

    private static boolean isLoaded(String format, String adUnitId) {
        switch (format) {
            case "interstitial":
                MoPubInterstitial interstitial = JDInterstitalManager.cacheMap.get(adUnitId);
                return interstitial != null && interstitial.isReady();
            case "reward":
                return MoPubRewardedVideoManager.hasVideo(adUnitId);
            case "native":
                return MoPubNative.isLoaded(adUnitId);
            case "banner":
                // A banner counts as loaded once the settings know its unit.
                return getAdResponse(adUnitId) != null;
            default:
                // Unknown formats never count as loaded.
                return false;
        }
    }

    /**
     * Remembers which entry a rewarded ad unit is being shown for, until it closes.
     */
    public static synchronized void addTemReference(String adUnitId, String entry) {
        temReferenceMap.put(adUnitId, entry);
    }

    public static synchronized String getEntryFromTemReferenceMap(String adUnitId) {
        return temReferenceMap.get(adUnitId);
    }

    public static synchronized void RemoveTemReference(String adUnitId) {
        temReferenceMap.remove(adUnitId);
    }

    /**
     * @param network null counts the total of all networks
     */
    public static synchronized void addCountOfInterAdsShowToday(String type, String network) {
        String key = countKey(type, network);
        Integer count = interAdsShowToday.get(key);
        // The first show of the day counts as 1.
        interAdsShowToday.put(key, count == null ? 1 : count + 1);
    }

    /**
     * Callers must hold the class lock, as addCountOfInterAdsShowToday does. A change of the
     * device's local date clears every count, so counts cover one calendar day.
     */
    private static String countKey(String type, String network) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(countDay)) {
            countDay = today;
            interAdsShowToday.clear();
        }
        // A null network gives the text null, e.g. ("interstitial", null) gives
        // "interstitial_null", the all-network total.
        return type + "_" + network;
    }
}
