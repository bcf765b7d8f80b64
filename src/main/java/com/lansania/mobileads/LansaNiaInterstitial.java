package com.lansania.mobileads;

import android.app.Activity;

import com.jlog.JDAdMasterManager;
import com.jlog.LManager;

/**
 * An interstitial. The managers' own objects (setInsideObject(true)) each load one ad unit; one a
 * game makes stands for a game entry and is answered from the ad units loaded for that entry,
 * with their events coming through JDInterstitalManager.
 */
public class LansaNiaInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(LansaNiaInterstitial interstitial);

        void onInterstitialFailed(LansaNiaInterstitial interstitial, LansaNiaErrorCode errorCode);

        void onInterstitialShown(LansaNiaInterstitial interstitial);

        void onInterstitialClicked(LansaNiaInterstitial interstitial);

        void onInterstitialDismissed(LansaNiaInterstitial interstitial);
    }

    /** The game's listener for every interstitial shown for an entry. */
    public static InterstitialAdListener mGameListener;

    public LansaNiaInterstitialView mInterstitialView;
    InterstitialAdListener mListener;
    private final Activity mActivity;
    private boolean insideObject;
    private String currentTryToShowGameEntry;

    /**
     * @param adUnitId the ad unit for the managers' objects, the game entry for a game's
     */
    public LansaNiaInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mInterstitialView = new LansaNiaInterstitialView(adUnitId, new AdViewController(this));
    }

    private String entry() {
        return mInterstitialView.getAdUnitId();
    }

    /**
     * Answers at once: loaded with the ad unit that holds an ad for the entry, or NO_FILL.
     */
    public void load() {
        String adUnitId = JDAdMasterManager.getSuitableToReturn(entry(), "interstitial");
        if (mListener == null) {
            return;
        }
        if (adUnitId != null) {
            mListener.onInterstitialLoaded(JDInterstitalManager.cacheMap.get(adUnitId));
        } else {
            mListener.onInterstitialFailed(this, LansaNiaErrorCode.NO_FILL);
        }
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
        JDInterstitalManager.CacheListenerToMap(entry(), listener);
    }

    public void setInterstitialAdListenerButNotCacheToMap(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mInterstitialView.mAdViewController.invalidate();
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
