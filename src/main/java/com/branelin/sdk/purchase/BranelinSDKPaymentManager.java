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
   * @param characterID   角色ID
   * @param updatedListenerCall 回调参数见{@link BranelinSDKUnconsumedItemUpdatedCallback}
   */
  public void setUnconsumedItemUpdatedListener(String characterID, BranelinSDKUnconsumedItemUpdatedCallback updatedListenerCall) {
    delegate.setUnconsumedItemUpdatedListener(characterID, updatedListenerCall);
  }

  /**
   * 设置监听获取订阅数据回调
   * 非订阅进行{@link #setUnconsumedItemUpdatedListener(String, BranelinSDKUnconsumedItemUpdatedCallback)}设置
   *
   * @param characterID    角色ID
   * @param updatedSubscribeItem 回调参数
   */
  public void setSubscriptionItemUpdatedListener(String characterID, BranelinSDKSubscriptionItemUpdatedCallback updatedSubscribeItem) {
    delegate.setSubscriptionItemUpdatedListener(characterID, updatedSubscribeItem);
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
   * @param characterID       角色ID
   * @param purchasedItemRs 请求回调
   */
  public void fetchUnconsumedPurchasedItems(String characterID, BranelinSDKCallback<List<BranelinSDKPurchasedItem>> purchasedItemRs) {
    delegate.fetchUnconsumedItems(characterID, purchasedItemRs);
  }


  /**
   * 查询该角色对应的所有已购买数据
   *
   * @param characterID 角色ID
   * @param list 查询结果列表回调
   */
  public void fetchAllPurchasedItems(String characterID, BranelinSDKCallback<List<BranelinSDKPurchasedItem>> list) {
    delegate.fetchPurchasedItems(characterID, list);
  }

  /**
   * 查询该角色对应的所有已购买订阅数据
   *
   * @param characterID 角色ID
   * @param list 查询结果列表回调
   */
  public void fetchAllPurchasedSubscriptionItems(String characterID, BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> list) {
    delegate.fetchSubscriptionItems(characterID, list);
  }


  /**
   * 消耗 对应购买流程 {@link BranelinSDKPaymentManager#startPayment(BranelinSDKPaymentInfo info, BranelinSDKPaymentCallback paymentCallback) }
   *
   * @param sdkOrderID 订单ID
   */
  public void consumePurchase(String sdkOrderID) {
    delegate.consumePurchasedItem(sdkOrderID);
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
