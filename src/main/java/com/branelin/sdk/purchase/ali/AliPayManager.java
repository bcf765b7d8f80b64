/*
 * Exposes Alipay as a BasePayManager singleton. init runs a startup check that re-validates any
 * stored Alipay receipt directly in the given context, and pay launches AliPayActivity for a new
 * order.
 */
package com.branelin.sdk.purchase.ali;

import android.app.Activity;
import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class AliPayManager extends BasePayManager {
    public static class Instance {
        static AliPayManager instance = new AliPayManager();
    }

    private AliNativePayment nativePayment;

    private AliPayManager() {}

    public static AliPayManager getInstance() {
        return Instance.instance;
    }

    @Override
    public void init(final Context context, OnPayResultInternalListener resultListener) {
        // context must be an Activity. payInfo is null here, and finishPayment only forwards to
        // onActivityDestroy, which does nothing, so the caller's activity is left open.
        nativePayment = new AliNativePayment(null, new PaymentAction.PaymentUIAction() {
            @Override
            public void finishPayment() {
                nativePayment.onActivityDestroy((Activity) context);
            }
        }, true, resultListener);
        nativePayment.onActivityCreate((Activity) context, null);
    }

    /**
     * isConsumable is ignored; a new payment always starts AliPayActivity with fromInit false.
     */
    @Override
    public void pay(Context context, BranelinPayInfo payInfo, boolean isConsumable, OnPayResultInternalListener
      resultListener) {
        AliPayActivity.start(context, payInfo, false, resultListener);
    }
}
