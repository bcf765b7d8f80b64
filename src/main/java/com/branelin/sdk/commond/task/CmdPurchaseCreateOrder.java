/*
 * Creates an SDK order on the billing server for one item, for a character, region and
 * distributor. The answer gives back the new SDK order id and the list of payment methods the
 * player may choose from.
 */
package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the SDK's order for an item and gets the ways to pay it for the game's distributor.
 */
public class CmdPurchaseCreateOrder {

    public interface CreateOrderListener {
        void onSuccess(String sdkOrderId, List<BranelinSDKPaymentMethods> methods);

        void onFailure(BranelinSDKError error);
    }

    /**
     * The listener comes first and the order fields follow. Nothing here checks the fields, so any
     * null or empty value goes to the server as it is.
     */
    public void execute(final CreateOrderListener listener, String itemId, String cpOrderId, String characterId,
                        String region, String distributor) {
        JSONObject body = new JSONObject();
        try {
            body.put("item_id", itemId).put("cp_order_id", cpOrderId).put("character_id", characterId)
                    .put("region", region).put("distributor", distributor);
        } catch (Exception ignored) {
        }
        CmdRequest.send("/purchase/order", body, new CmdRequest.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                // When the answer has no "methods" array, the list is empty rather than null.
                List<BranelinSDKPaymentMethods> methods = new ArrayList<>();
                JSONArray array = answer.optJSONArray("methods");
                for (int i = 0; array != null && i < array.length(); i++) {
                    methods.add(new BranelinSDKPaymentMethods(array.optJSONObject(i)));
                }
                // optString returns "" when sdk_order_id is missing, so a code-0 answer without an
                // id still reaches onSuccess, with an empty string.
                listener.onSuccess(answer.optString("sdk_order_id"), methods);
            }

            @Override
            public void onError(BranelinSDKError error) {
                listener.onFailure(error);
            }
        });
    }
}
