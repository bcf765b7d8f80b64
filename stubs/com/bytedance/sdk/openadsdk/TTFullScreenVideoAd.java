/*
 * STAND-IN for the TT ad SDK (com.bytedance.sdk.openadsdk), an ad service that can't be had here.
 * Only the members the adapters call. Loading with a code id answers the load listener; showing
 * plays the ad through to its end (show, complete, reward, close); loading before an init with an
 * app id answers onError.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {
    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);
}
