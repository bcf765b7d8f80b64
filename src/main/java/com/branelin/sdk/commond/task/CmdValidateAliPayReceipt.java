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
        // tradeNo goes as the receipt and paymentId as payment_id; any answer with code 0 is
        // success.
        CmdRequest.validate("ALI_PAY", tradeNo, paymentId, new CmdRequest.Answer() {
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
