/*
 * Routes the game's setup and activity lifecycle into the rest of the SDK. SDKInit only checks
 * that the needed settings exist and then answers. The first onActivityCreate that finds the cp id
 * and game id starts the ad side and payments, once. The lifecycle calls forward to BraneLinSDK
 * and pair JMData's session start and end, and the latest activity seen is kept through a weak
 * reference.
 */
package com.branelin.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.base.log.JMData;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.branelin.BraneLinSDK;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;

import java.lang.ref.WeakReference;

/**
 * The SDK's start: checks its settings, starts the ad and log side with the game's first
 * activity, and follows the game's activity.
 */
public class BranelinSDKCore {
    private static final BranelinSDKCore instance = new BranelinSDKCore();
    /**
     * Weak, so holding it does not keep a finished activity from being collected;
     * getCurrentActivity returns null then, and before any activity has been seen.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private boolean started;

    private BranelinSDKCore() {
    }

    public static BranelinSDKCore getInstance() {
        return instance;
    }

    /**
     * Answers on the main thread: success when the cp id, game id and server address are set,
     * failure naming the first one that is missing.
     */
    public void SDKInit(Activity activity, BranelinSDKConfiguration configuration, final BranelinSDKCallback<BranelinSDKInitResult> callback) {
        currentActivity = new WeakReference<>(activity);
        LogUtil.d("SDKInit, game version:" + configuration.getVersion());
        BranelinSDKError error = null;
        // Checked in this order, and the loop stops at the first missing one: with the cp id set
        // but the game id missing, the error is 10001 naming the game id setting, whatever the
        // server address.
        for (SDKConfigManager.ConfigName name : new SDKConfigManager.ConfigName[]{SDKConfigManager.ConfigName.KEY_CP_ID,
                SDKConfigManager.ConfigName.KEY_GAME_ID, SDKConfigManager.ConfigName.KEY_SERVER_URL}) {
            if (SDKConfigManager.getConfig(name, activity) == null) {
                error = BranelinSDKError.newBuilder(10001).setMessage("SDKConfigMissing:" + name)
                        .setDomain("SDKErrorDomainSDKClient").build();
                break;
            }
        }
        final BranelinSDKError failure = error;
        // When SDKInit runs on the main thread, the callback runs before SDKInit returns; from
        // another thread it is posted.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    callback.success(new BranelinSDKInitResult());
                } else {
                    callback.failure(failure);
                }
            }
        });
    }

    public void setGameUserID(Activity activity, String userId) {
        BraneLinSDK.setUserId(userId);
    }

    /**
     * The first time, starts the ad and log side and the payments with this activity.
     */
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
        // started is set only after both ids are found, so a create that lacked them lets a later
        // create try again.
        if (started) {
            return;
        }
        String cpid = SDKConfigManager.getConfig(SDKConfigManager.ConfigName.KEY_CP_ID, activity);
        String gameid = SDKConfigManager.getConfig(SDKConfigManager.ConfigName.KEY_GAME_ID, activity);
        if (cpid == null || gameid == null) {
            LogUtil.e("onActivityCreate: cp id or game id setting missing, ads not started");
            return;
        }
        started = true;
        BraneLinSDK.initSDK(activity, cpid, gameid);
        BranelinSDKPaymentManager.getInstance().SDKPaymentInit(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void onActivityStart(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        BraneLinSDK.onStart(activity);
    }

    public void onActivityResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        BraneLinSDK.onResume(activity);
        // Each resume starts a JMData session that the next pause ends, sending its length.
        JMData.onResume();
    }

    /**
     * Pause, stop and destroy forward to BraneLinSDK without changing the kept activity.
     */
    public void onActivityPause(Activity activity) {
        BraneLinSDK.onPause(activity);
        JMData.onPause();
    }

    public void onActivityStop(Activity activity) {
        BraneLinSDK.onStop(activity);
    }

    public void onActivityDestroy(Activity activity) {
        BraneLinSDK.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only refreshes the kept activity.
        currentActivity = new WeakReference<>(activity);
    }
}
