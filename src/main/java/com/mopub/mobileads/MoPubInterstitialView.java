package com.mopub.mobileads;

/**
 * The ad unit an interstitial stands for and the controller that loads and shows it.
 */
public class MoPubInterstitialView {
    private final String mAdUnitId;
    /**
     * Package-private so MoPubInterstitial reaches the controller directly to load, show, check
     * and invalidate.
     */
    AdViewController mAdViewController;

    MoPubInterstitialView(String adUnitId, AdViewController adViewController) {
        mAdUnitId = adUnitId;
        mAdViewController = adViewController;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }
}
