/*
 * Fetches the item catalog from the billing server and turns each entry of its "items" array into
 * a BranelinSDKPaymentItemDetails. The listener gets the list on success or the error on failure.
 */
package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CmdPurchaseGetCatalog {

    public interface CmdGetCatalogListener {
        void onSuccess(List<BranelinSDKPaymentItemDetails> result);

        void onFailure(BranelinSDKError error);
    }

    public void execute(final CmdGetCatalogListener listener) {
        // The body starts empty, but CmdRequest still adds account_id to it before sending.
        CmdRequest.send("/purchase/catalog", new JSONObject(), new CmdRequest.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                // A missing "items" array yields an empty list. Missing fields inside an entry
                // become "" or 0.
                List<BranelinSDKPaymentItemDetails> items = new ArrayList<>();
                JSONArray array = answer.optJSONArray("items");
                for (int i = 0; array != null && i < array.length(); i++) {
                    items.add(new BranelinSDKPaymentItemDetails(array.optJSONObject(i)));
                }
                listener.onSuccess(items);
            }

            @Override
            public void onError(BranelinSDKError error) {
                listener.onFailure(error);
            }
        });
    }
}
