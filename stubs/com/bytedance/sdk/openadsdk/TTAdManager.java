/*
 * STAND-IN for the TT ad SDK (com.bytedance.sdk.openadsdk), an ad service that can't be had here.
 * Only the members the adapters call. Loading with a code id answers the load listener; showing
 * plays the ad through to its end (show, complete, reward, close); loading before an init with an
 * app id answers onError.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Answers loads and shows through posts to the main looper, so nothing happens until that looper
 * runs. The Activity and Context passed in are ignored and no video screen opens, whereas the real
 * SDK opens its own player screen and calls these listeners as the user watches.
 */
public class TTAdManager {
    private static final Handler main = new Handler(Looper.getMainLooper());

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
                main.post(() -> {
                    String error = check(adSlot);
                    if (error != null) {
                        listener.onError(40000, error);
                        return;
                    }
                    listener.onFullScreenVideoAdLoad(new FullScreenAd());
                    listener.onFullScreenVideoCached();
                });
            }

            @Override
            public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
                main.post(() -> {
                    String error = check(adSlot);
                    if (error != null) {
                        listener.onError(40000, error);
                        return;
                    }
                    listener.onRewardVideoAdLoad(new RewardAd(adSlot.rewardName));
                    listener.onRewardVideoCached();
                });
            }
        };
    }

    private static String check(AdSlot adSlot) {
        if (TTAdSdk.appId == null || TTAdSdk.appId.isEmpty()) {
            return "sdk not initialised with an app id";
        }
        if (adSlot.codeId == null || adSlot.codeId.isEmpty()) {
            return "no code id";
        }
        Log.i("TTAdSdk", "loaded codeId:" + adSlot.codeId);
        return null;
    }

    private static class FullScreenAd implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            main.post(() -> {
                listener.onAdShow();
                listener.onVideoComplete();
                listener.onAdClose();
            });
        }
    }

    private static class RewardAd implements TTRewardVideoAd {
        private final String rewardName;
        private RewardAdInteractionListener listener;

        RewardAd(String rewardName) {
            this.rewardName = rewardName;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            main.post(() -> {
                listener.onAdShow();
                listener.onVideoComplete();
                listener.onRewardVerify(true, 1, rewardName);
                listener.onAdClose();
            });
        }
    }
}
