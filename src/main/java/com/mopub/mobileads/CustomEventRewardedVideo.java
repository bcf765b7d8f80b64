package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

/**
 * An ad network's rewarded video adapter, made by MoPubRewardedVideoManager. It reports its
 * events through the manager's static calls, under its class and getAdNetworkId().
 */
public abstract class CustomEventRewardedVideo {
    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();

    /**
     * @return true when the network is ready to load
     */
    protected abstract boolean checkAndInitializeSdk(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception;

    /**
     * Declared to throw, so an implementation may let a network's exception escape instead of
     * reporting the failure itself.
     */
    protected abstract void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception;

    /**
     * @return the network's listener for the activity's events, or null
     */
    protected abstract LifecycleListener getLifecycleListener();

    /**
     * Together with the adapter's class, this is the name under which the adapter reports events
     * to the manager.
     */
    protected abstract String getAdNetworkId();

    protected abstract void onInvalidate();
}
