/*
 * STAND-IN for the TT ad SDK (com.bytedance.sdk.openadsdk), an ad service that can't be had here.
 * Only the members the adapters call. Loading with a code id answers the load listener; showing
 * plays the ad through to its end (show, complete, reward, close); loading before an init with an
 * app id answers onError.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
    interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener);

    void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener);
}
