/*
 * STAND-IN for the vivo union SDK (com.vivo.unionsdk.open), a payment service that can't be had
 * here. It answers unpaid unless a test's own call to setPaid(true) lets it pay; a payment gets
 * an order number, issued to the stand-in billing server for the order's trans no.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import standin.BillingServer;

public class VivoUnionSDK {
    private static volatile boolean paid;

    public static void setPaid(boolean willPay) {
        paid = willPay;
    }

    /**
     * Empty here, where vivo's login opens its account sign-in.
     */
    public static void login(Activity activity) {
    }

    public static void pay(Activity activity, final VivoPayInfo payInfo, final VivoPayCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!paid) {
                callback.onVivoPayResult(null, false, "cancelled");
                return;
            }
            String orderNumber = "vivo" + UUID.randomUUID().toString().replace("-", "");
            BillingServer.issueReceipt("VIVO", orderNumber, payInfo.transNo);
            callback.onVivoPayResult(orderNumber, true, "paid");
        });
    }
}
