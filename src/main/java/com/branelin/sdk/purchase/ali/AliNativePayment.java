/*
 * Runs one Alipay payment, or a startup receipt check, inside a host activity. onActivityCreate
 * first re-validates any receipt left in preferences. For a new payment it then fetches payment
 * parameters from the server, runs the Alipay SDK on a background thread and posts the result map
 * to a handler, which sends the returned trade number to the server for validation. Outcomes reach
 * the result listener as integer codes 101 to 105, and the UI is released through
 * uiAction.finishPayment(). A receipt whose validation fails is written back to preferences so a
 * later run can retry it.
 */
package com.branelin.sdk.purchase.ali;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateAliPayReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.wechat.WeChatNativePayment;
import com.branelin.sdk.purchase.wechat.WeChatPayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现支付宝原生支付
 */

public class AliNativePayment implements PaymentAction {

    /**
     * Preferences key for an Alipay receipt whose server validation failed. It is written only in
     * the failure callback and removed only after a successful validation.
     */
    public static final String aliPayValidateKey = "ali_pay_validate_key";

    private PaymentUIAction uiAction;
    /**
     * True for the startup check from AliPayManager.init, where only a stored receipt is validated
     * and no new payment starts. False for a payment launched through AliPayActivity.
     */
    private boolean fromInit;
    /**
     * Set in onActivityCreate and used by PayTask and for preference reads and writes, so
     * onActivityCreate must run before any other method.
     */
    private Activity activity;
    /**
     * Payment id from the server parameters, kept so the trade number that Alipay returns can be
     * validated together with it.
     */
    private String paymentId;
    private BasePayManager.OnPayResultInternalListener resultListener;
    /**
     * Null for the startup check, which is why the validation callbacks test it.
     * onPaymentParamsFetch and the result handler run only on the payment path, where it comes
     * from the activity intent.
     */
    private BranelinPayInfo payInfo;

    AliNativePayment(BranelinPayInfo payInfo, PaymentUIAction uiAction, boolean fromInit, BasePayManager.OnPayResultInternalListener
      resultListener) {
        this.payInfo = payInfo;
        this.uiAction = uiAction;
        this.fromInit = fromInit;
        this.resultListener = resultListener;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // Both receipt keys are read first. A stored Alipay receipt takes priority, and a WeChat
        // receipt is re-checked only when no Alipay one is stored.
        final String aliTradeNo = PreferencesUtil.getString(activity, aliPayValidateKey);
        String weChatTradeNo = PreferencesUtil.getString(activity, WeChatNativePayment.WE_CHAT_PAY_VALIDATE_KEY);

        // Startup check: validate the stored receipt or, with none stored, release the UI at once.
        if (fromInit) {
            if (!StringUtil.isBlank(aliTradeNo)) {
                // 票据保存格式为 "tradeNo paymentId"
                String[] strings = aliTradeNo.split(" ");
                LogUtil.d("初始化，校验先前的支付宝票据——tradeNo:" + strings[0] + " paymentId:" + strings[1]);
                // With fromInit true, validateReceipt releases the UI itself on failure, and on
                // success too.
                validateReceipt(strings[0], strings[1]);
            } else {
                LogUtil.d("AliNativePayment---无票据退出");
                uiAction.finishPayment();
            }
        } else {
            // Payment path: an older receipt is re-validated alongside the new payment, and both
            // branches fall through to the parameter fetch, so the check does not hold up the
            // purchase.
            if (!StringUtil.isBlank(aliTradeNo)) {
                String[] strings = aliTradeNo.split(" ");
                LogUtil.d("支付中，校验先前的支付宝票据——tradeNo:" + strings[0] + " paymentId:" + strings[1]);
                validateReceipt(strings[0], strings[1]);
            } else if (!StringUtil.isBlank(weChatTradeNo)) {
                LogUtil.d("支付中，校验先前的微信票据——" + " paymentId:" + weChatTradeNo);
                // Re-checks the stored WeChat receipt through WeChatPayActivity with a null
                // payInfo. Only a 103 reported with an error releases this UI; 104 just resets
                // polling.
                WeChatPayActivity.start(activity, null, true, new BasePayManager
                  .OnPayResultInternalListener() {
                    @Override
                    public void onPayResult(int code) {
                        // Code 104 means the earlier receipt validated, so polling is reset; the
                        // parameters are fetched once, at the end of this branch.
                        if (code == 104) {
                            LogUtil.d("校验先前的微信票据，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            SDKPurchaseDelegate.getInstance().resetPolling();
                        }
                    }

                    @Override
                    public void onPayResult(int code, BranelinSDKError error) {
                        if (code == 103) {
                            uiAction.finishPayment();
                        }
                    }
                });
            }
            // Runs on every payment-path call, whatever the receipt checks do. The Alipay sheet
            // opens only after the server returns parameters.
            onPaymentParamsFetch();
        }

    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {

    }

    @Override
    public void onPaymentParamsFetch() {
        // ALI_PAY selects the channel, and the order fields from payInfo are sent with it in the
        // fetch call.
        CmdPurchaseGetPaymentParams fetchPaymentParamsCmd = new CmdPurchaseGetPaymentParams("ALI_PAY");
        fetchPaymentParamsCmd.fetch(new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSuccess(BranelinSDKPaymentParams paymentParams) {
                // Stored before startAliPay because the result handler later pairs it with
                // Alipay's trade number.
                paymentId = paymentParams.getPaymentId();
                startAliPay(paymentParams.getOrderInfo());
                BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap<String, String>() {
                    {
                        put("sdkOrderID", payInfo.getSdkOrderId());
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                // 101 means the parameters could not be fetched, so Alipay is never called for
                // this order.
                resultListener.onPayResult(101, error);
                BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap<String, String>() {

                    {
                        put("sdkOrderID", payInfo.getSdkOrderId());
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                uiAction.finishPayment();
            }
        }, payInfo.getSdkOrderId(), payInfo.getCurrency(), payInfo.getPrice(), payInfo.getDeveloperPayload(), payInfo.getExtraInfo());
    }

    /**
     * Asks the server to confirm a trade. Success removes the stored receipt and reports 104.
     * Failure reports 103 and writes "tradeNo paymentId" back, so a receipt stays stored until one
     * validation succeeds.
     */
    private void validateReceipt(final String tradeNo, final String paymentId) {
        LogUtil.d("开始验证" + tradeNo + "  " + paymentId);

        CmdValidateAliPayReceipt cmdValidateReceipt = new CmdValidateAliPayReceipt();
        cmdValidateReceipt.execute(new CmdValidateAliPayReceipt.ValidateAliPayReceiptListener() {
            @Override
            public void onValidateAliPayReceiptSuccess() {
                PreferencesUtil.removeKey(activity, aliPayValidateKey);
                BranelinSDKEvents.logSDKInfo("SDK_validateAliPayReceiptSuccess",
                  new HashMap<String, String>() {
                      {
                          put("itemID", payInfo != null ? payInfo.getItemId() : "");
                      }
                  }, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("回调onValidateAliPayReceiptSuccess");
                resultListener.onPayResult(104);
                // On the payment path the UI is left to the parameter fetch and the result
                // handler, which call finishPayment themselves.
                if (fromInit) {
                    uiAction.finishPayment();
                }
            }

            @Override
            public void onValidateAliPayReceiptFail(BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_validateAliPayReceiptFail",
                  new HashMap<String, String>() {
                      {
                          put("itemID", payInfo != null ? payInfo.getItemId() : "");
                      }
                  }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("验证失败：" + error.toString());
                resultListener.onPayResult(103, error);
                // 保存票据，下次再校验
                PreferencesUtil.putString(activity, aliPayValidateKey, tradeNo + " " + paymentId);
                uiAction.finishPayment();
            }
        }, tradeNo, paymentId);
    }

    private static final int MSG_PAY_RESULT = 1;
    /**
     * Handler bound to the looper of the thread that builds this object. startAliPay posts the
     * blocking PayTask result here so it is handled off the worker thread.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    @SuppressWarnings("unchecked")
                    Map<String, String> resultMap = (Map<String, String>) msg.obj;
                    // A null map skips all reporting but still releases the UI below.
                    if (resultMap != null) {
                        String result = resultMap.get("result");
                        String resultStatus = resultMap.get("resultStatus");
                        BranelinSDKEvents.logSDKInfo("AliPayPurchaseFinished",
                          new HashMap<String, String>() {
                              {
                                  put("sdkOrderID", payInfo.getSdkOrderId());
                                  put("payResult", resultMap.toString());
                              }
                          }, new BranelinSDKModuleInfo("sdk", "purchase"));
                        // On status 9000, alipay_trade_app_pay_response.trade_no is read from the
                        // result string and that trade is validated. The listener then hears 104
                        // or 103 from validateReceipt, not from this branch.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            try {
                                JSONObject object =
                                  (JSONObject) new JSONObject(result).get("alipay_trade_app_pay_response");
                                String tradeNo = object.getString("trade_no");
                                LogUtil.d("支付宝订单号：" + tradeNo);
                                validateReceipt(tradeNo, paymentId);
                            } catch (JSONException e) {
                                LogUtil.e(e);
                            }

                            LogUtil.d("支付宝支付结束");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            resultListener.onPayResult(105, BranelinSDKError
                              .newBuilder(2)
                              .setMessage("User cancel ali pay")
                              .setDomain("SDKErrorDomainSDKClient").build());
                        } else {
                            LogUtil.e("支付宝支付失败：" + resultStatus + "  " + resultStatus);
                            resultListener.onPayResult(102, null);
                        }
                    }
                    // Runs for every status, so on 9000 the UI is released while validation is
                    // still pending. The validation callbacks use this object's own listener
                    // field, so they still report afterwards.
                    uiAction.finishPayment();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * payV2 blocks until the Alipay flow returns, so it runs on a background thread, and the
     * result map is sent back through resultHandler.
     */
    private void startAliPay(final String orderInfo) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("发起支付宝支付");
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        });
    }
}
