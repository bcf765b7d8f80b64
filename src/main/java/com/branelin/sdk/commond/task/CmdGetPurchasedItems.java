/*
 * Fetches a character's paid orders from the billing server. One answer is split into consumable
 * orders and subscriptions.
 */
package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A character's paid orders: the consumables and the subscriptions.
 */
public class CmdGetPurchasedItems {

    public interface CmdGetPurchasedItemsListener {
        void onConsumableItemsSuccess(List<BranelinSDKPurchasedItem> result);

        void onSubscriptionItemsSuccess(List<BranelinSDKSubscriptionItem> result);

        void onFailure(BranelinSDKError error);
    }

    public void execute(String characterId, final CmdGetPurchasedItemsListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("character_id", characterId);
        } catch (Exception ignored) {
        }
        CmdRequest.send("/purchase/items", body, new CmdRequest.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                // Both lists are built before either listener call. If an entry cannot be read,
                // CmdRequest turns that into one onFailure and no success call is made. A missing
                // or non-array key gives an empty list.
                List<BranelinSDKPurchasedItem> consumables = new ArrayList<>();
                JSONArray array = answer.optJSONArray("consumable");
                for (int i = 0; array != null && i < array.length(); i++) {
                    // A consumable entry that is not a JSON object gives null here. The
                    // constructor then throws on it, and the whole answer becomes a client error.
                    consumables.add(new BranelinSDKPurchasedItem(array.optJSONObject(i)));
                }
                List<BranelinSDKSubscriptionItem> subscriptions = new ArrayList<>();
                array = answer.optJSONArray("subscription");
                for (int i = 0; array != null && i < array.length(); i++) {
                    subscriptions.add(new BranelinSDKSubscriptionItem(array.optJSONObject(i)));
                }
                // Consumables are always reported before subscriptions. If a listener call throws,
                // CmdRequest reports onFailure even after a success call has gone out.
                listener.onConsumableItemsSuccess(consumables);
                listener.onSubscriptionItemsSuccess(subscriptions);
            }

            @Override
            public void onError(BranelinSDKError error) {
                listener.onFailure(error);
            }
        });
    }
}
