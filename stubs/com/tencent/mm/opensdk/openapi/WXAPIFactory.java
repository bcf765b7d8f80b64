/*
 * STAND-IN for the WeChat OpenSDK (com.tencent.mm.opensdk), a payment service that can't be had
 * here. Registration fails without an app id; a request fails when a test has said the WeChat
 * client is missing. A sent payment is paid only after a test's own call to setPaid(true); its
 * prepay id is then issued as the receipt to the stand-in billing server. The result reaches the
 * game's own entry activity, which a test plays.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;

import standin.BillingServer;

public class WXAPIFactory {
    private static volatile boolean paid;
    private static volatile boolean clientInstalled = true;

    public static void setPaid(boolean willPay) {
        paid = willPay;
    }

    public static void setClientInstalled(boolean installed) {
        clientInstalled = installed;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return id != null && !id.isEmpty();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!clientInstalled || registered == null) {
                    return false;
                }
                if (paid && req instanceof PayReq) {
                    BillingServer.issueReceipt("WECHAT_PAY", ((PayReq) req).prepayId, ((PayReq) req).prepayId);
                }
                // Unlike the real SDK, which opens the WeChat client to pay, this stub pays here
                // and sends no result.
                return true;
            }
        };
    }
}
