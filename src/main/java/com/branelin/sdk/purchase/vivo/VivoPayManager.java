/*
 * Singleton entry point for vivo payments. init runs an init-mode VivoNativePayment straight on
 * the given context, without opening VivoPayActivity, to retry a saved receipt. pay opens
 * VivoPayActivity in pay mode. The static uid is read by VivoNativePayment when it builds the pay
 * request.
 */
package com.branelin.sdk.purchase.vivo;

import android.app.Activity;
import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class VivoPayManager extends BasePayManager {
    /**
     * Holds the init-mode payment; its anonymous UI action refers back to this field.
     */
    private VivoNativePayment nativePayment;
    private VivoPayManager(){}
    public static class Instance {
        static VivoPayManager instance = new VivoPayManager();
    }
    public static VivoPayManager getInstance() {
        return Instance.instance;
    }

    /**
     * Read by VivoNativePayment.launchPay as the vivo user id; it starts empty.
     */
    public static String uid = "";

    @Override
    public void init(final Context context, OnPayResultInternalListener resultListener) {
        // payInfo is null because init mode only retries a saved receipt. finishPayment calls
        // onActivityDestroy, which is empty, so the context activity keeps running.
        nativePayment = new VivoNativePayment(null, new PaymentAction.PaymentUIAction() {
            @Override
            public void finishPayment() {
                nativePayment.onActivityDestroy((Activity )context);
            }
        }, true, resultListener);
        // The context has to be an Activity; the cast throws ClassCastException otherwise.
        nativePayment.onActivityCreate((Activity) context, null);
    }

    @Override
    public void pay(Context context, BranelinPayInfo payInfo, boolean isConsumable, OnPayResultInternalListener resultListener) {
        VivoPayActivity.start(context, payInfo, false, resultListener);
    }
}
