package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKError;

import org.json.JSONObject;

/**
 * Has the billing server check a VIVO receipt for a payment; a checked receipt makes the order paid.
 */
public class CmdValidateVivoPayReceipt {

    public interface ValidateVivoPayReceiptListener {
        void onValidateVivoPayReceiptSuccess();

        void onValidateVivoPayReceiptFail(BranelinSDKError error);
    }

    public void validate(final ValidateVivoPayReceiptListener listener, String paymentId, String orderNumber) {
        // Arguments swap places here: orderNumber is the receipt, paymentId goes second.
        CmdRequest.validate("VIVO", orderNumber, paymentId, new CmdRequest.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                listener.onValidateVivoPayReceiptSuccess();
            }

            @Override
            public void onError(BranelinSDKError error) {
                listener.onValidateVivoPayReceiptFail(error);
            }
        });
    }
}
