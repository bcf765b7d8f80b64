package com.branelin.sdk.purchase;

import org.json.JSONObject;

/**
 * What the billing server gives a channel to pay an order with: the payment id, and Alipay's
 * order info or WeChat's request fields.
 */
public class BranelinSDKPaymentParams {
    /**
     * Protected so the channel subclasses can read their own fields from the same object.
     */
    protected final JSONObject params;

    public BranelinSDKPaymentParams(JSONObject params) {
        this.params = params;
    }

    public String getPaymentId() {
        // Each getter returns an empty string when its key is absent.
        return params.optString("payment_id");
    }

    public String getOrderInfo() {
        return params.optString("order_info");
    }

    public String getPrepay_id() {
        return params.optString("prepay_id");
    }

    public String getAppid() {
        return params.optString("appid");
    }

    public String getPartnerid() {
        return params.optString("partnerid");
    }

    public String getNoncestr() {
        return params.optString("noncestr");
    }

    public String getTimestamp() {
        return params.optString("timestamp");
    }

    /**
     * Reads the "package" key.
     */
    public String getPackAge() {
        return params.optString("package");
    }

    public String getSign() {
        return params.optString("sign");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + params;
    }
}
