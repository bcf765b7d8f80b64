package com.lansania.mobileads;

/**
 * The ad unit an interstitial stands for and the controller that loads and shows it.
 */
public class LansaNiaInterstitialView {
    private final String mAdUnitId;
    AdViewController mAdViewController;

    LansaNiaInterstitialView(String adUnitId, AdViewController adViewController) {
        mAdUnitId = adUnitId;
        mAdViewController = adViewController;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }
}
