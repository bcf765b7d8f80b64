/*
 * Hosts AliNativePayment in a mask activity. start() keeps the caller's listener in a static field
 * and passes the order and the fromInit flag through the intent. onCreate builds the payment and
 * forwards each lifecycle event to it, and finishPayment clears the listener and closes the
 * activity.
 */
package com.branelin.sdk.purchase.ali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.EnvUtils;
import com.base.util.LogUtil;
import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseMaskActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

/**
 * 使用透明Activity承接支付宝支付流程
 */
public class AliPayActivity extends BaseMaskActivity implements PaymentAction.PaymentUIAction {
  private static final String isFromInitExtra = "isFromInit";
  /**
   * Static because a listener cannot travel in an Intent. start must run before onCreate reads it,
   * and a second start before that replaces the first listener.
   */
  private static BasePayManager.OnPayResultInternalListener pendingResultListener;

  public static void start(Context context, BranelinPayInfo payInfo, boolean
      isFromInit, BasePayManager.OnPayResultInternalListener listener) {
    pendingResultListener = listener;
    Intent intent = new Intent(context, AliPayActivity.class);
    intent.putExtra(isFromInitExtra, isFromInit);
    intent.putExtra("payInfo", payInfo);
    context.startActivity(intent);
  }

  @Override
  public int getLayoutId() {
    return R.layout.branelin_activity_loading_view;
  }

  private PaymentAction paymentAction;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    LogUtil.d("AliPay---Env = " + EnvUtils.geEnv());
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null) {
      boolean fromInit = intent.getBooleanExtra(isFromInitExtra, false);
      BranelinPayInfo payInfo = intent.getParcelableExtra("payInfo");
      // The payment keeps its own reference to the listener, so clearing the static field later
      // does not cut off callbacks still in flight.
      paymentAction = new AliNativePayment(payInfo, this,
          fromInit, pendingResultListener);
      paymentAction.onActivityCreate(this, savedInstanceState);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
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
    // Called by AliNativePayment when its flow ends. Clears the static handoff so no listener
    // stays referenced after the activity closes.
    pendingResultListener = null;
    finish();
  }
}
