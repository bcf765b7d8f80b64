/*
 * Holds the view built for a native ad and hands it out unchanged through getNativeAdView.
 */
package com.mopub.nativeads;

import android.view.View;

public class BaseNativeAd {
    private final View nativeAdView;

    BaseNativeAd(View nativeAdView) {
        this.nativeAdView = nativeAdView;
    }

    public View getNativeAdView() {
        return nativeAdView;
    }
}
