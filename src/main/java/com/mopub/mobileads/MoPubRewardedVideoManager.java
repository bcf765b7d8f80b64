/*
 * Keeps static registries for rewarded ads: one adapter per ad unit, the ad units that each
 * adapter class and network id stand for, and which ad units have reported a load. loadVideo makes
 * or reuses the ad unit's adapter, starts initialization or a load and records the class#networkId
 * key. Adapters then call the static onRewardedVideo methods, which resolve that key back to ad
 * unit ids and notify videoListener. showVideo uses up the loaded mark, and a close invalidates
 * the adapter and loads the same ad unit again.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.location.Location;

import com.jlog.JDAdMasterManager;
import com.jlog.LManager;
import com.mopub.common.AdResponse;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.MediationSettings;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads and shows rewarded ad units through the adapters their settings name. An adapter reports
 * under its class and its own network id; this maps that back to the ad unit ids and tells the
 * listener. A closed video's ad unit loads again.
 */
public class MoPubRewardedVideoManager {

    /**
     * Request options; of its fields, only customerId reaches the adapter, as the "customerId"
     * local extra.
     */
    public static class RequestParameters {
        final String keywords;
        final String userDataKeywords;
        final Location location;
        final String customerId;

        public RequestParameters(String keywords, String userDataKeywords, Location location, String customerId) {
            this.keywords = keywords;
            this.userDataKeywords = userDataKeywords;
            this.location = location;
            this.customerId = customerId;
        }
    }

    private static MoPubRewardedVideoListener videoListener;
    /**
     * Maps an ad unit id to its adapter; once made, an adapter is reused by every later load of
     * that ad unit.
     */
    private static final Map<String, CustomEventRewardedVideo> adapters = new HashMap<>();
    /**
     * The key is the adapter class name, "#" and its getAdNetworkId(), for example
     * "FooAdapter#p1"; the value holds the ad units sharing that key, so one adapter event may
     * reach several of them.
     */
    private static final Map<String, Set<String>> adUnitsByNetworkId = new HashMap<>();
    /**
     * Ad units whose adapter reported a load and that have not been shown or reloaded since.
     */
    private static final Set<String> loaded = new HashSet<>();
    /** The ad unit whose adapter is loading now, for the adapter's answers before it has an id. */
    private static String loadingAdUnitId;

    public static void setVideoListener(MoPubRewardedVideoListener listener) {
        videoListener = listener;
    }

    public static void loadVideo(String adUnitId, RequestParameters requestParameters, MediationSettings... mediationSettings) {
        AdResponse adResponse = JDAdMasterManager.getAdResponse(adUnitId);
        Activity activity = MoPub.getCurrentActivity();
        // Cleared first so hasVideo stays false during the new load, even when that load fails.
        loaded.remove(adUnitId);
        if (adResponse == null || activity == null) {
            LManager.elog("MoPubRewardedVideoManager---" + adUnitId + " can't load, settings or activity missing");
            loadFailed(adUnitId, MoPubErrorCode.INTERNAL_ERROR);
            return;
        }
        // Set during the calls below so that an adapter answering before its ad unit is registered
        // under a key still reaches this ad unit through adUnitIds; the finally block clears it.
        loadingAdUnitId = adUnitId;
        try {
            CustomEventRewardedVideo adapter = adapters.get(adUnitId);
            if (adapter == null) {
                adapter = (CustomEventRewardedVideo) Class.forName(adResponse.getCustomEventClassName()).newInstance();
                adapters.put(adUnitId, adapter);
                // Registered once, when the adapter is made, so repeated loads add no duplicate
                // listener.
                if (adapter.getLifecycleListener() != null) {
                    MoPub.addLifecycleListener(adapter.getLifecycleListener());
                }
            }
            Map<String, Object> localExtras = new HashMap<>();
            if (requestParameters != null) {
                localExtras.put("customerId", requestParameters.customerId);
            }
            // When this returns false, no load is started here, but the adapter is still mapped
            // below.
            if (adapter.checkAndInitializeSdk(activity, localExtras, adResponse.getServerExtras())) {
                adapter.loadWithSdkInitialized(activity, localExtras, adResponse.getServerExtras());
            }
            // The ad unit is first removed from every key, so if the adapter's network id changed
            // between loads it belongs only to its current key.
            for (Set<String> ids : adUnitsByNetworkId.values()) {
                ids.remove(adUnitId);
            }
            String key = adapter.getClass().getName() + "#" + adapter.getAdNetworkId();
            if (!adUnitsByNetworkId.containsKey(key)) {
                adUnitsByNetworkId.put(key, new HashSet<String>());
            }
            adUnitsByNetworkId.get(key).add(adUnitId);
        } catch (Exception e) {
            LManager.elog("MoPubRewardedVideoManager---" + adUnitId + " not loaded:" + e);
            loadFailed(adUnitId, MoPubErrorCode.INTERNAL_ERROR);
        } finally {
            loadingAdUnitId = null;
        }
    }

    public static boolean hasVideo(String adUnitId) {
        CustomEventRewardedVideo adapter = adapters.get(adUnitId);
        // Needs both a reported load and the adapter's own check; after a show this stays false
        // until the next load reports.
        return loaded.contains(adUnitId) && adapter != null && adapter.hasVideoAvailable();
    }

    public static void showVideo(String adUnitId) {
        if (!hasVideo(adUnitId)) {
            LManager.elog("MoPubRewardedVideoManager---" + adUnitId + " has no video to show");
            return;
        }
        // The mark is cleared before showing, so a second call logs and returns without showing.
        loaded.remove(adUnitId);
        adapters.get(adUnitId).showVideo();
    }

    private static Set<String> adUnitIds(Class<?> adapterClass, String networkId) {
        // With no ad units under the key, events during loadVideo go to the loading ad unit;
        // outside a load an unknown key gives an empty set and the event is dropped. The copy lets
        // callers such as onRewardedVideoClosed reload, which edits the stored set, while they
        // iterate.
        Set<String> ids = adUnitsByNetworkId.get(adapterClass.getName() + "#" + networkId);
        if ((ids == null || ids.isEmpty()) && loadingAdUnitId != null) {
            return Collections.singleton(loadingAdUnitId);
        }
        return ids == null ? Collections.<String>emptySet() : new HashSet<>(ids);
    }

    private static void loadFailed(String adUnitId, MoPubErrorCode errorCode) {
        loaded.remove(adUnitId);
        LManager.MopubFailLoadAd("reward", adUnitId, errorCode, 1);
        if (videoListener != null) {
            videoListener.onRewardedVideoLoadFailure(adUnitId, errorCode);
        }
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> adapterClass, String networkId) {
        for (String adUnitId : adUnitIds(adapterClass, networkId)) {
            loaded.add(adUnitId);
            LManager.MopubSuccLoadAd("reward", adUnitId, JDAdMasterManager.getAdResponse(adUnitId));
            if (videoListener != null) {
                videoListener.onRewardedVideoLoadSuccess(adUnitId);
            }
        }
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> adapterClass, String networkId, MoPubErrorCode errorCode) {
        for (String adUnitId : adUnitIds(adapterClass, networkId)) {
            loadFailed(adUnitId, errorCode);
        }
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> adapterClass, String networkId) {
        for (String adUnitId : adUnitIds(adapterClass, networkId)) {
            LManager.MopubStartPlayAd("reward", adUnitId, JDAdMasterManager.getEntryFromTemReferenceMap(adUnitId),
                    JDAdMasterManager.getAdResponse(adUnitId));
            if (videoListener != null) {
                videoListener.onRewardedVideoStarted(adUnitId);
            }
        }
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> adapterClass, String networkId) {
        for (String adUnitId : adUnitIds(adapterClass, networkId)) {
            if (videoListener != null) {
                videoListener.onRewardedVideoClicked(adUnitId);
            }
        }
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> adapterClass, String networkId) {
        // Each closed ad unit notifies the listener, then its adapter is invalidated and the ad
        // unit is reloaded with null parameters, so the reload sends no customerId extra.
        for (String adUnitId : adUnitIds(adapterClass, networkId)) {
            LManager.closePlayAd("reward", adUnitId, JDAdMasterManager.getEntryFromTemReferenceMap(adUnitId),
                    JDAdMasterManager.getAdResponse(adUnitId));
            if (videoListener != null) {
                videoListener.onRewardedVideoClosed(adUnitId);
            }
            adapters.get(adUnitId).onInvalidate();
            loadVideo(adUnitId, null);
        }
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> adapterClass, String networkId, MoPubReward reward) {
        // Unlike the other events, this one calls the listener once with the whole set, and not at
        // all when no ad unit matches.
        Set<String> adUnitIds = adUnitIds(adapterClass, networkId);
        if (videoListener != null && !adUnitIds.isEmpty()) {
            videoListener.onRewardedVideoCompleted(adUnitIds, reward);
        }
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> adapterClass, String networkId, MoPubErrorCode errorCode) {
        for (String adUnitId : adUnitIds(adapterClass, networkId)) {
            if (videoListener != null) {
                videoListener.onRewardedVideoPlaybackError(adUnitId, errorCode);
            }
        }
    }
}
