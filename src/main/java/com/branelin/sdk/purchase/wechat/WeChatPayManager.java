/*
 * Singleton entry point for WeChat payments. pay opens WeChatPayActivity for a normal purchase,
 * while init runs a screenless WeChatNativePayment that only retries a stored WeChat receipt. It
 * also holds the shared APP_ID and the weChatPayCallback that routes WeChat client results to the
 * payment that registered last.
 */
package com.branelin.sdk.purchase.wechat;

import android.app.Activity;
import android.content.Context;

import com.base.IPublic;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class WeChatPayManager extends BasePayManager {
    /**
     * Written by WeChatNativePayment.buyInventory from the server parameters before the WeChat API
     * is registered.
     */
    public static String APP_ID = "";
    private WeChatNativePayment nativePayment;
    /**
     * Set by WeChatNativePayment.onActivityCreate; each new payment replaces the previous target.
     */
    public WeChatPayCallback weChatPayCallback;

    private WeChatPayManager() {

    }

    public static WeChatPayManager getInstance() {
        return Instance.instance;
    }

    @Override
    public void init(Context context, OnPayResultInternalListener listener) {
        // A true isFromInit and null pay info make the payment only check a stored receipt; the
        // context is cast to Activity, so it must be one.
        nativePayment = new WeChatNativePayment(null, new PaymentAction.PaymentUIAction() {
            @Override
            public void finishPayment() {
                nativePayment.onActivityDestroy((Activity) context);
            }
        }, true, listener);
        nativePayment.onActivityCreate((Activity) context, null);
    }

    @Override
    public void pay(Context context, BranelinPayInfo info, boolean isConsumable, BasePayManager.OnPayResultInternalListener listener) {
        // isConsumable is ignored here. A normal start always runs the payment flow.
        WeChatPayActivity.start(context, info, false, listener);
    }

    public interface WeChatPayCallback extends IPublic {
        void onWeChatPaySuccess();

        void onWeChatPayFailure(String error);

        void onWeChatPayCancel();
    }

    /**
     * The holder's static field is created when Instance is first loaded, so getInstance always
     * returns the same object.
     */
    public static class Instance {
        static WeChatPayManager instance = new WeChatPayManager();
    }
}
