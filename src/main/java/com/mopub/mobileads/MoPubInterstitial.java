package com.mopub.mobileads;

import android.app.Activity;

import com.jlog.JDAdMasterManager;
import com.jlog.LManager;

/**
 * An interstitial. The managers' own objects (setInsideObject(true)) each load one ad unit; one a
 * game makes stands for a game entry and is answered from the ad units loaded for that entry,
 * with their events coming through JDInterstitalManager.
 */
public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    /** The game's listener for every interstitial shown for an entry. */
    public static InterstitialAdListener mGameListener;

    public MoPubInterstitialView mInterstitialView;
    InterstitialAdListener mListener;
    private final Activity mActivity;
    /**
     * False unless setInsideObject(true) is called; it picks between the ad unit path and the game
     * entry path in isReady, show and destroy.
     */
    private boolean insideObject;
    private String currentTryToShowGameEntry;

    /**
     * @param adUnitId the ad unit for the managers' objects, the game entry for a game's
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mInterstitialView = new MoPubInterstitialView(adUnitId, new AdViewController(this));
    }

    private String entry() {
        return mInterstitialView.getAdUnitId();
    }

    /**
     * Answers at once: loaded with the ad unit that holds an ad for the entry, or NO_FILL.
     */
    public void load() {
        String adUnitId = JDAdMasterManager.getSuitableToReturn(entry(), "interstitial");
        // Nothing is loaded here; with no listener the looked-up result is simply dropped.
        if (mListener == null) {
            return;
        }
        if (adUnitId != null) {
            // Passes the managers' object cached for that ad unit, not this one.
            mListener.onInterstitialLoaded(JDInterstitalManager.cacheMap.get(adUnitId));
        } else {
            mListener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
        }
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
        // Also registers the listener in JDInterstitalManager under the entry, so events of the ad
        // units shown for it reach this listener.
        JDInterstitalManager.CacheListenerToMap(entry(), listener);
    }

    /**
     * For the managers' own objects, whose id is an ad unit and must not be registered as an
     * entry.
     */
    public void setInterstitialAdListenerButNotCacheToMap(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mInterstitialView.mAdViewController.invalidate();
        // Removes the entry's listener only while it is still this object's, so destroying an
        // older object keeps a newer one's listener for the same entry.
        if (!insideObject && mListener != null && JDInterstitalManager.cacheListenerMap.get(entry()) == mListener) {
            JDInterstitalManager.cacheListenerMap.remove(entry());
        }
        mListener = null;
    }

    public boolean isReady() {
        return insideObject ? mInterstitialView.mAdViewController.isReady() : hasInterstitial(entry());
    }

    public boolean show() {
        if (insideObject) {
            return showInManager();
        }
        String adUnitId = JDAdMasterManager.getSuitableToReturn(entry(), "interstitial");
        // False when nothing is loaded for the entry or the manager declines the chosen unit.
        return adUnitId != null && JDInterstitalManager.showTargetAdunit(entry(), adUnitId);
    }

    public void setInsideObject(boolean insideObject) {
        this.insideObject = insideObject;
    }

    public void loadInManager() {
        mInterstitialView.mAdViewController.loadAd(mActivity, mInterstitialView.getAdUnitId());
    }

    public boolean showInManager() {
        return mInterstitialView.mAdViewController.show();
    }

    public String getCurrentTryToShowGameEntry() {
        return currentTryToShowGameEntry;
    }

    public void setCurrentTryToShowGameEntry(String gameEntry) {
        currentTryToShowGameEntry = gameEntry;
    }

    /**
     * Shows the first loaded ad unit for the entry; with none loaded nothing shows.
     */
    public static void ShowInterstitial(String gameEntry) {
        String adUnitId = JDAdMasterManager.getSuitableToReturn(gameEntry, "interstitial");
        if (adUnitId == null) {
            LManager.elog("ShowInterstitial---nothing loaded for entry:" + gameEntry);
            return;
        }
        JDInterstitalManager.showTargetAdunit(gameEntry, adUnitId);
    }

    public static boolean hasInterstitial(String gameEntry) {
        return JDAdMasterManager.getSuitableToReturn(gameEntry, "interstitial") != null;
    }

    public static void setGameInterstitialListener(InterstitialAdListener listener) {
        mGameListener = listener;
    }
}
