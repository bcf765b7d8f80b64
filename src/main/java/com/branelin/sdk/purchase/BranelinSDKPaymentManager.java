package com.branelin.sdk.purchase;

import android.content.Context;

import com.base.IPublic;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;

import java.util.List;

/**
 * 应用内购买模块接口
 */

@SuppressWarnings({"unused", "UnusedParameters"}) /* exported public function */
public class BranelinSDKPaymentManager implements IPublic {
  // Private so the only instance is the one built by InstanceHolder; callers go through
  // getInstance().
  private BranelinSDKPaymentManager() {

  }

  // The holder class is loaded on first call, so the instance is created lazily and the JVM's
  // class initialization makes that creation happen once even under concurrent calls.
  public static BranelinSDKPaymentManager getInstance() {
    return BranelinSDKPaymentManager.InstanceHolder.instance;
  }

  // Every public method forwards to this delegate, so the manager itself holds no payment state
  // and adds no checks of its own.
  private SDKPurchaseDelegate delegate = SDKPurchaseDelegate.getInstance();

  /**
   * 支付模块初始化
   *
   * @param context context
   */
  public void SDKPaymentInit(Context context) {
    delegate.init(context);
  }

  /**
   * 设置监听获取未消耗数据（非订阅物品）
   *
   * @param productIdentifier   product标识
   * @param updatedListenerCall 回调参数见{@link BranelinSDKUnconsumedItemUpdatedCallback}
   */
  public void setUnconsumedItemUpdatedListener(String productIdentifier, BranelinSDKUnconsumedItemUpdatedCallback updatedListenerCall) {
    delegate.setUnconsumedItemUpdatedListener(productIdentifier, updatedListenerCall);
  }

  /**
   * 设置监听获取订阅数据回调
   * 非订阅进行{@link #setUnconsumedItemUpdatedListener(String, BranelinSDKUnconsumedItemUpdatedCallback)}设置
   *
   * @param productIdentifier    product标识
   * @param updatedSubscribeItem 回调参数
   */
  public void setSubscriptionItemUpdatedListener(String productIdentifier, BranelinSDKSubscriptionItemUpdatedCallback updatedSubscribeItem) {
    delegate.setSubscriptionItemUpdatedListener(productIdentifier, updatedSubscribeItem);
  }

  /**
   * 恢复订阅数据
   *
   * @param restoreSubscriptionListener 回调参数
   */
  public void restoreSubscription(RestoreSubscriptionListener restoreSubscriptionListener) {
    delegate.restoreSubscriptions(restoreSubscriptionListener);
  }

  /**
   * 获取支付物品详情
   *
   * @param paymentItemIds   物品itemId集合
   * @param paymentDetailsRs 请求回调
   */
  public void fetchPaymentItemDetails(String[] paymentItemIds, BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> paymentDetailsRs) {
    delegate.fetchPaymentItemDetails(paymentItemIds, paymentDetailsRs);
  }

  /**
   * 查询未消耗数据
   *
   * @param productId       productId
   * @param purchasedItemRs 请求回调
   */
  public void fetchUnconsumedPurchasedItems(String productId, BranelinSDKCallback<List<BranelinSDKPurchasedItem>> purchasedItemRs) {
    delegate.fetchUnconsumedItems(productId, purchasedItemRs);
  }


  /**
   * 查询该productId对应的所有已购买数据
   *
   * @param productId productId
   * @param list 查询结果列表回调
   */
  public void fetchAllPurchasedItems(String productId, BranelinSDKCallback<List<BranelinSDKPurchasedItem>> list) {
    delegate.fetchPurchasedItems(productId, list);
  }

  /**
   * 查询该productId对应的所有已购买订阅数据
   *
   * @param productId productId
   * @param list 查询结果列表回调
   */
  public void fetchAllPurchasedSubscriptionItems(String productId, BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> list) {
    delegate.fetchSubscriptionItems(productId, list);
  }


  /**
   * 消耗 对应购买流程 {@link BranelinSDKPaymentManager#startPayment(BranelinSDKPaymentInfo info, BranelinSDKPaymentCallback paymentCallback) }
   *
   * @param purchaseToken 数据标记
   */
  public void consumePurchase(String purchaseToken) {
    delegate.consumePurchasedItem(purchaseToken);
  }


  /**
   * 开始购买
   *
   * @param paymentInfo     支付信息
   * @param paymentCallback 支付信息返回
   */
  public void startPayment(BranelinSDKPaymentInfo paymentInfo, BranelinSDKPaymentCallback paymentCallback) {
    delegate.startPayment(paymentInfo, paymentCallback);
  }

  // Releases the delegate; the singleton itself stays, so later calls still reach the same
  // delegate object.
  public void destroy() {
    delegate.destroy();
  }

  private static class InstanceHolder {
    static BranelinSDKPaymentManager instance = new BranelinSDKPaymentManager();
  }
}
