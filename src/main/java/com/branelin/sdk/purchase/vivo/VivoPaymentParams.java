/*
 * Reads three payment values by key from the inherited params JSON; an absent key gives
 * optString's default instead of an exception.
 */
package com.branelin.sdk.purchase.vivo;

import com.branelin.sdk.purchase.BranelinSDKPaymentParams;

import org.json.JSONObject;

public class VivoPaymentParams extends BranelinSDKPaymentParams {
    public VivoPaymentParams(JSONObject params) {
        super(params);
    }

    public String getProductDes() {
        return params.optString("product_des");
    }

    public String getAccessKey() {
        return params.optString("access_key");
    }

    public String getTransNo() {
        return params.optString("trans_no");
    }
}
