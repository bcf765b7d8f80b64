/*
 * STAND-IN for the OPPO game SDK (com.nearme.game.sdk), a payment service that can't be had
 * here. It answers unpaid (the user cancels) unless a test's own call to setPaid(true) lets it
 * pay; a payment is told to the stand-in billing server as OPPO's server would.
 */
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String result);

    void onFailure(String message, int code);
}
