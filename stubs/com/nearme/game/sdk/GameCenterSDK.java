/*
 * STAND-IN for the OPPO game SDK (com.nearme.game.sdk), a payment service that can't be had
 * here. It answers unpaid (the user cancels) unless a test's own call to setPaid(true) lets it
 * pay; a payment is told to the stand-in billing server as OPPO's server would.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import standin.BillingServer;

public class GameCenterSDK {
    private static final GameCenterSDK instance = new GameCenterSDK();
    private static volatile boolean paid;

    public static GameCenterSDK getInstance() {
        return instance;
    }

    public static void setPaid(boolean willPay) {
        paid = willPay;
    }

    public void doPay(Activity activity, final PayInfo payInfo, final ApiCallback callback) {
        // Answers on the main looper with no payment screen; the activity is ignored.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!paid) {
                callback.onFailure("user cancelled", 1004);
                return;
            }
            BillingServer.notifyPaid(payInfo.getOrder());
            callback.onSuccess("paid " + payInfo.getAmount());
        });
    }
}
