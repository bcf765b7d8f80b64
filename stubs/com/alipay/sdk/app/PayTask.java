/*
 * STAND-IN for the Alipay SDK (com.alipay.sdk), a payment service that can't be had here. It
 * answers unpaid (the user cancels, 6001) unless a test's own call to setPaid(true) lets it pay;
 * a payment gets a trade number, issued to the stand-in billing server for the order's
 * out_trade_no.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.BillingServer;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    public static void setPaid(boolean willPay) {
        paid = willPay;
    }

    /**
     * Returns at once with no screen. Alipay's payV2 blocks until the user finishes.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (!paid) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            return result;
        }
        String outTradeNo = "";
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("out_trade_no=")) {
                outTradeNo = pair.substring("out_trade_no=".length());
            }
        }
        String tradeNo = "ali" + UUID.randomUUID().toString().replace("-", "");
        BillingServer.issueReceipt("ALI_PAY", tradeNo, outTradeNo);
        result.put("resultStatus", "9000");
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"trade_no\":\"" + tradeNo
                + "\",\"out_trade_no\":\"" + outTradeNo + "\"}}");
        return result;
    }
}
