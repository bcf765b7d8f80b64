/*
 * Hosts a WeChatNativePayment on a loading screen. start keeps the listener in a static field and
 * passes the pay info and init flag through the Intent. onCreate builds the payment from these,
 * and each lifecycle call is then forwarded to it. The payment ends the screen by calling
 * finishPayment.
 */
package com.branelin.sdk.purchase.wechat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseMaskActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class WeChatPayActivity extends BaseMaskActivity implements PaymentAction.PaymentUIAction {
    /**
     * Static because a listener cannot travel in an Intent; each start call replaces the previous
     * one, so the latest caller receives the results.
     */
    private static BasePayManager.OnPayResultInternalListener payResultListener;
    private final static String fromInitKey = "isFromInit";
    private PaymentAction paymentAction;

    public static void start(Context context, BranelinPayInfo info, boolean isFromInitiation, BasePayManager.OnPayResultInternalListener listener) {
        payResultListener = listener;
        Intent intent = new Intent(context, WeChatPayActivity.class);
        intent.putExtra(fromInitKey, isFromInitiation);
        intent.putExtra("payInfo", info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            boolean isFromInit = intent.getBooleanExtra(fromInitKey, false);
            BranelinPayInfo info = intent.getParcelableExtra("payInfo");
            // The activity itself is passed as the UI action, so the payment's finishPayment calls
            // end this screen.
            paymentAction = new WeChatNativePayment(info, this, isFromInit, payResultListener);
            paymentAction.onActivityCreate(this, savedInstanceState);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.branelin_activity_loading_view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding resume and pause lets the payment close this screen when the user returns
        // from the WeChat client.
        paymentAction.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paymentAction.onActivityPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        paymentAction.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        paymentAction.onActivityDestroy(this);
    }


    @Override
    public void finishPayment() {
        finish();
    }
}
