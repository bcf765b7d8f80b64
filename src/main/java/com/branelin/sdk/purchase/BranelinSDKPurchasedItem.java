/*
 * Turns one consumable order from the billing server's JSON into read-only fields: order id, item
 * id and consume state.
 */
package com.branelin.sdk.purchase;

import org.json.JSONObject;

/**
 * A paid consumable order; consume state 0 until it is consumed.
 */
public class BranelinSDKPurchasedItem {
    private final String sdkOrderID;
    private final String itemID;
    private final int consumeState;

    public BranelinSDKPurchasedItem(JSONObject item) {
        sdkOrderID = item.optString("sdk_order_id");
        itemID = item.optString("item_id");
        // A missing consume_state reads as 0, so an entry without it looks unconsumed.
        consumeState = item.optInt("consume_state");
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public String getItemID() {
        return itemID;
    }

    public int getConsumeState() {
        return consumeState;
    }

    @Override
    public String toString() {
        return "{sdkOrderID=" + sdkOrderID + ", itemID=" + itemID + ", consumeState=" + consumeState + "}";
    }
}
