package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKError;

import org.json.JSONObject;

/**
 * Has the billing server check a ALI_PAY receipt for a payment; a checked receipt makes the order paid.
 */
public class CmdValidateAliPayReceipt {

    public interface ValidateAliPayReceiptListener {
        void onValidateAliPayReceiptSuccess();

        void onValidateAliPayReceiptFail(BranelinSDKError error);
    }

    public void execute(final ValidateAliPayReceiptListener listener, String tradeNo, String paymentId) {
        JSONObject body = new JSONObject();
        try {
            body.put("channel", "ALI_PAY").put("receipt", tradeNo).put("payment_id", paymentId);
        } catch (Exception ignored) {
        }
        CmdRequest.send("/purchase/validate", body, new CmdRequest.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                listener.onValidateAliPayReceiptSuccess();
            }

            @Override
            public void onError(BranelinSDKError error) {
                listener.onValidateAliPayReceiptFail(error);
            }
        });
    }
}
