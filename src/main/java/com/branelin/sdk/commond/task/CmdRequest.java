/*
 * Sends one JSON request to the billing server for the signed-in account. The activity, server
 * address and account are read on the calling thread. The request itself runs in the background,
 * and the outcome goes to the Answer on the main thread. The server address comes from
 * SDKConfigManager and the account from CommonLoginManager.
 */
package com.branelin.sdk.commond.task;

import android.content.Context;

import com.base.network.HttpUtil;
import com.base.util.ThreadUtil;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;

import org.json.JSONObject;

/**
 * One call to the SDK's billing server, for the signed-in account: sent in the background,
 * answered on the main thread. An answer whose code is not 0 is a server error.
 */
class CmdRequest {

    /**
     * onAnswer may throw. send catches the throw and reports it through onError with client error
     * 10003, so a failed parse still reaches the caller once.
     */
    interface Answer {
        void onAnswer(JSONObject answer) throws Exception;

        void onError(BranelinSDKError error);
    }

    /**
     * Has the billing server check a channel's receipt for a payment (for Google Play, an order).
     */
    static void validate(String channel, String receipt, String paymentId, Answer answer) {
        // Every channel's validation uses this one path and body shape. Only the channel name and
        // the meaning of receipt change.
        JSONObject body = new JSONObject();
        try {
            body.put("channel", channel).put("receipt", receipt).put("payment_id", paymentId);
        } catch (Exception ignored) {
        }
        send("/purchase/validate", body, answer);
    }

    static void send(final String path, final JSONObject body, final Answer answer) {
        // Without a current activity there is no way to read the manifest, so server stays null.
        // The background task then reports it as a client error.
        Context context = BranelinSDKCore.getInstance().getCurrentActivity();
        final String server = context == null ? null : SDKConfigManager.getConfig(SDKConfigManager.ConfigName.KEY_SERVER_URL, context);
        final CommonAccount account = CommonLoginManager.getInstance().getCurrentAccount();
        // The code below never touches the network on the calling thread, so callers may start a
        // request from the main thread.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                BranelinSDKError error;
                try {
                    if (server == null) {
                        throw new IllegalStateException("no SDK server address");
                    }
                    // This changes the caller's own body object. With no account, org.json's put
                    // with null removes the key, so the server gets no account_id.
                    body.put("account_id", account == null ? null : account.getUid());
                    // A failure to connect, or a reply that is not JSON, throws here and ends in
                    // the 10002 error below.
                    final JSONObject result = new JSONObject(HttpUtil.request(server + path, body.toString()));
                    // A missing or non-numeric code reads as -1. For example, {"code":0} goes to
                    // onAnswer, while {"code":5,"message":"x"} becomes a server-domain error with
                    // code 5.
                    if (result.optInt("code", -1) == 0) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    answer.onAnswer(result);
                                } catch (Exception e) {
                                    answer.onError(BranelinSDKError.newBuilder(10003).setMessage("BadServerAnswer")
                                            .setCause(e).setDomain("SDKErrorDomainSDKClient").build());
                                }
                            }
                        });
                        // Returning here keeps a successful answer from also falling through to
                        // the onError post below.
                        return;
                    }
                    error = BranelinSDKError.newBuilder(result.optInt("code", -1)).setMessage(result.optString("message"))
                            .setDomain("SDKErrorDomainServer").build();
                } catch (Exception e) {
                    error = BranelinSDKError.newBuilder(10002).setMessage("NetworkError").setCause(e)
                            .setDomain("SDKErrorDomainSDKClient").build();
                }
                // The error is copied into a final local so the main-thread runnable can capture
                // it.
                final BranelinSDKError failure = error;
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        answer.onError(failure);
                    }
                });
            }
        });
    }
}
