package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKError;

import org.json.JSONObject;

/**
 * Has the billing server check a WECHAT_PAY receipt for a payment; a checked receipt makes the order paid.
 */
public class CmdValidateWeChatReceipt {

    public interface ValidateWeChatPayReceiptListener {
        void onValidateSuccess();

        void onValidateError(BranelinSDKError error);
    }

    public void validateReceipt(final ValidateWeChatPayReceiptListener listener, String paymentId, String transactionId) {
        // Arguments swap places here: transactionId is the receipt, paymentId goes second.
        CmdRequest.validate("WECHAT_PAY", transactionId, paymentId, new CmdRequest.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                listener.onValidateSuccess();
            }

            @Override
            public void onError(BranelinSDKError error) {
                listener.onValidateError(error);
            }
        });
    }
}
