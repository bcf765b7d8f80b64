/*
 * Reports the outcome of a subscription restore, either success or failure with an error.
 */
package com.branelin.sdk.purchase;

import com.branelin.core.info.BranelinSDKError;

public interface RestoreSubscriptionListener {
    void restoreSuccess();

    void restoreFailed(BranelinSDKError error);
}
