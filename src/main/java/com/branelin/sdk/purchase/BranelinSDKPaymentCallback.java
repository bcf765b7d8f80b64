/*
 * The two outcomes a game hears for a payment: still processing, or failed with an error.
 */
package com.branelin.sdk.purchase;

import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKPaymentCallback {
    void paymentProcessing(BranelinSDKPaymentInfo paymentInfo);

    void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error);
}
