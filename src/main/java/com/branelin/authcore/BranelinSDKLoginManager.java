/*
 * Signs the player in through one POST to the configured server's /login path. The request runs on
 * a background thread, and the result goes to the game's callback on the main thread. A success
 * stores the account type for the next Unknow sign-in and sets the current access token and the
 * common account. A server refusal, or any failure to reach or parse the answer, becomes a
 * BranelinSDKError instead.
 */
package com.branelin.authcore;

import android.app.Activity;

import com.base.id.Puid;
import com.base.network.HttpUtil;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;

import org.json.JSONObject;

/**
 * Signs the player in at the SDK's sign-in server and keeps the account.
 */
public class BranelinSDKLoginManager {
    private static final BranelinSDKLoginManager instance = new BranelinSDKLoginManager();
    private static final String LAST_TYPE_KEY = "branelin_last_account_type";

    private BranelinSDKLoginManager() {
    }

    public static BranelinSDKLoginManager getInstance() {
        return instance;
    }

    /**
     * Signs in with the given account type in the background and answers on the main thread.
     * Unknow takes the type that signed in last, or Device.
     */
    public void autoLoginAndLink(final Activity activity, BranelinSDKAccountType type,
                                 final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        if (type == BranelinSDKAccountType.Unknow) {
            String last = PreferencesUtil.getString(activity, LAST_TYPE_KEY);
            // The stored name is written only from type.name() in signedIn, so valueOf maps it
            // back to that constant.
            type = last == null ? BranelinSDKAccountType.Device : BranelinSDKAccountType.valueOf(last);
        }
        final BranelinSDKAccountType accountType = type;
        // The URL and the device id are read on the calling thread, before the background task
        // starts.
        final String url = SDKConfigManager.getConfig(SDKConfigManager.ConfigName.KEY_SERVER_URL, activity) + "/login";
        final String deviceId = Puid.getPuid(activity);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                BranelinSDKError error;
                try {
                    JSONObject request = new JSONObject().put("type", accountType.name()).put("device_id", deviceId);
                    JSONObject answer = new JSONObject(HttpUtil.request(url, request.toString()));
                    // Only code 0 counts as signed in, and a missing code reads as -1. For
                    // example, {"code":0,"account_id":"a1","token":"t"} signs in account a1, while
                    // {"code":3} fails with code 3, message LoginRefused and the server domain.
                    if (answer.optInt("code", -1) == 0) {
                        signedIn(activity, accountType, answer, callback);
                        return;
                    }
                    error = BranelinSDKError.newBuilder(answer.optInt("code", -1))
                            .setMessage(answer.optString("message", "LoginRefused"))
                            .setDomain("SDKErrorDomainServer").build();
                } catch (Exception e) {
                    // A failed request, a non-2xx status and a body that is not JSON all land
                    // here, as code 10002 of the client domain with the exception as cause.
                    error = BranelinSDKError.newBuilder(10002).setMessage("LoginNetworkError")
                            .setCause(e).setDomain("SDKErrorDomainSDKClient").build();
                }
                LogUtil.e("login failed: " + error);
                final BranelinSDKError failure = error;
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.failure(failure);
                    }
                });
            }
        });
    }

    private void signedIn(final Activity activity, final BranelinSDKAccountType type, JSONObject answer,
                          final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // optString gives an empty string for a missing field, so a success answer without
        // account_id still signs in, with an empty id.
        final BranelinSDKAccessToken token = new BranelinSDKAccessToken(answer.optString("account_id"), answer.optString("token"));
        // The stored type, current token and common account are all updated on the main thread
        // just before success is called, so the callback already sees them.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PreferencesUtil.putString(activity, LAST_TYPE_KEY, type.name());
                BranelinSDKAccessToken.setCurrentAccessToken(token);
                LogUtil.d("signed in, account id:" + token.getAccountID());
                CommonLoginManager.getInstance().setCurrentAccount(new CommonAccount(token.getAccountID()));
                callback.success(new BranelinSDKLoginResult(token));
            }
        });
    }
}
