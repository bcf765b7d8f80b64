/*
 * Singleton entry point for OPPO payments. init does nothing, and pay opens OppoPayActivity with
 * the order and listener, ignoring isConsumable.
 */
package com.branelin.sdk.purchase.oppo;

import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class OppoPayManager extends BasePayManager {

    private OppoPayManager(){}
    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation creates exactly one instance, even across threads.
     */
    public static class Instance {
        static OppoPayManager instance = new OppoPayManager();
    }
    public static OppoPayManager getInstance() {
        return Instance.instance;
    }

    @Override
    public void init(Context context, OnPayResultInternalListener resultListener) {
    }

    @Override
    public void pay(Context context, BranelinPayInfo payInfo, boolean isConsumable, OnPayResultInternalListener resultListener) {
        OppoPayActivity.start(context, payInfo, resultListener);
    }
}
