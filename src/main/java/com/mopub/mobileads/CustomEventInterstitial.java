/*
 * Adapter contract for interstitials: AdViewController makes a subclass by reflection, calls
 * loadInterstitial with itself as the listener, calls showInterstitial once the ad has loaded and
 * calls onInvalidate before dropping the adapter, which reports back through
 * CustomEventInterstitialListener.
 */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * An ad network's interstitial adapter, named in the ad settings and made by AdViewController.
 */
public abstract class CustomEventInterstitial {

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();
    }

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                             Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
