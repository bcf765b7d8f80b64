package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A channel's payment run inside the screen that hosts it.
 */
public interface PaymentAction {

    /**
     * The screen hosting a payment.
     */
    interface PaymentUIAction {
        void finishPayment();
    }

    /**
     * The hosting activity forwards its lifecycle here so the channel can follow it.
     */
    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityDestroy(Activity activity);

    /**
     * Lets a channel that starts another activity read its result.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Fetches the order's payment params from the billing server, then pays with them.
     */
    void onPaymentParamsFetch();
}
