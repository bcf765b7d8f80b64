/*
 * STAND-IN for Google Play's billing client (com.android.billingclient.api), a payment service
 * that can't be had here; only what GooglePayManager calls. It answers unpaid (the user cancels)
 * unless a test's own call to setPaid(true) lets it pay; a purchase gets a token, issued to the
 * stand-in billing server for the order, and stays owned until it is consumed.
 */
package com.android.billingclient.api;

public class Purchase {
    final String productType;
    private final String obfuscatedOrderId;
    private final String purchaseToken;

    /**
     * productId is dropped; Play's Purchase reports its products.
     */
    Purchase(String productId, String productType, String obfuscatedOrderId, String purchaseToken) {
        this.productType = productType;
        this.obfuscatedOrderId = obfuscatedOrderId;
        this.purchaseToken = purchaseToken;
    }

    public String getObfuscatedOrderId() {
        return obfuscatedOrderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
