/*
 * Fetches from the billing server the params that one payment channel needs to pay an SDK order.
 * The channel is fixed when the object is built. It is sent with the request, and it also picks
 * which params class wraps the answer's "params" object.
 */
package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.oppo.OppoPaymentParams;
import com.branelin.sdk.purchase.vivo.VivoPaymentParams;

import org.json.JSONObject;

/**
 * The params a channel pays an order with: OPPO's and vivo's come as their own params classes.
 */
public class CmdPurchaseGetPaymentParams {
    /**
     * Compared case-sensitively below, so "oppo" would get the base params class.
     */
    private final String channel;

    public interface PaymentParamsListener {
        void onSuccess(BranelinSDKPaymentParams paymentParams);

        void onFail(BranelinSDKError error);
    }

    /**
     * @param channel "OPPO", "VIVO", "ALI_PAY" or "WECHAT_PAY"
     */
    public CmdPurchaseGetPaymentParams(String channel) {
        this.channel = channel;
    }

    public void fetch(final PaymentParamsListener listener, String sdkOrderId, String currency, String price,
                      String developerPayload, String extraInfo) {
        JSONObject body = new JSONObject();
        try {
            // The channel, order, price and payload fields all go into one body; extraInfo travels
            // under "extra".
            body.put("channel", channel).put("sdk_order_id", sdkOrderId).put("currency", currency)
                    .put("price", price).put("payload", developerPayload).put("extra", extraInfo);
        } catch (Exception ignored) {
        }
        CmdRequest.send("/purchase/params", body, new CmdRequest.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                // The params object is null when the answer has none, and it is passed to the
                // chosen class as is.
                JSONObject params = answer.optJSONObject("params");
                if ("OPPO".equals(channel)) {
                    listener.onSuccess(new OppoPaymentParams(params));
                } else if ("VIVO".equals(channel)) {
                    listener.onSuccess(new VivoPaymentParams(params));
                } else {
                    listener.onSuccess(new BranelinSDKPaymentParams(params));
                }
            }

            @Override
            public void onError(BranelinSDKError error) {
                listener.onFail(error);
            }
        });
    }
}
