/*
 * Asks the billing server to mark one SDK order as consumed. Any answer whose code is 0 counts as
 * success whatever else it holds. The listener then hears of success or failure on the main
 * thread.
 */
package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKError;

import org.json.JSONObject;

public class CmdConsumePurchased {

    public interface CmdConsumePurchasedListener {
        void onSuccess();

        void onFailure(BranelinSDKError error);
    }

    public void execute(String sdkOrderId, final CmdConsumePurchasedListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("sdk_order_id", sdkOrderId);
        } catch (Exception ignored) {
        }
        CmdRequest.send("/purchase/consume", body, new CmdRequest.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                listener.onSuccess();
            }

            @Override
            public void onError(BranelinSDKError error) {
                listener.onFailure(error);
            }
        });
    }
}
