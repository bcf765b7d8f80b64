/*
 * Turns one catalog entry from the billing server's JSON into read-only fields. Missing fields
 * become "" or 0.
 */
package com.branelin.sdk.purchase;

import org.json.JSONObject;

/**
 * One item of the catalog. Type "1" is consumable, any other a subscription; the price is in
 * the currency's smallest unit.
 */
public class BranelinSDKPaymentItemDetails {
    private final String itemID;
    private final String type;
    private final String displayName;
    private final int price;
    private final String currency;

    /**
     * optInt also parses numeric text, so "199" gives 199. A missing or non-numeric price gives 0.
     */
    public BranelinSDKPaymentItemDetails(JSONObject item) {
        itemID = item.optString("item_id");
        type = item.optString("type");
        displayName = item.optString("display_name");
        price = item.optInt("price");
        currency = item.optString("currency");
    }

    public String getItemID() {
        return itemID;
    }

    public String getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        // Price and currency are joined with no separator, for example "gem:Gems:199CNY".
        return itemID + ":" + displayName + ":" + price + currency;
    }
}
