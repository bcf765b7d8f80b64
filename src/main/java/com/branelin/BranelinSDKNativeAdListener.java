package com.branelin;

/**
 * The game's native ad listener; each call names the game entry the ad was shown for.
 */
public interface BranelinSDKNativeAdListener {
    void onNativeAdDidShown(String gameEntry);

    void onNativeAdClicked(String gameEntry);

    void onNativeAdDismissed(String gameEntry);
}
