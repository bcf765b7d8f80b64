package com.branelin.sdk.purchase;

import org.json.JSONObject;

/**
 * One way to pay for an order, e.g. ALI_PAY; its price is in the currency's smallest unit.
 */
public class BranelinSDKPaymentMethods {
    private final String type;
    private final String name;
    private final String storeItemId;
    private final String payload;
    private final int price;
    private final String currency;

    public BranelinSDKPaymentMethods(JSONObject method) {
        // Missing fields read as empty strings and a price of 0; a null method object throws.
        type = method.optString("type");
        name = method.optString("name");
        storeItemId = method.optString("store_item_id");
        payload = method.optString("payload");
        price = method.optInt("price");
        currency = method.optString("currency");
    }

    public String getType() {
        return type;
    }

    /** The word the payment list shows for it. */
    public String getName() {
        return name;
    }

    /**
     * Empty when the answer gives no store_item_id.
     */
    public String getStoreItemId() {
        return storeItemId;
    }

    public String getPayload() {
        return payload;
    }

    public int getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
