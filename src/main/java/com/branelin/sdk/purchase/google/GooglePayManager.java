/*
 * Implements BasePayManager for Google Play over one lazily built BillingClient. pay stores the
 * listener and the consumable flag in fields, then launches the billing flow. Play's
 * purchases-updated callback reads those fields and validates each purchase with the billing
 * server. init and restoreSubscriptions query purchases already held and validate them the same
 * way. After a successful validation, a consumable is consumed and the pay listener gets 104; a
 * failed validation sends 103 with the error.
 */
package com.branelin.sdk.purchase.google;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdValidateGooglePurchase;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.List;

/**
 * Pays through Google Play. A purchase counts only once the billing server has validated it; a
 * validated consumable is then consumed at Play, so one left unvalidated is validated at init.
 */
public class GooglePayManager extends BasePayManager {
    private static final GooglePayManager instance = new GooglePayManager();
    /**
     * Built on the first client(...) call with that call's context and reused for every later
     * call; each path into validate goes through client(...) first.
     */
    private BillingClient billingClient;
    /**
     * This field and payingConsumable are overwritten by each pay call and read when Play later
     * reports purchases, so results go to the most recent pay call's listener.
     */
    private OnPayResultInternalListener payListener;
    private boolean payingConsumable;

    public interface OnRestoreSubsResultListener {
        void onRestoreSuccess();

        void onRestoreFailed(BranelinSDKError error);
    }

    private GooglePayManager() {
    }

    public static GooglePayManager getInstance() {
        return instance;
    }

    private BillingClient client(Context context) {
        if (billingClient == null) {
            // Play reports purchase outcomes here, not to the caller of launchBillingFlow.
            billingClient = new BillingClient(context, new BillingClient.PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                    if (responseCode == BillingClient.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            validate(purchase, payingConsumable, payListener, null);
                        }
                    } else if (responseCode == BillingClient.USER_CANCELED) {
                        // A cancel maps to status 105 with error code 2. Any other response,
                        // including OK with a null purchase list, maps to 102 with no error.
                        payListener.onPayResult(105, BranelinSDKError.newBuilder(2)
                                .setMessage("User cancel google pay").setDomain("SDKErrorDomainSDKClient").build());
                    } else {
                        payListener.onPayResult(102, null);
                    }
                }
            });
        }
        return billingClient;
    }

    @Override
    public void init(Context context, final OnPayResultInternalListener resultListener) {
        client(context).queryPurchasesAsync(BillingClient.INAPP, new BillingClient.PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(int responseCode, List<Purchase> purchases) {
                // Each held in-app purchase is validated as consumable, so the server's acceptance
                // is followed by consumption. Results go to the listener given to init, not to
                // payListener.
                for (Purchase purchase : purchases) {
                    validate(purchase, true, resultListener, null);
                }
            }
        });
    }

    @Override
    public void pay(Context context, BranelinPayInfo payInfo, boolean isConsumable, OnPayResultInternalListener resultListener) {
        payListener = resultListener;
        payingConsumable = isConsumable;
        // The context is cast to Activity, so pay needs an Activity. A non-consumable is launched
        // as a subscription, and the SDK order id is passed as the fourth argument.
        client(context).launchBillingFlow((Activity) context, payInfo.getItemId(),
                isConsumable ? BillingClient.INAPP : BillingClient.SUBS, payInfo.getSdkOrderId());
    }

    /**
     * Validates the subscriptions Play holds for the player at the billing server.
     */
    public void restoreSubscriptions(Context context, final OnRestoreSubsResultListener listener) {
        client(context).queryPurchasesAsync(BillingClient.SUBS, new BillingClient.PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(int responseCode, List<Purchase> purchases) {
                // The counter sits in a one-element array so the anonymous listeners can change
                // it. Each success counts it down, and success is reported once, at zero. For
                // example, 3 purchases count 3→2→1→0, and an empty list reports success at once.
                final int[] left = {purchases.size()};
                if (left[0] == 0) {
                    listener.onRestoreSuccess();
                }
                for (Purchase purchase : purchases) {
                    // Subscriptions are validated with consume false, so they are never consumed.
                    validate(purchase, false, null, new OnRestoreSubsResultListener() {
                        @Override
                        public void onRestoreSuccess() {
                            if (--left[0] == 0) {
                                listener.onRestoreSuccess();
                            }
                        }

                        @Override
                        public void onRestoreFailed(BranelinSDKError error) {
                            // Setting -1 keeps later successes from reaching 0 (they count -2, -3,
                            // and so on), so success never follows a failure. Every further
                            // failure reports onRestoreFailed again.
                            left[0] = -1;
                            listener.onRestoreFailed(error);
                        }
                    });
                }
            }
        });
    }

    private void validate(final Purchase purchase, final boolean consume, final OnPayResultInternalListener resultListener,
                          final OnRestoreSubsResultListener restoreListener) {
        new CmdValidateGooglePurchase().execute(new CmdValidateGooglePurchase.ValidateGooglePurchaseListener() {
            @Override
            public void onValidateSuccess() {
                if (consume) {
                    // Consumption is started without waiting for its result; 104 is reported right
                    // after the call.
                    billingClient.consumeAsync(purchase.getPurchaseToken());
                }
                if (resultListener != null) {
                    resultListener.onPayResult(104);
                }
                if (restoreListener != null) {
                    restoreListener.onRestoreSuccess();
                }
            }

            @Override
            public void onValidateFail(BranelinSDKError error) {
                if (resultListener != null) {
                    resultListener.onPayResult(103, error);
                }
                if (restoreListener != null) {
                    restoreListener.onRestoreFailed(error);
                }
            }
        }, purchase.getPurchaseToken(), purchase.getObfuscatedOrderId());
    }
}
