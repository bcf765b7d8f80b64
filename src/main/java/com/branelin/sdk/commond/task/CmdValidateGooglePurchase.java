package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKError;

import org.json.JSONObject;

/**
 * Has the billing server check a GOOGLE_PLAY_STORE receipt for a payment (for Google Play, an order); a checked receipt makes the order paid.
 */
public class CmdValidateGooglePurchase {

    public interface ValidateGooglePurchaseListener {
        void onValidateSuccess();

        void onValidateFail(BranelinSDKError error);
    }

    public void execute(final ValidateGooglePurchaseListener listener, String purchaseToken, String sdkOrderId) {
        // The purchase token is sent as the receipt and the SDK order id as payment_id.
        CmdRequest.validate("GOOGLE_PLAY_STORE", purchaseToken, sdkOrderId, new CmdRequest.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                listener.onValidateSuccess();
            }

            @Override
            public void onError(BranelinSDKError error) {
                listener.onValidateFail(error);
            }
        });
    }
}
