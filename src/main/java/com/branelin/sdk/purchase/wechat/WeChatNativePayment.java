/*
 * Drives one WeChat payment from the SDK side. On creation it first retries any receipt check left
 * over from an earlier run. When not launched from initialization, it then fetches server payment
 * parameters, builds a PayReq and hands it to the WeChat client. The client's result comes back
 * through WeChatPayManager's shared weChatPayCallback, which onActivityCreate points at this
 * instance, and a success starts a server receipt check. A failed check stores the payment id and
 * transaction id under WE_CHAT_PAY_VALIDATE_KEY so a later create can retry it. Outcomes reach the
 * listener as numeric statuses and close the host through uiAction.finishPayment.
 */
package com.branelin.sdk.purchase.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateWeChatReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.ali.AliNativePayment;
import com.branelin.sdk.purchase.ali.AliPayActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WeChatNativePayment implements PaymentAction, WeChatPayManager.WeChatPayCallback {
    /**
     * Set on pause and consumed on the next resume; this closes the screen when the user comes
     * back from the WeChat client.
     */
    private boolean isMin = false;
    private BranelinPayInfo info;
    private PaymentUIAction uiAction;//接口回调
    private BasePayManager.OnPayResultInternalListener listener;//支付结果监听
    /**
     * Holds the prepay id, and paymentId below holds the server payment id; both stay null until
     * onPaymentParamsFetch succeeds, and onWeChatPaySuccess passes them to the receipt check.
     */
    private String transactionId;
    private String paymentId;

    /**
     * Preferences key for a receipt whose check failed; the value is paymentId and transactionId
     * joined by one space.
     */
    public static final String WE_CHAT_PAY_VALIDATE_KEY = "we_chat_pay_validate_key";
    /**
     * When true, only a stored WeChat receipt is checked and the screen then closes; when false,
     * stored receipts are checked and a new payment is started.
     */
    private boolean isFromInit;//是否从初始化界面调起支付界面
    private Activity activity;

    WeChatNativePayment(BranelinPayInfo info, PaymentUIAction uiAction, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        this.info = info;
        this.uiAction = uiAction;
        this.isFromInit = isFromInit;
        this.listener = listener;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // Registering here makes this instance the one that receives WeChat client results; any
        // instance created later replaces it.
        WeChatPayManager.getInstance().weChatPayCallback = this;
        this.activity = activity;
        //校验之前保存的票据：存在微信票据则立即尝试校验；支付中无微信票据时校验支付宝票据，随后继续支付逻辑
        String weChatValidate = PreferencesUtil.getString(activity, WE_CHAT_PAY_VALIDATE_KEY);
        String aliValidate = PreferencesUtil.getString(activity, AliNativePayment.aliPayValidateKey);
        if (isFromInit) {
            if (!StringUtil.isBlank(weChatValidate)) {
                // The stored value is written by onValidateError as "paymentId transactionId", so
                // split[0] and split[1] are the two arguments for the check.
                String[] split = weChatValidate.split(" ");
                LogUtil.d("初始化，校验先前的微信票据—— paymentId:" + weChatValidate);
                validateWeChatReceipt(split[0], split[1]);
            } else {
                LogUtil.d("WeChatNativePayment---无票据退出");
                // When called from initialization with nothing stored, there is no work left, so
                // the host closes at once.
                uiAction.finishPayment();
            }
        } else {
            if (!StringUtil.isBlank(weChatValidate)) {
                String[] split = weChatValidate.split(" ");
                LogUtil.d("支付中，校验先前的微信票据—— paymentId:" + weChatValidate);
                validateWeChatReceipt(split[0], split[1]);
            } else if (!StringUtil.isBlank(aliValidate)) {
                String[] split = aliValidate.split(" ");
                LogUtil.d("支付中，校验先前的支付宝票据——tradeNo:" + split[0] + " paymentId:" + split[1]);

                // Starts AliPayActivity with no pay info to handle the stored Alipay receipt; its
                // results only reset polling or close this screen, and do not hold back the WeChat
                // payment started below.
                AliPayActivity.start(activity, null, true, new BasePayManager.OnPayResultInternalListener() {
                    @Override
                    public void onPayResult(int payStatus) {
                        // 104 is the success code sent on a successful receipt check (see
                        // validateWeChatReceipt).
                        if (payStatus == 104) {
                            //调用成功，重置频率
                            LogUtil.d("校验先前的支付宝票据，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            SDKPurchaseDelegate.getInstance().resetPolling();
                        }
                    }

                    @Override
                    public void onPayResult(int payStatus, BranelinSDKError error) {
                        // 103 is the status sent when a receipt check fails.
                        if (payStatus == 103) {
                            //校验失败，结束支付界面
                            uiAction.finishPayment();
                        }
                    }
                });
            }
            // Runs after either stored receipt check is started, and also when none was stored, so
            // a launch that is not from initialization always begins a new payment.
            onPaymentParamsFetch();
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        // Example: create, then resume (isMin false, stays open), then pause while WeChat takes
        // the foreground (true), then resume on return (reset and close). The first resume
        // therefore never closes the screen.
        if (isMin) {
            isMin = false;
            uiAction.finishPayment();
        }
    }

    @Override
    public void onActivityPause(Activity activity) {
        isMin = true;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {

    }

    @Override
    public void onPaymentParamsFetch() {
        // Requests WeChat payment parameters for this order's id, currency, price, payload and
        // extra info. On success the payment is launched; on failure status 101 is reported and
        // the screen closes.
        new CmdPurchaseGetPaymentParams("WECHAT_PAY").fetch(new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            /**
             * 响应成功的回调
             *
             * @param paymentParams the sdk payment params
             */
            @Override
            public void onSuccess(BranelinSDKPaymentParams paymentParams) {
                LogUtil.d("微信——拉取支付参数成功，发起支付");
                // Saved before buyInventory so that onWeChatPaySuccess can check the receipt for
                // this order.
                paymentId = paymentParams.getPaymentId();
                transactionId = paymentParams.getPrepay_id();
                buyInventory(paymentParams);
                BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc",
                        new HashMap<String, Object>() {
                            {
                                put("sdkOrderID", info.getSdkOrderId());
                            }
                        },
                        new BranelinSDKModuleInfo("sdk", "purchase")
                );
            }

            /**
             * 响应失败的回调
             *
             * @param error the sdk error
             */
            @Override
            public void onFail(BranelinSDKError error) {
                listener.onPayResult(101, error);
                BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError",
                        new HashMap<String, Object>() {
                            {
                                put("sdkOrderID", info.getSdkOrderId());
                            }
                        },
                        error,
                        new BranelinSDKModuleInfo("sdk", "purchase")
                );
                uiAction.finishPayment();
            }
        }, info.getSdkOrderId(), info.getCurrency(), info.getPrice(), info.getDeveloperPayload(), info.getExtraInfo());
    }

    /**
     * 校验收据
     */
    private void validateWeChatReceipt(String paymentId, String transactionId) {
        // Asks the server to check the receipt. On success the stored key is cleared and 104 is
        // sent; on failure 103 is sent and the pair is stored again so a later create retries it.
        LogUtil.d("开始验证" + paymentId + "  " + transactionId);
        new CmdValidateWeChatReceipt().validateReceipt(new CmdValidateWeChatReceipt.ValidateWeChatPayReceiptListener() {
            @Override
            public void onValidateSuccess() {
                // Removing the key stops the next create from checking the same receipt again.
                PreferencesUtil.removeKey(activity, WE_CHAT_PAY_VALIDATE_KEY);
                BranelinSDKEvents.logSDKInfo("SDK_validateWeChatPayReceiptSuccess",
                        new HashMap<String, Object>() {
                            {
                                // info is null when the check was started by
                                // WeChatPayManager.init, so the item id falls back to an empty
                                // string.
                                put("itemID", info != null ? info.getItemId() : "");
                            }
                        },
                        new BranelinSDKModuleInfo("sdk", "purchase")
                );
                LogUtil.d("回调onValidateWeChatPayReceiptSuccess");
                listener.onPayResult(104);
                // From initialization there is no payment to wait for, so the screen closes after
                // the check.
                if (isFromInit)
                    uiAction.finishPayment();
            }

            @Override
            public void onValidateError(BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_validateWeChatPayReceiptFail",
                        new HashMap<String, Object>() {
                            {
                                put("itemID", info != null ? info.getItemId() : "");
                            }
                        },
                        error,
                        new BranelinSDKModuleInfo("sdk", "purchase")
                );
                LogUtil.e("验证失败：" + error.toString());
                listener.onPayResult(103, error);
                // Stores the pair in the "paymentId transactionId" form that onActivityCreate
                // splits, so the check is retried on the next create.
                PreferencesUtil.putString(activity, WE_CHAT_PAY_VALIDATE_KEY, paymentId + " " + transactionId);
                uiAction.finishPayment();
            }
        }, paymentId, transactionId);
    }

    private void buyInventory(BranelinSDKPaymentParams paymentParams) {

        LogUtil.d(paymentParams.toString());


        IWXAPI api;
        PayReq payReq = new PayReq();
        // The PayReq fields are copied one to one from the server parameters.
        payReq.appId = paymentParams.getAppid();
        // Stored in the shared static before registerApp, which reads it back on the next line but
        // one.
        WeChatPayManager.APP_ID = paymentParams.getAppid();
        payReq.partnerId = paymentParams.getPartnerid();
        payReq.prepayId = paymentParams.getPrepay_id();
        payReq.nonceStr = paymentParams.getNoncestr();
        payReq.timeStamp = paymentParams.getTimestamp();
        payReq.packageValue = paymentParams.getPackAge();
        payReq.sign = paymentParams.getSign();

        LogUtil.d("正常调起微信支付");
        api = WXAPIFactory.createWXAPI(activity, null, false);
        // If registration fails, the request is never sent; status 100 with error 10043 is
        // reported and the screen closes.
        if (!api.registerApp(WeChatPayManager.APP_ID)) {
            listener.onPayResult(100,
                    BranelinSDKError.newBuilder(10043)
                            .setMessage("WeChatPayInitError")
                            .setCause(new Exception("register app return false"))
                            .setDomain("SDKErrorDomainSDKClient")
                            .build());
            uiAction.finishPayment();
            return;
        }
        boolean isRequested = api.sendReq(payReq);
        LogUtil.d("sendReq:" + isRequested);
        // A false return is reported as status 100 with error 10044. On true the screen stays open
        // and the outcome arrives through the WeChatPayCallback methods.
        if (!isRequested) {
            LogUtil.e("客户端启动失败，不支持微信支付");
            listener.onPayResult(100,
                    BranelinSDKError.newBuilder(10044)
                            .setMessage("WeChatClientLaunchError")
                            .setCause(new Exception("sendReq return false"))
                            .setDomain("SDKErrorDomainSDKClient")
                            .build());
            uiAction.finishPayment();
        }
    }

    @Override
    public void onWeChatPaySuccess() {
        LogUtil.d("微信支付成功，开始检验票据");
        // Uses the ids saved in onPaymentParamsFetch; the screen closes right away, and the
        // check's result reaches the listener as 104 or 103.
        validateWeChatReceipt(paymentId, transactionId);
        uiAction.finishPayment();
    }

    @Override
    public void onWeChatPayFailure(String error) {
        LogUtil.e(error);
        // The error text is only logged; the listener gets status 102 with no error object.
        listener.onPayResult(102, null);
        uiAction.finishPayment();
    }

    @Override
    public void onWeChatPayCancel() {
        // Cancel is reported as 105 with error code 2 and is also logged as a user-cancel event.
        listener.onPayResult(105, BranelinSDKError.newBuilder(2)
                .setMessage("User cancel WeChat pay")
                .setDomain("SDKErrorDomainSDKClient")
                .build());
        BranelinSDKEvents.logSDKError("WeChatPayUserCancel",
                new HashMap<String, Object>() {
                    {
                        put("sdkOrderID", info.getSdkOrderId());
                    }
                },
                null,
                new BranelinSDKModuleInfo("sdk", "purchase")
        );
        uiAction.finishPayment();
    }
}
