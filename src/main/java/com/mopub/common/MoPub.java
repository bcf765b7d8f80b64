/*
 * getAbSettingFromServer sends the game id, puid and cached settings version to the ad server on a
 * background thread. A task posted to the main thread then passes the answer to JDAdMasterManager.
 * applySettings then starts each listed network, begins loading every ad unit with the current
 * activity, and publishes the online params. Start and resume set currentActivity. Every lifecycle
 * call is forwarded to each registered LifecycleListener.
 */
package com.mopub.common;

import android.app.Activity;
import android.content.Context;

import com.base.network.HttpUtil;
import com.base.util.ThreadUtil;
import com.jlog.JDAdMasterManager;
import com.jlog.LManager;
import com.mopub.mobileads.JDInterstitalManager;
import com.mopub.mobileads.JDRewardManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.JDNativeManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The ad side's start: fetches the ad settings for a game, sets up each ad network they name and
 * has the managers load every ad unit. It also keeps the game's current activity, which the ads
 * load and show in.
 */
public class MoPub {

    public interface AdsEventInterface {
        void onEvent(String ad_event, Map ad_params);
    }

    public interface InGameOnlineParamsListener {
        void onInGameOnlineParams(Map<String, String> params);
    }

    /**
     * Weak, so the static does not keep a finished activity alive; get() can return null once the
     * activity is collected, which applySettings checks.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * The last params published; null until settings are first applied.
     */
    private static Map<String, String> onlineParams;
    private static InGameOnlineParamsListener onlineParamsListener;
    /**
     * Copy-on-write, so lifecycle dispatch iterates a snapshot and a listener may register during
     * dispatch. Being a set, it holds an equal listener only once.
     */
    private static final Set<LifecycleListener> lifecycleListeners = new CopyOnWriteArraySet<>();

    /**
     * Asks the ad server in the background; the answer is applied on the main thread. A context
     * that is an Activity becomes the current activity.
     */
    public static void getAbSettingFromServer(final String cpidAndGame, final String puid, final Context context) {
        if (context instanceof Activity) {
            currentActivity = new WeakReference<>((Activity) context);
        }
        // Each value is URL-encoded, and a null becomes empty. Sending ver lets the server answer
        // unchanged, in which case updateAdSettings returns the cached settings.
        final String url = JDAdMasterManager.DEFAULT_SERVER_STRING + "/adsetting?app=" + encode(cpidAndGame)
                + "&puid=" + encode(puid) + "&ver=" + encode(JDAdMasterManager.adsModelVer);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failed request, bad JSON or any other exception is logged and dropped;
                    // this method does not retry or tell any listener.
                    final JSONObject answer = new JSONObject(HttpUtil.request(url, null));
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The answer is merged inside the posted task, so merging and applying
                            // the settings happen together in that one task.
                            applySettings(JDAdMasterManager.updateAdSettings(answer), context);
                        }
                    });
                } catch (Exception e) {
                    LManager.elog("MoPub---ad settings not fetched:" + e);
                }
            }
        });
    }

    private static void applySettings(JSONObject settings, Context context) {
        LManager.ilog("MoPub---ad settings ver:" + JDAdMasterManager.adsModelVer);
        JSONArray networks = settings.optJSONArray("networks");
        for (int i = 0; networks != null && i < networks.length(); i++) {
            JSONObject network = networks.optJSONObject(i);
            try {
                // Each network is built by reflection through its class's no-arg constructor. A
                // missing class, a wrong type, a null entry or a throwing init is logged and
                // skipped, so one bad entry does not stop the others.
                BaseAdapterConfiguration configuration = (BaseAdapterConfiguration) Class.forName(network.optString("class")).newInstance();
                configuration.initializeNetwork(context, AdResponse.toMap(network.optJSONObject("config")), new OnNetworkInitializationFinishedListener() {
                    @Override
                    public void onNetworkInitializationFinished(Class<? extends BaseAdapterConfiguration> configurationClass, MoPubErrorCode errorCode) {
                        LManager.ilog("MoPub---network initialised:" + configurationClass.getSimpleName() + "--" + errorCode);
                    }
                });
            } catch (Exception e) {
                LManager.elog("MoPub---network not initialised:" + network + "--" + e);
            }
        }

        // Called before the load loop, so it runs ahead of any rewarded load below.
        JDRewardManager.setLoadVideoListener();
        Activity activity = getCurrentActivity();
        for (AdResponse adUnit : JDAdMasterManager.getAdUnits()) {
            // With no activity, no ad unit of any format loads, yet the params below are still
            // published.
            if (activity == null) {
                LManager.elog("MoPub---no activity, ad units not loaded");
                break;
            }
            // Banners and unknown formats are not loaded here.
            switch (adUnit.getFormat()) {
                case "interstitial":
                    JDInterstitalManager.LoadInterstitial(adUnit.getAdUnitId(), activity);
                    break;
                case "reward":
                    JDRewardManager.ManagerLoadRewardedVideo(adUnit.getAdUnitId());
                    break;
                case "native":
                    JDNativeManager.LoadNative(adUnit.getAdUnitId(), activity);
                    break;
                default:
                    break;
            }
        }

        // Replaced on every apply; an absent params object gives an empty map, which still reaches
        // the listener.
        onlineParams = AdResponse.toMap(settings.optJSONObject("params"));
        if (onlineParamsListener != null) {
            onlineParamsListener.onInGameOnlineParams(onlineParams);
        }
    }

    private static String encode(String value) {
        try {
            // An encoding failure yields an empty value rather than aborting the request.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static void addLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    /**
     * Answers at once when the params are already known, and again after each settings fetch.
     */
    public static void setInGameOnlineParamsListener(InGameOnlineParamsListener listener) {
        // A later call replaces the earlier listener, and null stops delivery.
        onlineParamsListener = listener;
        if (listener != null && onlineParams != null) {
            listener.onInGameOnlineParams(onlineParams);
        }
    }

    public static void onStart(Activity activity) {
        // Only start and resume change the current activity; pause, stop and destroy leave it
        // pointing at that activity until another one starts or resumes.
        currentActivity = new WeakReference<>(activity);
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onStart(activity);
        }
    }

    public static void onResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onPause(activity);
        }
    }

    public static void onStop(Activity activity) {
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onStop(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onDestroy(activity);
        }
    }
}
