/*
 * Asks the billing server, through CmdPurchaseCreateOrder, to create an order for an item, then
 * lists the returned payment methods by name in a dialog. All results reach the caller's
 * PaymentListAction. onPaymentListResult reports whether the dialog appeared or the error that
 * stopped it. onPaymentMethodSelected carries the new order id together with the method the player
 * tapped.
 */
package com.branelin.sdk.purchase.func;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.base.util.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseCreateOrder;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import java.util.List;

/**
 * Creates the order for an item at the billing server and lets the player pick a way to pay it.
 */
public class PaymentListManager {
    /**
     * Eager singleton; the class keeps no other state, so every call works only from its
     * arguments.
     */
    private static final PaymentListManager instance = new PaymentListManager();

    public interface PaymentListAction {
        /**
         * @param status true when the list shows; false with the error when the order or its
         *               ways to pay could not be had, or the player backed out
         */
        void onPaymentListResult(boolean status, BranelinSDKError error);

        void onPaymentMethodSelected(String sdkOrderId, BranelinSDKPaymentMethods type);
    }

    private PaymentListManager() {
    }

    public static PaymentListManager getInstance() {
        return instance;
    }

    /**
     * Nothing to prepare: each payment gets its list from the billing server.
     */
    public void initPaymentList(Context context) {
        LogUtil.d("payment list ready");
    }

    public void showPaymentListUI(final Context context, final BranelinSDKPaymentItemDetails itemDetails,
                                  BranelinSDKPaymentInfo info, final PaymentListAction action) {
        // Defaults to "" when the config has no distributor; the value goes to the order request
        // alongside the item, order, character and region.
        String distributor = SDKConfigManager.getString(SDKConfigManager.ConfigName.KEY_DISTRIBUTOR, context, "");
        new CmdPurchaseCreateOrder().execute(new CmdPurchaseCreateOrder.CreateOrderListener() {
            @Override
            public void onSuccess(final String sdkOrderId, final List<BranelinSDKPaymentMethods> methods) {
                // Labels follow the list order, so the tapped index maps straight back through
                // methods.get(which).
                String[] words = new String[methods.size()];
                for (int i = 0; i < words.length; i++) {
                    words[i] = methods.get(i).getName();
                }
                new AlertDialog.Builder(context)
                        .setTitle(itemDetails.getDisplayName())
                        .setItems(words, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                action.onPaymentMethodSelected(sdkOrderId, methods.get(which));
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Runs only on a cancel such as back or a touch outside the
                                // dialog. Picking an entry dismisses the dialog without cancelling
                                // it, so no failure is sent in that case.
                                action.onPaymentListResult(false, BranelinSDKError.newBuilder(10052)
                                        .setMessage("UserCancelPayment").setDomain("SDKErrorDomainSDKClient").build());
                            }
                        })
                        .show();
                // Sent right after show(), before any choice. A later cancel then sends a second
                // onPaymentListResult with false and error 10052, so one order can produce both
                // calls.
                action.onPaymentListResult(true, null);
            }

            @Override
            public void onFailure(BranelinSDKError error) {
                // No dialog is shown here; the command's own error is passed through unchanged.
                action.onPaymentListResult(false, error);
            }
        }, itemDetails.getItemID(), info.getCpOrderID(), info.getCharacterID(), info.getRegion(), distributor);
    }
}
