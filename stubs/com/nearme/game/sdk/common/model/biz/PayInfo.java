/*
 * STAND-IN for the OPPO game SDK (com.nearme.game.sdk), a payment service that can't be had
 * here. It answers unpaid (the user cancels) unless a test's own call to setPaid(true) lets it
 * pay; a payment is told to the stand-in billing server as OPPO's server would.
 */
package com.nearme.game.sdk.common.model.biz;

public class PayInfo {
    private final String order;
    private final int amount;

    public PayInfo(String order, String attach, int amount) {
        this.order = order;
        this.amount = amount;
    }

    public String getOrder() {
        return order;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Ignored, as are the two below.
     */
    public void setProductName(String productName) {
    }

    public void setProductDesc(String productDesc) {
    }

    public void setCallbackUrl(String callbackUrl) {
    }
}
