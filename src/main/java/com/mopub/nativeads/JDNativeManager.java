/*
 * Loads native ads per ad unit and shows each as an overlay window added through the system
 * WindowManager. LoadNative must run first for a unit: it sets up the shared window params once,
 * creates the unit's container and MoPubNative, and on load stores the ad view in cacheView.
 * showTargetAdUnit puts that cached view into the unit's container, adds the container as a window
 * and records the unit in the static adUnitID. closeTargetAdUnit removes the container of that
 * last shown unit. All state sits in static maps keyed by ad unit ID, and show and close do their
 * work on the main thread through ThreadUtil.
 */
package com.mopub.nativeads;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.base.util.ThreadUtil;
import com.jlog.LManager;

import java.util.HashMap;
import java.util.Map;

public class JDNativeManager {
    public static String TAG = "LManager";

    /**
     * One MoPubNative per unit ID, also read by the ad event callbacks at call time to find the
     * game entry set by the latest show.
     */
    private static Map<String, MoPubNative> cacheMap = new HashMap<>();
    /**
     * Latest loaded ad view per unit; each successful load overwrites it, and showing reads it
     * without removing it, so the same view can be shown again.
     */
    private static Map<String, View> cacheView = new HashMap<>();
    /**
     * One FrameLayout per unit, created on the first LoadNative for it and never replaced; this
     * container, not the ad view, is what gets added to and removed from the window manager.
     */
    private static Map<String, FrameLayout> containerMap = new HashMap<>();

    /**
     * Unit passed to the latest showTargetAdUnit call; closeTargetAdUnit takes no unit and acts on
     * this one, which is null until the first show.
     */
    private static String adUnitID;

    /**
     * Window params shared by every unit; only gravity changes between shows.
     */
    private static WindowManager.LayoutParams wmParams;
    private static WindowManager wmManager;

    public static void LoadNative(final String adUnitID, final Activity activity) {
        // Done once: the WindowManager comes from the first activity passed in and later calls
        // reuse it. Not focusable plus not touch modal means the activity keeps key input and
        // touches outside the ad window pass to the windows behind it.
        if (wmManager == null) {
            wmManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            wmParams = new WindowManager.LayoutParams();
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            wmParams.format = PixelFormat.RGBA_8888;
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // The translucent status and navigation flags exist only from API 19, hence the
            // version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                wmParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                wmParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            wmParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        // The container is built with the activity given on the unit's first load; later loads
        // keep it.
        if(!containerMap.containsKey(adUnitID)){
            containerMap.put(adUnitID,new FrameLayout(activity));
        }

        if (cacheMap == null)
            cacheMap = new HashMap<>();
        MoPubNative moPubNative;
        // Reuses the MoPubNative for a unit, so the listener below is registered only once per
        // unit and every later load just issues a new request.
        if (cacheMap.containsKey(adUnitID)) {
            moPubNative = cacheMap.get(adUnitID);
        } else {
            moPubNative = new MoPubNative(activity, adUnitID, new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeAd nativeAd) {
                    View view = nativeAd.getBaseNativeAd().getNativeAdView();
                    // When the loaded ad has no view, nothing is cached or reported as loaded, so
                    // any earlier view for the unit stays in cacheView and can still be shown.
                    if (view == null) {
                        LManager.elog("JDNativeManager---Fail to loadNativeAd---NativeAdView is not cached");
                    } else {
                        cacheView.put(adUnitID, view);
                        LManager.MopubSuccLoadAd("native",adUnitID,nativeAd.getAdResponse());
                        // A fresh event listener is attached to every loaded ad, and its callbacks
                        // report the game entry stored by the most recent showTargetAdUnit.
                        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                            @Override
                            public void onImpression(View view) {
                                MoPubNative moPubNative = cacheMap.get(adUnitID);
                                if (MoPubNative.mGameListener != null && moPubNative != null) {
                                    MoPubNative.mGameListener.onNativeAdDidShown(moPubNative.getCurrentTryToShowGameEntry());
                                }
                            }

                            @Override
                            public void onClick(View view) {
                                MoPubNative moPubNative = cacheMap.get(adUnitID);
                                if (MoPubNative.mGameListener != null && moPubNative != null) {
                                    MoPubNative.mGameListener.onNativeAdClicked(moPubNative.getCurrentTryToShowGameEntry());
                                }
                            }

                            @Override
                            public void onClose(View view) {
                                MoPubNative moPubNative = cacheMap.get(adUnitID);
                                if (moPubNative != null) {
                                    LManager.MopubStartPlayAd("native",adUnitID,moPubNative.getCurrentTryToShowGameEntry(),moPubNative.getAdResponse());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onNativeFail(NativeErrorCode nativeErrorCode) {
                    // A failed load leaves cacheView untouched, so a show after a failure can
                    // display the view from an earlier successful load.
                    LManager.MopubFailLoadAd("native",adUnitID,nativeErrorCode,1);
                }
            });
            cacheMap.put(adUnitID, moPubNative);
        }
        // Every call issues a new request, including repeat calls for a unit that is already
        // cached.
        moPubNative.makeRequest();
        LManager.ilog("JDNativeManager---LoadNative");
    }

    /**
     * 展示原生广告
     */
    public static void showTargetAdUnit(final String gameEntry, final String adUnitID, final int position, final float rateOfChange) {
        // Views and windows are touched only on the main thread, so the whole show is posted
        // there.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Recorded before any check, so even a show that fails below makes the next close
                // target this unit.
                JDNativeManager.adUnitID = adUnitID;

                View view = cacheView.get(adUnitID);
                if (view != null) {
                    FrameLayout frameLayout = containerMap.get(adUnitID);

                    if (frameLayout == null) {
                        LManager.elog("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + adUnitID + "---The container is not cached");
                        return;
                    }
                    // Adding a container that is already a window would fail, so a unit must be
                    // closed before it is shown again.
                    if (ViewCompat.isAttachedToWindow(frameLayout)) {
                        LManager.elog("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + adUnitID + "---The container is attached to window");
                        return;
                    }
                    MoPubNative moPubNative = cacheMap.get(adUnitID);
                    if (moPubNative != null) {
                        // Stored so later impression, click and dismiss callbacks report the entry
                        // of this show.
                        moPubNative.setCurrentTryToShowGameEntry(gameEntry);
                    }

                    FrameLayout.LayoutParams layoutParams;
                    // Reuses the view's own params when it has been added here before; params of
                    // any other kind are replaced.
                    if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    } else {
                        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    }
                    try {
                        // Position 0 anchors the window to the bottom, any other value to the top;
                        // rateOfChange is truncated to whole pixels as the margin from that edge,
                        // and the other edge's margin from an earlier show is cleared.
                        if (position == 0) {
                            wmParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            layoutParams.bottomMargin = (int) rateOfChange;
                            layoutParams.topMargin = 0;
                        } else {
                            wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            layoutParams.topMargin = (int) rateOfChange;
                            layoutParams.bottomMargin = 0;
                        }
                        // Fixed side margins in dp; at density 2.0, 10 dp becomes 20 px on each
                        // side.
                        layoutParams.leftMargin = dp2px(frameLayout.getContext(), 10);
                        layoutParams.rightMargin = dp2px(frameLayout.getContext(), 10);

                        // Clears the container's earlier child before the ad view is added back
                        // with the new margins.
                        frameLayout.removeAllViews();
                        frameLayout.addView(view, layoutParams);
                        wmManager.addView(frameLayout, wmParams);
                        LManager.ilog("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + adUnitID + "---showNativeAdFixed---ad window added");
                    } catch (Exception e) {
                        LManager.elog("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + adUnitID + "---showException:" + e.toString());
                    }
                } else {
                    LManager.elog("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + adUnitID + "---Fail to showNativeAdFixed---No cache");
                }
            }
        });
    }

    /**
     * 关闭原生广告
     */
    public static void closeTargetAdUnit(final String gameEntry, final boolean isCallDismiss) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Uses the unit of the last show; before any show adUnitID is null, the HashMap
                // lookup finds nothing, and the else branch logs.
                FrameLayout frameLayout = containerMap.get(adUnitID);
                if (frameLayout != null) {
                    // Nothing to remove when the container is not showing, for example when close
                    // is called twice.
                    if (!ViewCompat.isAttachedToWindow(frameLayout)) {
                        LManager.elog("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + adUnitID + "---The container is not attached to window");
                        return;
                    }
                    try {
                        wmManager.removeView(frameLayout);
                        MoPubNative moPubNative = cacheMap.get(adUnitID);
                        // The dismiss callback and close log fire only when the caller asks for
                        // them; with isCallDismiss false the window is removed without notifying
                        // the game listener.
                        if (isCallDismiss && MoPubNative.mGameListener != null && moPubNative != null) {
                            LManager.closePlayAd("native",adUnitID,moPubNative.getCurrentTryToShowGameEntry(),moPubNative.getAdResponse());
                            MoPubNative.mGameListener.onNativeAdDismissed(moPubNative.getCurrentTryToShowGameEntry());
                        }
                        LManager.ilog("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + adUnitID + "---ad window removed");
                    } catch (Exception e) {
                        LManager.elog("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + adUnitID + "---closeException:" + e.toString());
                    }
                } else {
                    // Reached when the last shown unit has no container, i.e. LoadNative never ran
                    // for it.
                    LManager.elog("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + adUnitID + "---The " + adUnitID + " Container is cached");
                }
            }
        });
    }

    /**
     * dp to px
     */
    public static int dp2px(Context context, float dpValue) {
        // Converts by screen density and adds 0.5 before the int cast, rounding positive results
        // to the nearest pixel; 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
