/*
 * Serves native ads from stored ad settings and makes no network request: makeRequest looks up the
 * ad unit's response and answers the listener at once, building a NativeAd only when the format is
 * "native". A static set records which ad units last loaded successfully. The static methods work
 * by game entry, picking the ad unit through JDAdMasterManager and leaving showing and closing to
 * JDNativeManager.
 */
package com.mopub.nativeads;

import android.app.Activity;

import com.branelin.BranelinSDKNativeAdListener;
import com.jlog.JDAdMasterManager;
import com.jlog.LManager;
import com.mopub.common.AdResponse;

import java.util.HashSet;
import java.util.Set;

/**
 * One native ad unit: a request makes its ad from the ad settings. The statics serve the game by
 * entry, through JDAdMasterManager's choice and JDNativeManager's window.
 */
public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public static BranelinSDKNativeAdListener mGameListener;
    /**
     * Shared by every instance; an ad unit stays in this set until a later request for it fails.
     */
    private static final Set<String> loadedAdUnits = new HashSet<>();

    private final Activity activity;
    private final String adUnitId;
    private final MoPubNativeNetworkListener networkListener;
    private AdResponse adResponse;
    private String currentTryToShowGameEntry;

    public MoPubNative(Activity activity, String adUnitId, MoPubNativeNetworkListener networkListener) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.networkListener = networkListener;
    }

    public void makeRequest() {
        adResponse = JDAdMasterManager.getAdResponse(adUnitId);
        // A missing response and a non-native format fail alike with INVALID_RESPONSE, and the ad
        // unit stops counting as loaded.
        if (adResponse == null || !"native".equals(adResponse.getFormat())) {
            loadedAdUnits.remove(adUnitId);
            networkListener.onNativeFail(NativeErrorCode.INVALID_RESPONSE);
            return;
        }
        loadedAdUnits.add(adUnitId);
        // Called synchronously, so the listener runs before makeRequest returns.
        networkListener.onNativeLoad(new NativeAd(activity, adResponse));
    }

    /**
     * True after a successful makeRequest for that ad unit from any instance, until a later
     * request for it fails.
     */
    public static boolean isLoaded(String adUnitId) {
        return loadedAdUnits.contains(adUnitId);
    }

    public String getCurrentTryToShowGameEntry() {
        return currentTryToShowGameEntry;
    }

    public void setCurrentTryToShowGameEntry(String gameEntry) {
        currentTryToShowGameEntry = gameEntry;
    }

    public AdResponse getAdResponse() {
        return adResponse;
    }

    public static boolean hasNativeAd(String gameEntry) {
        return JDAdMasterManager.getSuitableToReturn(gameEntry, "native") != null;
    }

    /**
     * @param xPos 0 for the bottom of the screen, any other value for the top
     * @param yPos the margin from that edge, in pixels
     */
    public static void showNativeAdFixed(String gameEntry, int xPos, float yPos) {
        String adUnitId = JDAdMasterManager.getSuitableToReturn(gameEntry, "native");
        if (adUnitId == null) {
            LManager.elog("showNativeAdFixed---nothing loaded for entry:" + gameEntry);
            return;
        }
        JDNativeManager.showTargetAdUnit(gameEntry, adUnitId, xPos, yPos);
    }

    public static void closeNativeAd(String gameEntry) {
        JDNativeManager.closeTargetAdUnit(gameEntry, true);
    }

    public static void setGameNativeListener(BranelinSDKNativeAdListener listener) {
        mGameListener = listener;
    }
}
