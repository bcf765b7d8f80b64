/*
 * Hands a list of subscription items to its one callback method.
 */
package com.branelin.sdk.purchase;

import java.util.List;

public interface BranelinSDKSubscriptionItemUpdatedCallback {
    void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> itemList);
}
