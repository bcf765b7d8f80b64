/*
 * Holds one subscription record read from a JSON object; its fields are set once in the
 * constructor and are only read through getters after that.
 */
package com.branelin.sdk.purchase;

import org.json.JSONObject;

/**
 * A paid subscription: valid from and to (ms since the epoch), and its state.
 */
public class BranelinSDKSubscriptionItem {
    private final String sdkOrderID;
    private final String itemID;
    private final long validTime;
    private final long invalidTime;
    private final int state;

    /**
     * Absent keys do not throw, because optString, optLong and optInt return their defaults
     * instead. A partial object still builds, and a missing time reads as 0.
     */
    public BranelinSDKSubscriptionItem(JSONObject item) {
        sdkOrderID = item.optString("sdk_order_id");
        itemID = item.optString("item_id");
        validTime = item.optLong("valid_time");
        invalidTime = item.optLong("invalid_time");
        state = item.optInt("state");
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public String getItemID() {
        return itemID;
    }

    public long getValidTime() {
        return validTime;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        // Leaves out both times, so two items that differ only in their validity show the same
        // text.
        return "{sdkOrderID=" + sdkOrderID + ", itemID=" + itemID + ", state=" + state + "}";
    }
}
