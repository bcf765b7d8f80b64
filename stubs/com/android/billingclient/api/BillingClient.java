/*
 * STAND-IN for Google Play's billing client (com.android.billingclient.api), a payment service
 * that can't be had here; only what GooglePayManager calls. It answers unpaid (the user cancels)
 * unless a test's own call to setPaid(true) lets it pay; a purchase gets a token, issued to the
 * stand-in billing server for the order, and stays owned until it is consumed.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.BillingServer;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(int responseCode, List<Purchase> purchases);
    }

    private static volatile boolean paid;
    /** What Play holds for the player: purchases not yet consumed. */
    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    /**
     * There is no connection step, unlike Play's client, which must be connected first.
     */
    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static void setPaid(boolean willPay) {
        paid = willPay;
    }

    public void launchBillingFlow(Activity activity, String productId, String productType, String obfuscatedOrderId) {
        main.post(() -> {
            if (!paid) {
                listener.onPurchasesUpdated(USER_CANCELED, null);
                return;
            }
            Purchase purchase = new Purchase(productId, productType, obfuscatedOrderId, "gp" + UUID.randomUUID());
            owned.add(purchase);
            BillingServer.issueReceipt("GOOGLE_PLAY_STORE", purchase.getPurchaseToken(), obfuscatedOrderId);
            listener.onPurchasesUpdated(OK, Collections.singletonList(purchase));
        });
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        main.post(() -> {
            List<Purchase> ofType = new ArrayList<>();
            synchronized (owned) {
                for (Purchase purchase : owned) {
                    if (purchase.productType.equals(productType)) {
                        ofType.add(purchase);
                    }
                }
            }
            responseListener.onQueryPurchasesResponse(OK, ofType);
        });
    }

    /**
     * Removes the purchase at once and calls nothing back, unlike Play's asynchronous,
     * listener-based consume.
     */
    public void consumeAsync(String purchaseToken) {
        synchronized (owned) {
            owned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        }
    }
}
