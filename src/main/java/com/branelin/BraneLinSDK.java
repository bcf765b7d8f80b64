/*
 * Static entry point a game calls to set up ad logging and to load, check and show rewarded,
 * interstitial, native and banner ads, passing each call on to the MoPub-named classes and to
 * LManager or JDAdMasterManager settings. Setup runs initSDK, then initAdsLog, which sets network
 * headers and the JMData logger and hands over to initAds, which routes ad events into JMData and
 * requests A/B settings. Show calls first record the caller's Activity and ViewGroup in two shared
 * maps keyed by entry and format, which getShowEntryActivity and getShowEntryViewGroup read back,
 * then run the show on the main thread. When useUpltv is true, the rewarded and interstitial
 * checks report false, and their shows and the lifecycle forwards do nothing.
 */
package com.branelin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.base.device.FingerInfo;
import com.base.id.Puid;
import com.base.log.JMData;
import com.base.log.config.JMConfiguration;
import com.base.network.HeaderManager;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.JDBannerManager;
import com.mopub.nativeads.MoPubNative;
import com.jlog.JDAdMasterManager;
import com.jlog.LManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BraneLinSDK {
    /**
     * Captured once at class load; isOnMainThread compares the current thread against it to decide
     * whether a runnable can run inline.
     */
    private static Thread    mainThread  = Looper.getMainLooper().getThread();
    /**
     * Handler bound to the main looper, so runnables posted here run on the UI thread in the order
     * they were posted.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * When true, hasInterstitial and showInterstitialAd write extra info logs.
     */
    public static boolean db = false;

    public static boolean isOnMainThread() {
        return mainThread == Thread.currentThread();
    }

    /**
     * Runs the task synchronously when already on the main thread, so it finishes before this
     * method returns; from any other thread it is only queued and runs later.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isOnMainThread()) {
            runnable.run();
        } else
            mainHandler.post(runnable);
    }

    /**
     * Always posts, even from the main thread, so the task never runs inline and waits at least
     * the given milliseconds.
     */
    public static void runOnMainThread(Runnable runnable, long time) {

        mainHandler.postDelayed(runnable, time);
    }

    public static boolean hasTagResult = false;
    /**
     * Read inside the show runnables and at the start of the rewarded, interstitial and lifecycle
     * methods, which return early or report false while it is true.
     */
    public static boolean useUpltv = false;
    /**
     * Read from LManager once at class initialization and only used in log lines.
     */
    public static String InterFaceSDKVersion = LManager.SdkVersion;


    /**
     * Stores the Activity under the entry_format key through a WeakReference, so the map does not
     * keep a finished Activity alive. A null Activity still writes the key, with a null value,
     * which replaces any earlier Activity stored for it.
     */
    public static void addShowEntryActivity(String gemeEntry, String format, Activity mActivity) {
        if (mActivity == null) {
            Log.e("LManager", "addShowEntryActivity---mActivity is null ");
            if (mapAdsActivityContainer != null)
                mapAdsActivityContainer.put(getAdMapKeyString(gemeEntry, format), null);
            return;
        } else {
            Log.e("LManager", "addShowEntryActivity---mActivity: " + mActivity.getLocalClassName());
        }
        WeakReference<Activity> mActivityWeakReference = new WeakReference<>(mActivity);

        if (mapAdsActivityContainer != null) {
            mapAdsActivityContainer.put(getAdMapKeyString(gemeEntry, format), mActivityWeakReference);
        }
    }

    /**
     * Returns null when the key is absent or the Activity has been collected. A key stored with a
     * null value makes the chained get() call throw, and the catch turns that into null as well.
     */
    public static Activity getShowEntryActivity(String gameEntry, String format) {
        try {
            String key = getAdMapKeyString(gameEntry, format);
            if (mapAdsActivityContainer != null && mapAdsActivityContainer.size() != 0 && mapAdsActivityContainer.containsKey(key))
                return mapAdsActivityContainer.get(key).get();
            else
                return null;
        } catch (Exception e) {
            Log.e("LManager", "getShowEntryActivity--error");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same scheme as addShowEntryActivity for the container view: a weak reference under the
     * entry_format key, and a null view overwrites the key with a null value.
     */
    public static void addShowEntryViewGroup(String gemeEntry, String format, ViewGroup mViewGroup) {
        if (mViewGroup == null) {
            Log.e("LManager", "addShowEntryViewGroup---mViewGroup is null ");
            if (mapAdsViewGroupContainer != null)
                mapAdsViewGroupContainer.put(getAdMapKeyString(gemeEntry, format), null);
            return;
        }
        WeakReference<ViewGroup> mViewGroupWeakReference = new WeakReference<>(mViewGroup);
        if (mapAdsViewGroupContainer != null) {
            mapAdsViewGroupContainer.put(getAdMapKeyString(gemeEntry, format), mViewGroupWeakReference);
        }
    }

    /**
     * Mirrors getShowEntryActivity: an absent key, a null stored value or a collected view all
     * yield null, the null stored value by way of the swallowed exception.
     */
    public static ViewGroup getShowEntryViewGroup(String gameEntry, String format) {
        try {
            String key = getAdMapKeyString(gameEntry, format);
            if (mapAdsViewGroupContainer != null && mapAdsViewGroupContainer.size() != 0 && mapAdsViewGroupContainer.containsKey(key))
                return mapAdsViewGroupContainer.get(key).get();
            else
                return null;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds the shared key for both maps; for example entry "level_end" with format "reward"
     * gives "level_end_reward". A null argument becomes the text "null" through string
     * concatenation. The formats used in this class are "reward", "interstitial" and "banner".
     */
    public static String getAdMapKeyString(String gameEntry, String format) {
        String key = gameEntry + "_" + format;
        Log.i("LManager", "getAdMapKeyString:" + key);
        return key;
    }

    public static boolean isHaiwai = true;//定义是否是海外市场

    /**
     * Held statically so the adapter installed by setRewardedVideoListener reads it at callback
     * time; each set call replaces it.
     */
    private static BraneLinRewardedVideoListener mBraneLinRewardedVideoListener = null;
    /**
     * Same role for interstitials, read by the adapter installed in setInterstitialListener.
     */
    private static BraneLinInterstitial.BraneLinInterstitialAdListener mBraneLinInterstitialAdListener = null;
    public static HashMap<String, MoPubInterstitial> mapInterstitial = new HashMap<>();

    /**
     * Shared by the add and get methods above; values are weak references, or null after an add
     * with a null Activity or view.
     */
    public static HashMap<String, WeakReference<Activity>> mapAdsActivityContainer = new HashMap<>();
    public static HashMap<String, WeakReference<ViewGroup>> mapAdsViewGroupContainer = new HashMap<>();
    public static OnGetAbTagListener mOnGetAbTagListener = null;

    //A:branelin  B:upltv
    public static String getABMedia(String mAbTag) {
        // Null and empty tags both give "isNull"; any tag other than A or B is returned unchanged,
        // for example "C" gives "C".
        if (mAbTag == null || mAbTag.length() == 0) {
            return "isNull";
        }
        if (mAbTag.equals("A")) {
            return "branelin";
        } else if (mAbTag.equals("B")) {
            return "upltv";
        }
        return mAbTag;
    }

    public static String upltvShowingEntry = "";

    public static String getUPltvGameEntry() {
        // Returns the literal "unkonw" when the entry is null or empty, otherwise the stored
        // entry.
        if (upltvShowingEntry == null || upltvShowingEntry.length() == 0) {
            return "unkonw";
        } else {
            return upltvShowingEntry;
        }

    }

    /**
     * Variant that derives the id itself: Puid.getPuid feeds the logging setup, and the extra A/B
     * request here uses LManager.getPuid instead. Since initAdsLog already reaches
     * MoPub.getAbSettingFromServer through initAds, this path requests A/B settings twice.
     */
    public static void initSDK(final Context mContext, final String cpid, final String gameid) {
        final String puid = Puid.getPuid(mContext);
        Log.e("LManager", "puid from com.jdtech.jmdata.id.Puid.getPuid:" + puid);
        initAdsLog(mContext, cpid, gameid, puid);
        Log.i("BraneLinSDK", "initSDK without puid--InterFaceSDKVersion:" + InterFaceSDKVersion);
        final String key = LManager.getPuid(mContext);
        MoPub.getAbSettingFromServer(cpid + "_" + gameid, key, mContext);

    }

    /**
     * Variant for a caller-supplied id, which is injected into LManager before logging starts; as
     * with the other overload, A/B settings are requested once inside initAds and once more here.
     */
    public static void initSDK(final Context mContext, final String cpid, final String gameid, final String puid) {
        LManager.injectPuid(puid);
        Log.i("LManager", "initSDK with puid:" + puid + "--InterFaceSDKVersion:" + InterFaceSDKVersion);

        initAdsLog(mContext, cpid, gameid, puid);
        MoPub.getAbSettingFromServer(cpid + "_" + gameid, puid, mContext);
    }

    /********
     * 初始化log
     *
     * @param mContext
     * @param cpid
     * @param gameid
     * @param puid
     */

    public static void initAdsLog(Context mContext, String cpid, String gameid, String puid) {
        Log.i("LManager", "JinitAdsLog--cpid:" + cpid + "---gameid:" + gameid);

        // HeaderManager is scoped to cpid_gameid, the same string later handed to initAds as
        // mCpidAndPackage.
        HeaderManager.getInstance().init(mContext, cpid + "_" + gameid);
        // 获取版本号
        String version = Integer.toString(1);
        // The version header is the constant "1" here, unlike the "1.6.5" sent by
        // BranelinAnalysisSDK.
        HeaderManager.getInstance().putHeader("sdk_version", version);
        HeaderManager.getInstance().putHeader("cp_content_version", "1");
        HeaderManager.getInstance().putHeader("device-id", puid);
        // The idfa header is added only from this callback, and only when the fingerprint is
        // non-null and the idfa is neither null nor the text "NULL".
        FingerInfo.getFinger(mContext).complete(mContext, new FingerInfo.CompleteListener() {
            @Override
            public void onFinish(FingerInfo fingerInfo) {
                if (fingerInfo != null) {
                    String idfa = fingerInfo.getIdfa();
                    if (idfa != null && !idfa.equals("NULL")) {
                        HeaderManager.getInstance().putHeader("idfa", idfa);
                    }
                }
            }
        });
        // JMData gets the same cpid, gameid and id as the headers; its post and time endpoints are
        // fixed here.
        JMData.init(mContext, JMConfiguration.init(cpid, gameid).setPostUrl("https://log.vendor.example/clientlog/light_client_log").setTimeUrl("https://log.vendor.example/time")
                .setPostMaskKey("POST_MASK_KEY_PLACEHOLDER").setPUID(puid));
        Log.i("LManager", "JinitAdsLog--cpid:" + cpid + "---gameid:" + gameid);

        // JMData.init runs before initAds, so the bridge installed here forwards ad events into a
        // logger that is already configured.
        initAds(mContext, cpid + "_" + gameid, puid, new MoPub.AdsEventInterface() {
            @Override
            public void onEvent(String ad_event, Map ad_params) {
                JMData.onEvent(ad_event, ad_params);
            }
        });
        Log.i("LManager", "JMData init success");
    }

    /**
     * Sets the id and the event bridge on LManager, then requests A/B settings for the given key;
     * sendEventBySDk is set true together with the interface, and a failure there is logged while
     * the method carries on.
     */
    public static void initAds(Context mContext, String mCpidAndPackage, String mPuid, MoPub.AdsEventInterface portAdsEventInterface) {
        LManager.injectPuid(mPuid);
        try {
            LManager.sendEventBySDk = true;
            LManager.mAdsEventInterface = portAdsEventInterface;
        } catch (Exception e) {
            Log.e("LManager", "Can't not init log");
            e.printStackTrace();
        }
        LManager.ilog("BraneLinSDK---initAds with puid:" + mPuid + "--InterFaceSDKVersion:" + InterFaceSDKVersion + "--pn:" + mContext.getPackageName());
        MoPub.getAbSettingFromServer(mCpidAndPackage, mPuid, mContext);
    }


    /*----广告衔接-----*/


    public static void resetAdsHost(boolean isTest) {
        JDAdMasterManager.reSetHost(isTest);
    }

    public static void resetAdsModelVer() {
        JDAdMasterManager.reSetAdsModelVer();
    }

    public static void RP(String server) {
        JDAdMasterManager.DEFAULT_SERVER_STRING = server;
    }

    public static void DB() {
        // Only sets the debug flag; nothing in this class clears it again.
        JDAdMasterManager.isDebug = true;
    }

    public static void PL() {
        // Only sets the load-status flag; nothing in this class clears it again.
        JDAdMasterManager.printLoadStatus = true;
    }

    public static void setUserID(final String id) {
        // Null or empty ids are rejected with an error log, so an earlier uid stays in place.
        if (id != null && id.length() > 0) {
            Log.i("LManager", "set uid:" + id);
            LManager.currentUid = id;
        } else {
            Log.e("LManager", "setUserID params is null");
        }
    }

    /**
     * 回传用户唯一标志码
     *
     * @param id
     */
    public static void setUserId(final String id) {
        // Unlike setUserID, passes the id to LManager.setUserId without checking it.
        LManager.setUserId(id);
    }

    public static void loadRewardedVideo(String gameEntry) {
        // The request parameters are the same for every entry: two empty strings, null and a
        // constant customer id.
        MoPubRewardedVideos.loadRewardedVideo(gameEntry,
                new MoPubRewardedVideoManager.RequestParameters("", "", null, "sample_app_customer_id"));
    }

    public static boolean hasRewardedVideo(String gameEntry) {
        if (useUpltv) {
            return false;
        }
        // Any exception from the check is swallowed and reported as no video.
        try {
            return MoPubRewardedVideos.hasRewardedVideo(gameEntry);
        } catch (Exception e) {
        }
        return false;
    }

    public static void showVideoAd(String gemeEntry) {
        // A null Activity means the reward key for this entry is written with a null value,
        // clearing any Activity stored for it.
        showVideoAd(gemeEntry, null);
    }

    public static void showVideoAd(final String gemeEntry, Activity mActivity) {
        // The Activity is recorded synchronously before the show is scheduled, so it is in the map
        // by the time the show runs, even when posted from a background thread.
        addShowEntryActivity(gemeEntry, "reward", mActivity);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // useUpltv is read when the runnable runs, so its value at that moment decides,
                // not its value at call time.
                if (useUpltv)
                    return;
                MoPubRewardedVideos.showRewardedVideo(gemeEntry);
            }
        });

    }

    public static void showInterstitialAd(final String gemeEntry, Activity mActivity, ViewGroup mViewGroup) {
        if (db)
            Log.i("LManager", "game call showInterstitialAd entry:" + gemeEntry);


        // Both the Activity and the ViewGroup are stored under the interstitial key before the
        // show is scheduled; a null for either clears that entry's value.
        addShowEntryActivity(gemeEntry, "interstitial", mActivity);
        addShowEntryViewGroup(gemeEntry, "interstitial", mViewGroup);


        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (useUpltv) {
                    return;
                }
                MoPubInterstitial.ShowInterstitial(gemeEntry);
            }
        });
    }

    public static void showInterstitialAd(String gameEntry) {
        // Passing nulls clears both the stored Activity and ViewGroup for this entry's
        // interstitial key before showing.
        showInterstitialAd(gameEntry, null, null);
    }

    public static boolean hasInterstitial(String gameEntry) {
        if (db)
            Log.i("LManager", "game call hasInterstitial:" + gameEntry);
        if (useUpltv) {
            return false;
        }
        // Stays false when useUpltv is set or the check throws.
        boolean result = false;
        try {
            result = MoPubInterstitial.hasInterstitial(gameEntry);
        } catch (Exception e) {
        }
        if (db)
            Log.i("LManager", "game call hasInterstitial entry:" + gameEntry + "--result:" + result);
        return result;
    }

    public static boolean hasNativeAd(String gameEntry) {
        // No useUpltv check or exception guard here, unlike the rewarded and interstitial checks.
        return MoPubNative.hasNativeAd(gameEntry);
    }

    public static void showNativeAdFixed(String gameEntry, int xPos, float yPos) {
        MoPubNative.showNativeAdFixed(gameEntry, xPos, yPos);
    }

    public static void closeNativeAd(String gameEntry) {
        MoPubNative.closeNativeAd(gameEntry);
    }

    public static void setNativeListener(BranelinSDKNativeAdListener mCPSDKNativeAdListener) {
        MoPubNative.setGameNativeListener(mCPSDKNativeAdListener);
    }

    public static void showBanner(int pos) {
        JDBannerManager.showBanner(pos);
    }

    public static void showBanner(String gameEntry, Activity mActivity, ViewGroup mViewGroup) {
        // Only records the Activity and ViewGroup under the banner key; it starts no display
        // itself.
        addShowEntryActivity(gameEntry, "banner", mActivity);
        addShowEntryViewGroup(gameEntry, "banner", mViewGroup);
    }

    public static void dismissBanner() {
        JDBannerManager.dismissBanner();
    }

    /*------ad listener-----*/
    public static void setInterstitialListener(BraneLinInterstitial.BraneLinInterstitialAdListener mListener) {
        // Stores the game's listener and installs one adapter that passes each event on with the
        // entry read from getCurrentTryToShowGameEntry. Exceptions from the game's listener are
        // swallowed, and with a null listener every event is a no-op.
        mBraneLinInterstitialAdListener = mListener;
        MoPubInterstitial.setGameInterstitialListener(new MoPubInterstitial.InterstitialAdListener() {

            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                try {
                    if (mBraneLinInterstitialAdListener != null)
                        mBraneLinInterstitialAdListener.onInterstitialLoaded(interstitial.getCurrentTryToShowGameEntry());
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                try {
                    // The error code is passed both as its int code and its string form.
                    if (mBraneLinInterstitialAdListener != null)
                        mBraneLinInterstitialAdListener.onInterstitialFailed(interstitial.getCurrentTryToShowGameEntry(),
                                errorCode.getIntCode(),
                                errorCode.toString());
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                try {
                    if (mBraneLinInterstitialAdListener != null)
                        mBraneLinInterstitialAdListener.onInterstitialShown(interstitial.getCurrentTryToShowGameEntry());
                } catch (Exception e) {

                }
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                try {
                    if (mBraneLinInterstitialAdListener != null)
                        mBraneLinInterstitialAdListener.onInterstitialClicked(interstitial.getCurrentTryToShowGameEntry());
                } catch (Exception e) {

                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                try {
                    if (mBraneLinInterstitialAdListener != null)
                        mBraneLinInterstitialAdListener.onInterstitialDismissed(interstitial.getCurrentTryToShowGameEntry());
                } catch (Exception e) {

                }
            }
        });
    }

    public static void setRewardedVideoListener(BraneLinRewardedVideoListener mListener) {
        mBraneLinRewardedVideoListener = mListener;
        // Same adapter pattern as interstitials, except that the entry arrives as a callback
        // parameter instead of being read from the ad object.
        MoPubRewardedVideos.setGameRewardedVideoListener(new MoPubRewardedVideoListener() {


            public void onRewardedVideoLoadSuccess(String gemeEntry) {
                try {
                    if (mBraneLinRewardedVideoListener != null)
                        mBraneLinRewardedVideoListener.onRewardedVideoLoadSuccess(gemeEntry);
                } catch (Exception e) {

                }
            }


            public void onRewardedVideoLoadFailure(String gemeEntry, MoPubErrorCode errorCode) {
                try {
                    if (mBraneLinRewardedVideoListener != null)
                        mBraneLinRewardedVideoListener.onRewardedVideoLoadFailure(gemeEntry, errorCode.getIntCode(), errorCode.toString());
                } catch (Exception e) {

                }
            }


            public void onRewardedVideoStarted(String gemeEntry) {
                try {
                    // The only rewarded callback that logs when no listener is set.
                    if (mBraneLinRewardedVideoListener != null)
                        mBraneLinRewardedVideoListener.onRewardedVideoStarted(gemeEntry);
                    else
                        Log.e("LManager", "onRewardedVideoStarted--Error lis null");
                } catch (Exception e) {
                }
            }


            public void onRewardedVideoPlaybackError(String gemeEntry, MoPubErrorCode errorCode) {
                try {
                    if (mBraneLinRewardedVideoListener != null)
                        mBraneLinRewardedVideoListener.onRewardedVideoPlaybackError(gemeEntry, errorCode.getIntCode(), errorCode.toString());
                } catch (Exception e) {

                }
            }


            public void onRewardedVideoClicked(String gemeEntry) {
                try {
                    if (mBraneLinRewardedVideoListener != null)
                        mBraneLinRewardedVideoListener.onRewardedVideoClicked(gemeEntry);
                } catch (Exception e) {

                }
            }


            public void onRewardedVideoClosed(String gemeEntry) {
                try {
                    if (mBraneLinRewardedVideoListener != null)
                        mBraneLinRewardedVideoListener.onRewardedVideoClosed(gemeEntry);
                } catch (Exception e) {

                }
            }

            public void onRewardedVideoCompleted(Set<String> gameEntries, MoPubReward reward) {

                // One reward can cover several entries; the listener is called once per entry, and
                // the inner try keeps one failing call from skipping the rest.
                try {
                    if (mBraneLinRewardedVideoListener != null)
                        for (String s : gameEntries) {
                            try {
                                mBraneLinRewardedVideoListener.onRewardedVideoCompleted(s);

                            } catch (Exception e) {

                            }
                        }
                } catch (Exception e) {

                }
            }
        });

    }

    /*------activity event-----*/
    public static void onPause(Activity activity) {
        // Each lifecycle forward returns before reaching MoPub while useUpltv is true.
        if (useUpltv) {
            return;
        }
        MoPub.onPause(activity);
    }

    public static void onStart(Activity activity) {
        if (useUpltv) {
            return;
        }
        MoPub.onStart(activity);
    }

    public static void onStop(Activity activity) {
        if (useUpltv) {
            return;
        }
        MoPub.onStop(activity);
    }

    public static void onResume(Activity activity) {
        if (useUpltv) {
            return;
        }
        MoPub.onResume(activity);
    }

    public static void onDestroy(Activity activity) {
        if (useUpltv) {
            return;
        }
        MoPub.onDestroy(activity);
    }


    public static void getInGameOnlineParams(MoPub.InGameOnlineParamsListener listener) {
        // Only registers the listener; the params arrive later through it.
        MoPub.setInGameOnlineParamsListener(listener);
    }


    public static void setSoomlaTag(String tag) {
        // Reflection keeps the traceback library optional: if its class or methods cannot be
        // found, the exception is logged and nothing else happens. getInstance is static, so the
        // receiver passed to invoke is ignored.
        try {
            List<String> tags = new ArrayList<>();
            tags.add(tag);
            Class<?> tracebackClass = Class.forName("com.soomla.traceback.SoomlaTraceback");
            Method mInstance = tracebackClass.getMethod("getInstance");
            Method mAddTags = tracebackClass.getMethod("addTags", List.class);
            mAddTags.invoke(mInstance.invoke(tracebackClass), tags);
            Log.i("LManager", "setSoomlaTag--finish:" + tag);
        } catch (Exception e) {
            Log.e("LManager", "setSoomlaTag--Error:" + e.getMessage());
        }
    }

    public static void showUpltvDebugView(Context mContext) {

    }

    /**
     * Callback type for an A/B tag; an implementation is held in mOnGetAbTagListener.
     */
    public interface OnGetAbTagListener {
        public void getAbTag(String adabTag);
    }

}
