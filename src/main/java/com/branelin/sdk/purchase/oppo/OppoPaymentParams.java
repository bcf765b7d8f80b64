package com.branelin.sdk.purchase.oppo;

import com.branelin.sdk.purchase.BranelinSDKPaymentParams;

import org.json.JSONObject;

public class OppoPaymentParams extends BranelinSDKPaymentParams {
    public OppoPaymentParams(JSONObject params) {
        super(params);
    }

    /** Where OPPO's server tells the billing server of the payment. */
    public String getCallbackUrl() {
        // Falls back to optString's default when the key is absent.
        return params.optString("callback_url");
    }
}
