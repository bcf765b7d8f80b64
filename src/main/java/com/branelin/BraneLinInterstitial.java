/*
 * Wraps one interstitial ad for a single ad unit id and relays its lifecycle callbacks to a
 * BraneLinInterstitialAdListener, giving each event the ad unit id read back from the
 * interstitial's view. A caller constructs it with an Activity, registers a listener with
 * setLister, calls load, checks isReady, then calls show, and finally calls destroy to release the
 * ad. The shared static flag BraneLinSDK.useUpltv gates readiness and showing, so both report
 * false while it is set.
 */
package com.branelin;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * Wraps one MoPubInterstitial for a single entry and forwards its events to a
 * BraneLinInterstitialAdListener, keyed by ad unit id.
 */
public class BraneLinInterstitial {
    public static String TAG = "BraneLinInterstitial";
    private String mEntry;
    private MoPubInterstitial mInterstitial;


    /**
     * Receives every relayed event; while it is null, events are dropped.
     */
    private BraneLinInterstitialAdListener adListener;


    public BraneLinInterstitial(Activity context, String entry) {
        this.mEntry = entry;
        mInterstitial = new MoPubInterstitial(context, entry);

    }
    public void load(){
        if (mInterstitial != null) {
            mInterstitial.load();
        }
    }

    /**
     * Stores the listener and installs an adapter on the interstitial. Events fired before this
     * call are not relayed, so it belongs before load. A later call swaps the stored listener and
     * installs a fresh adapter.
     */
    public void setLister(BraneLinInterstitialAdListener lister) {
        this.adListener  =  lister;
        mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                // Each callback reads the listener field when the event fires and wraps the relay
                // in try/catch. An exception from getAdUnitId or from the listener is therefore
                // swallowed and never propagates back into the ad library.
                try {
                    if (BraneLinInterstitial.this.adListener != null) {
                        BraneLinInterstitial.this.adListener.onInterstitialLoaded(interstitial.mInterstitialView.getAdUnitId());
                    }
                }catch (Exception ex){

                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                try {
                    if (BraneLinInterstitial.this.adListener != null) {
                        // Failures carry the numeric code from getIntCode, with the error code's
                        // toString text as the message.
                        BraneLinInterstitial.this.adListener.onInterstitialFailed(interstitial.mInterstitialView.getAdUnitId(),errorCode.getIntCode(), errorCode.toString() );
                    }
                }catch (Exception ex){

                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                try {
                    if (BraneLinInterstitial.this.adListener != null) {
                        BraneLinInterstitial.this.adListener.onInterstitialShown(interstitial.mInterstitialView.getAdUnitId());
                    }
                }catch (Exception ex){

                }
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                try {
                    if (BraneLinInterstitial.this.adListener != null) {
                        BraneLinInterstitial.this.adListener.onInterstitialClicked(interstitial.mInterstitialView.getAdUnitId());
                    }
                }catch (Exception ex){

                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                try {
                    if (BraneLinInterstitial.this.adListener != null) {
                        BraneLinInterstitial.this.adListener.onInterstitialDismissed(interstitial.mInterstitialView.getAdUnitId());
                    }
                }catch (Exception ex){

                }
            }
        });
    }

    public void destroy(){
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
    }

    /**
     * Always false while BraneLinSDK.useUpltv is set, whatever the underlying interstitial's
     * state.
     */
    public boolean isReady(){
        if(BraneLinSDK.useUpltv){
            return false;
        }else{
            if (mInterstitial != null) {
                return mInterstitial.isReady();
            }
            return false;
        }
    }

    /**
     * Like isReady, this returns false without touching the ad while useUpltv is set. Otherwise it
     * returns whatever the interstitial's show reports.
     */
    public boolean show(){
        if(BraneLinSDK.useUpltv){
            return false;
        }else{
            if (mInterstitial != null) {
                return mInterstitial.show();
            }
            return false;
        }
    }

    public void showDebugView(Activity ac){

    }



    /**
     * Callback contract for users of this wrapper; every method receives the ad unit id of the
     * interstitial that raised the event.
     */
    public interface BraneLinInterstitialAdListener {
        void onInterstitialLoaded(String adunit);
        void onInterstitialFailed(String adunit ,int errorCode, String errorMsg);
        void onInterstitialShown(String adunit);
        void onInterstitialClicked(String adunit);
        void onInterstitialDismissed(String adunit);
    }
}
