/*
 * Drives one interstitial ad unit: loadAd looks up the ad unit's settings, makes the adapter class
 * they name by reflection and starts its load with this controller as the listener. The adapter's
 * callbacks set or clear the ready flag, log to LManager and are passed on to the owning
 * MoPubInterstitial's listener. show() uses up the ready flag before asking the adapter to show,
 * and a dismiss calls the owner's loadInManager, so each dismissed ad is followed by a fresh load.
 */
package com.mopub.mobileads;

import android.app.Activity;

import com.jlog.JDAdMasterManager;
import com.jlog.LManager;
import com.mopub.common.AdResponse;

import java.util.HashMap;

/**
 * Loads one interstitial ad unit through the adapter its settings name, and hands the adapter's
 * events to the MoPubInterstitial that owns it. After a dismiss the ad unit loads again.
 */
public class AdViewController implements CustomEventInterstitial.CustomEventInterstitialListener {
    AdResponse mAdResponse;
    private final MoPubInterstitial interstitial;
    private CustomEventInterstitial customEvent;
    private boolean ready;

    AdViewController(MoPubInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    void loadAd(Activity activity, String adUnitId) {
        // Tells any earlier adapter to invalidate and clears ready before a new adapter replaces
        // it.
        invalidate();
        mAdResponse = JDAdMasterManager.getAdResponse(adUnitId);
        if (mAdResponse == null) {
            onInterstitialFailed(MoPubErrorCode.NO_FILL);
            return;
        }
        try {
            // The named class needs a public no-argument constructor and must extend
            // CustomEventInterstitial; a missing class, a failed construction, a wrong type or an
            // exception from loadInterstitial all reach the catch and report INTERNAL_ERROR.
            customEvent = (CustomEventInterstitial) Class.forName(mAdResponse.getCustomEventClassName()).newInstance();
            customEvent.loadInterstitial(activity, this, new HashMap<String, Object>(), mAdResponse.getServerExtras());
        } catch (Exception e) {
            LManager.elog("AdViewController---" + adUnitId + " not loaded:" + e);
            onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    boolean isReady() {
        return ready;
    }

    boolean show() {
        if (!ready) {
            return false;
        }
        // Cleared before showing, so one load gives at most one show; a second call returns false
        // until onInterstitialLoaded runs again.
        ready = false;
        customEvent.showInterstitial();
        return true;
    }

    void invalidate() {
        if (customEvent != null) {
            customEvent.onInvalidate();
            customEvent = null;
        }
        ready = false;
    }

    /**
     * The ad unit of the owner's view, used to tag every log call below.
     */
    private String adUnitId() {
        return interstitial.mInterstitialView.getAdUnitId();
    }

    @Override
    public void onInterstitialLoaded() {
        ready = true;
        LManager.MopubSuccLoadAd("interstitial", adUnitId(), mAdResponse);
        if (interstitial.mListener != null) {
            interstitial.mListener.onInterstitialLoaded(interstitial);
        }
    }

    @Override
    public void onInterstitialFailed(MoPubErrorCode errorCode) {
        ready = false;
        LManager.MopubFailLoadAd("interstitial", adUnitId(), errorCode, 1);
        if (interstitial.mListener != null) {
            interstitial.mListener.onInterstitialFailed(interstitial, errorCode);
        }
    }

    @Override
    public void onInterstitialShown() {
        LManager.MopubStartPlayAd("interstitial", adUnitId(), interstitial.getCurrentTryToShowGameEntry(), mAdResponse);
        if (interstitial.mListener != null) {
            interstitial.mListener.onInterstitialShown(interstitial);
        }
    }

    @Override
    public void onInterstitialClicked() {
        if (interstitial.mListener != null) {
            interstitial.mListener.onInterstitialClicked(interstitial);
        }
    }

    @Override
    public void onInterstitialDismissed() {
        LManager.closePlayAd("interstitial", adUnitId(), interstitial.getCurrentTryToShowGameEntry(), mAdResponse);
        if (interstitial.mListener != null) {
            interstitial.mListener.onInterstitialDismissed(interstitial);
        }
        interstitial.loadInManager();
    }
}
