/*
 * Runs a vivo purchase and has the backend validate its receipt. A receipt whose validation failed
 * is saved in preferences as "orderNumber paymentId" and retried the next time a host is created.
 * In init mode only that retry runs, and the host closes once it ends, or at once if nothing is
 * saved. In pay mode the retry runs beside a new purchase: fetch parameters, call
 * VivoUnionSDK.pay, then validate the new receipt. A successful validation deletes the saved
 * entry; a failed one saves the current pair.
 */
package com.branelin.sdk.purchase.vivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateVivoPayReceipt;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;

public class VivoNativePayment implements PaymentAction {

    /**
     * The preferences key holds at most one pending receipt, formatted as the order number, a
     * space, then the payment id.
     */
    public static final String VALIDATE_KEY_NAME = "vivo_pay_validate_key";
    private BranelinPayInfo payInfo;
    private Activity activity;
    /**
     * True means retry the saved receipt only. It also decides whether a successful validation
     * closes the host.
     */
    private boolean fromInit;
    private PaymentAction.PaymentUIAction uiAction;
    private BasePayManager.OnPayResultInternalListener resultListener;

    public VivoNativePayment(BranelinPayInfo payInfo, final PaymentAction.PaymentUIAction uiAction,
                             boolean fromInit, BasePayManager.OnPayResultInternalListener resultListener) {
        this.payInfo = payInfo;
        this.uiAction = uiAction;
        this.fromInit = fromInit;
        this.resultListener = resultListener;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        String receiptInfo = PreferencesUtil.getString(activity, VALIDATE_KEY_NAME);
        if (fromInit) {
            if (!StringUtil.isBlank(receiptInfo)) {
                // The saved value has to contain a space. For "A1 P9", tokens[0] is order "A1" and
                // tokens[1] is payment id "P9".
                String[] tokens = receiptInfo.split(" ");
                LogUtil.d("初始化，校验先前的VIVO票据——order_number:"+tokens[0]+" paymentId:"+tokens[1]);
                validateReceipt(tokens[0], tokens[1]);
            } else {
                // Nothing is pending, so the init-mode host closes at once.
                uiAction.finishPayment();
            }
        } else {
            // In pay mode the retry does not block the purchase. The new fetch starts at once, and
            // the two flows report through the same listener independently.
            if (!StringUtil.isBlank(receiptInfo)) {
                String[] tokens = receiptInfo.split(" ");
                LogUtil.d("支付中，校验先前的VIVO票据——order_number:"+tokens[0]+" paymentId:"+tokens[1]);
                validateReceipt(tokens[0], tokens[1]);
            }
            onPaymentParamsFetch();
        }
    }

    @Override
    public void onActivityResume(Activity activity) { }

    @Override
    public void onActivityPause(Activity activity) { }

    @Override
    public void onActivityDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    /**
     * The request matches the OPPO flow, but with the VIVO channel name; the result must be a
     * VivoPaymentParams.
     */
    public void onPaymentParamsFetch() {
        new CmdPurchaseGetPaymentParams("VIVO")
                .fetch(new CmdPurchaseGetPaymentParams.PaymentParamsListener() {

                            @Override
                            public void onSuccess(BranelinSDKPaymentParams result) {
                                launchPay((VivoPaymentParams)result);
                            }

                            @Override
                            public void onFail(BranelinSDKError error) {
                                if (resultListener != null) {
                                    resultListener.onPayResult(101, error);
                                }
                                uiAction.finishPayment();
                            }

                        },
                        payInfo.getSdkOrderId(), payInfo.getCurrency(), payInfo.getPrice(), payInfo.getDeveloperPayload(), payInfo.getExtraInfo()
                );
    }

    private void launchPay(final VivoPaymentParams params) {
        final VivoPayInfo.Builder builder = new VivoPayInfo.Builder();
        String productName = SDKPurchaseDelegate.getInstance().getItemName(payInfo.getItemId());
        // The price goes in as the order's string. The signature comes from the backend access
        // key, the app id from SDK config, and the uid from the static VivoPayManager.uid, which
        // starts as an empty string.
        builder.setProductName(productName)
                .setProductDes(params.getProductDes())
                .setProductPrice(payInfo.getPrice())
                .setVivoSignature(params.getAccessKey())
                .setAppId(SDKConfigManager.getConfig(SDKConfigManager.ConfigName.KEY_VIVO_APPID, activity))
                .setTransNo(params.getTransNo()).setUid(VivoPayManager.uid);
        Log.e("testA", params.toString()+"  "+VivoPayManager.uid+"  "+SDKConfigManager.getConfig(SDKConfigManager.ConfigName.KEY_VIVO_APPID, activity));
        VivoUnionSDK.login(activity);
        VivoUnionSDK.pay(activity, builder.build(), new VivoPayCallback() {
            @Override
            public void onVivoPayResult(String orderNumber, boolean isSuccess, String msg) {
                // On success the purchase result is not reported here. The validation that follows
                // reports 104 or 103. A failed payment reports 102 with a null error.
                if (isSuccess) {
                    validateReceipt(orderNumber, params.getPaymentId());
                } else {
                    if (resultListener != null) {
                        resultListener.onPayResult(102, null);
                    }
                }
                // The host closes right after validation starts, before its callback arrives. The
                // callbacks below still use the stored activity for preferences.
                uiAction.finishPayment();
            }
        });
    }

    private void validateReceipt(final String orderNumber, final String paymentId) {
        LogUtil.d("开始验证" + orderNumber +"  "+ paymentId);
        new CmdValidateVivoPayReceipt().validate(new CmdValidateVivoPayReceipt.ValidateVivoPayReceiptListener() {
            @Override
            public void onValidateVivoPayReceiptSuccess() {
                // Deleting the saved entry stops a validated receipt from being retried on a later
                // create.
                PreferencesUtil.removeKey(activity, VALIDATE_KEY_NAME);
                BranelinSDKEvents.logSDKInfo("SDK_validateVivoPayReceiptSuccess",
                        new HashMap() {{
                            // In init mode payInfo is null, so the logged itemID is an empty
                            // string.
                            put("itemID", payInfo != null ? payInfo.getItemId() : "");
                        }},
                        new BranelinSDKModuleInfo("sdk", "purchase")
                );
                LogUtil.d("回调onValidateVivoPayReceiptSuccess");
                if (resultListener != null) {
                    // 104 signals a validated receipt, whether from a retry or from the purchase
                    // just made.
                    resultListener.onPayResult(104);
                }
                // Only init mode closes here; in pay mode the purchase callback has already called
                // finishPayment.
                if (fromInit) {
                    uiAction.finishPayment();
                }
            }

            @Override
            public void onValidateVivoPayReceiptFail(BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_validateVivoPayReceiptFail",
                        new HashMap() {{
                            put("itemID", payInfo != null ? payInfo.getItemId() : "");
                        }},
                        error,
                        new BranelinSDKModuleInfo("sdk", "purchase")
                );
                LogUtil.e("验证失败："+error.toString());
                if (resultListener != null) {
                    // 103 carries the backend error to the listener.
                    resultListener.onPayResult(103, error);
                }
                // Saving overwrites any earlier pending entry. Order "A1" with payment "P9" is
                // stored as "A1 P9" and retried on the next create.
                PreferencesUtil.putString(activity, VALIDATE_KEY_NAME, orderNumber+" "+paymentId);
                uiAction.finishPayment();
            }
        }, paymentId, orderNumber);
    }
}
