/*
 * Drives one OPPO purchase from inside a host activity. Once the host reports creation, it asks
 * the backend for OPPO payment parameters for this order and builds an OPPO PayInfo from them and
 * the order. It passes that PayInfo to GameCenterSDK.doPay. Each outcome sends a numeric code to
 * the result listener and then calls finishPayment on the UI action so the host closes. The pause,
 * resume, destroy and activity-result hooks do nothing.
 */
package com.branelin.sdk.purchase.oppo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class OppoNativePayment implements PaymentAction {

    private PaymentAction.PaymentUIAction uiAction;
    private BranelinPayInfo payInfo;
    private Activity activity;
    private BasePayManager.OnPayResultInternalListener resultListener;

    /**
     * The activity is not known yet; it arrives in onActivityCreate, which must run before
     * launchPay because doPay needs it.
     */
    OppoNativePayment(BranelinPayInfo payInfo, final PaymentAction.PaymentUIAction uiAction,
                      BasePayManager.OnPayResultInternalListener resultListener) {

        this.payInfo = payInfo;
        this.uiAction = uiAction;
        this.resultListener = resultListener;
    }

    /**
     * The activity is stored before the fetch starts, so launchPay can use it when the backend
     * answers.
     */
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        onPaymentParamsFetch();
    }

    public void onActivityPause(Activity activity) { }

    public void onActivityDestroy(Activity activity) { }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onActivityResume(Activity activity) { }

    /**
     * The backend request carries the order id, currency, price, developer payload and extra info
     * of this order. On success the generic result is cast to OppoPaymentParams, so it must be
     * that subtype.
     */
    public void onPaymentParamsFetch() {
        new CmdPurchaseGetPaymentParams("OPPO").
                fetch(new CmdPurchaseGetPaymentParams.PaymentParamsListener() {

                    @Override
                    public void onSuccess(BranelinSDKPaymentParams result) {
                        launchPay((OppoPaymentParams)result);
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        // A failed fetch reports 101 with the backend error. finishPayment still
                        // runs with or without a listener, so the host never stays open.
                        if (resultListener != null) {
                            resultListener.onPayResult(101, error);
                        }
                        uiAction.finishPayment();
                    }
                }, payInfo.getSdkOrderId(),payInfo.getCurrency(), payInfo.getPrice(), payInfo.getDeveloperPayload(), payInfo.getExtraInfo());
    }

    /**
     * 调用OPPO支付
     */
    private void launchPay(final OppoPaymentParams params) {
        // The price string is parsed with Integer.valueOf, so it must be plain integer text: "600"
        // gives 600, while "6.00" throws NumberFormatException before doPay is reached.
        PayInfo oppoPayInfo = new PayInfo(params.getPaymentId(),null, Integer.valueOf(payInfo.getPrice()));
        Log.e("LManager",payInfo.getItemId());
        // The product name is looked up from the item id through the purchase delegate. The
        // description is a fixed string.
        oppoPayInfo.setProductName(SDKPurchaseDelegate.getInstance().getItemName(payInfo.getItemId()));
        oppoPayInfo.setProductDesc("game item");
        oppoPayInfo.setCallbackUrl(params.getCallbackUrl());
        Log.e("LManager",params.toString());
        GameCenterSDK.getInstance().doPay(activity, oppoPayInfo, new ApiCallback(){
            @Override
            public void onSuccess(String result) {
                Log.e("LManager", "oppo购买成功："+result);
                // The SDK success string is only logged; the listener gets code 106 with no error
                // object.
                resultListener.onPayResult(106);
                uiAction.finishPayment();
            }

            @Override
            public void onFailure(String message, int code) {
                Log.e("LManager", "OPPO购买失败："+message+"  "+code);
                if (resultListener != null) {
                    // A payment failure reports 102 with a null error. The SDK's message and code
                    // appear only in the log.
                    resultListener.onPayResult(102, null);
                }
                uiAction.finishPayment();
            }
        });
    }
}
