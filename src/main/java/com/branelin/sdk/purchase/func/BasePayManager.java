package com.branelin.sdk.purchase.func;

import android.content.Context;

import com.branelin.core.info.BranelinSDKError;

/**
 * One payment channel.
 */
public abstract class BasePayManager {

    /**
     * A channel's results: success codes (104 receipt validated, 106 paid, awaiting the
     * channel's notice) to the one-argument call, failure codes (100 to 107) to the other.
     */
    public interface OnPayResultInternalListener {
        void onPayResult(int statusCode);

        void onPayResult(int statusCode, BranelinSDKError error);
    }

    /**
     * Called at sign-in: validates what an earlier payment left unvalidated.
     */
    public abstract void init(Context context, OnPayResultInternalListener resultListener);

    /**
     * isConsumable tells a one-time item from a subscription; the outcome reaches resultListener
     * as the codes listed above.
     */
    public abstract void pay(Context context, BranelinPayInfo payInfo, boolean isConsumable, OnPayResultInternalListener resultListener);
}
