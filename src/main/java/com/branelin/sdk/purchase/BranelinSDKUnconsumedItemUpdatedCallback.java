/*
 * Hands a list of purchased items to its one callback method.
 */
package com.branelin.sdk.purchase;

import java.util.List;

public interface BranelinSDKUnconsumedItemUpdatedCallback {
    void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> itemList);
}
