/*
 * Caches the server's item catalog and the account's purchased and subscription items, and runs a
 * Handler-driven poll that reports new unconsumed orders and changed subscriptions to registered
 * listeners. init must run first: it stores the Context, creates the poll handler and registers a
 * login listener. On login, that listener sets up the distributor's pay managers, consumes any
 * leftover unconsumed orders and starts any polling that was requested while logged out. The
 * public fetchers each keep a 30-second window and otherwise go to the server through command
 * objects; results land in shared fields and reach callers on the main thread. startPayment checks
 * the request and shows the payment method list, then hands the chosen method to the matching pay
 * manager and maps its status codes onto the caller's callback.
 */
package com.branelin.sdk.purchase.func;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.appsflyer.AppsFlyerLib;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdConsumePurchased;
import com.branelin.sdk.commond.task.CmdGetPurchasedItems;
import com.branelin.sdk.commond.task.CmdPurchaseGetCatalog;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.purchase.RestoreSubscriptionListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItemUpdatedCallback;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;
import com.branelin.sdk.purchase.ali.AliPayManager;
import com.branelin.sdk.purchase.google.GooglePayManager;
import com.branelin.sdk.purchase.oppo.OppoPayManager;
import com.branelin.sdk.purchase.vivo.VivoPayManager;
import com.branelin.sdk.purchase.wechat.WeChatPayManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One process-wide instance, reached through getInstance; all of its state lives in the instance
 * fields declared at the end of the class.
 */
public class SDKPurchaseDelegate {
    /**
     * Freshness window shared by the catalog, purchased, unconsumed and subscription fetchers.
     * Each fetcher stores its timestamp on every call, so the window runs from that fetcher's
     * previous call, not from its last server fetch.
     */
    private static final int cacheTtlMillis = 30000;

    /**
     * Private, so the only instance is the one built in InstanceHolder.
     */
    private SDKPurchaseDelegate() { }

    /**
     * The JVM initialises InstanceHolder on first use, so the instance is created lazily and
     * exactly once.
     */
    public static SDKPurchaseDelegate getInstance() {
        return SDKPurchaseDelegate.InstanceHolder.instance;
    }

    /**
     * 初始化支付模块
     * @param context 上下文
     */
    public void init(Context context) {
        // A second init is ignored, so the Context, poll handler and login listener come from the
        // first call only; destroy does not clear this flag.
        if (initialized) {
            return;
        }

        initialized = true;

        // Used later for preferences, config reads, locale lookup and the pay managers, so every
        // method that touches context depends on init having run.
        this.context = context;
        // startPolling, resetPolling and the login listener all post messages to this handler, so
        // they rely on init having created it.
        pollHandler = new PollHandler(this);

        // With an account already present the catalog loads at once; otherwise the login listener
        // loads it if the catalog is still empty.
        if (isLoggedIn()) {
            fetchPaymentCatalog(null, null);
        }

        // The listener removes itself after its first run, so only the first login after init gets
        // the pay manager setup and the consume pass.
        CommonLoginManager.getInstance().addOnLoginFinishedListener(loginFinishedListener);
        PaymentListManager.getInstance().initPaymentList(context);

        BranelinSDKEvents.logSDKInfo("SDK_paymentInit",
                new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * 伺服器未消耗商品有更新时的 callback
     * @param characterID 角色ID
     * @param listener 伺服器未消耗商品有更新时的 callback
     */
    public void setUnconsumedItemUpdatedListener(final String characterID,
                                                 BranelinSDKUnconsumedItemUpdatedCallback listener) {
        // Both listener setters share one characterId; the later call wins.
        updateCharacterId(characterID);
        // Lets resetPolling queue polls; before any listener is set, resetPolling only resets the
        // delay.
        hasCallbacksRegistered = true;
        unconsumedItemCallback = listener;
        // With the cache emptied, the next poll counts every unconsumed order as new, so the new
        // listener hears about all of them once.
        unconsumedItemCache.clear();

        // Only the first setter call actually starts polling; later calls just swap the callback
        // and clear its cache.
        startPolling();

        BranelinSDKEvents.logSDKInfo("SDK_setUnconsumedItemUpdatedListener", new HashMap<String, String>() {{
            put("characterID", characterID);
        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * 伺服器订阅型商品有更新时的 callback
     * @param characterID 角色ID
     * @param listener 伺服器订阅型商品有更新时的 callback
     */
    public void setSubscriptionItemUpdatedListener(final String characterID,
                                                   BranelinSDKSubscriptionItemUpdatedCallback listener) {
        updateCharacterId(characterID);
        hasCallbacksRegistered = true;
        subscriptionItemCallback = listener;
        // After clearing, the next poll treats every subscription as changed and reports the whole
        // list to the new listener.
        subscriptionItemCache.clear();

        startPolling();

        BranelinSDKEvents.logSDKInfo("SDK_setSubscriptionItemUpdatedListener", new HashMap<String, String>() {{
            put("characterID", characterID);
        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * 订阅型商品恢复
     * @param restoreListener 回调
     */
    public void restoreSubscriptions(final RestoreSubscriptionListener restoreListener) {
        // Like its siblings, nothing is restored while logged out.
        if (!isLoggedIn()) {
            if (restoreListener != null) {
                restoreListener.restoreFailed(BranelinSDKError.newBuilder(10049)
                        .setMessage("SDKIsNotLoggedIn")
                        .setDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }

        // Only the Google Play manager is asked to restore, whatever distributor is configured.
        GooglePayManager.getInstance().restoreSubscriptions(context, new GooglePayManager.OnRestoreSubsResultListener() {
            @Override
            public void onRestoreSuccess() {
                if (restoreListener != null) {
                    restoreListener.restoreSuccess();
                }
                LogUtil.d("订阅恢复成功---重置轮询时间");
                // A successful restore puts the poll back to a one-second delay, provided a
                // listener has been registered.
                resetPolling();
            }

            @Override
            public void onRestoreFailed(BranelinSDKError error) {
                if (restoreListener != null) {
                    restoreListener.restoreFailed(error);
                }
            }
        });
    }

    /**
     * 拉取商品列表详情接口
     * @param itemIDs 需要拉取的 itemID 列表，如不指定则返回所有 itemID 的商品列表
     * @param callback 结果回调
     */
    public void fetchPaymentItemDetails(
            final String[] itemIDs,
            final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> callback) {
        // Example: calls at t=0 and t=10 000 ms give lastUpdateTime 10 000, which is under 30 000,
        // so the second call is served from the catalog if it holds items. The stored time moves
        // on every call, so steady calls less than 30 s apart keep being served from the cache.
        long currentTime = System.currentTimeMillis();
        long lastUpdateTime = currentTime - lastPaymentCatalogFetchTime;
        lastPaymentCatalogFetchTime = currentTime;

        // Here the test is < and also needs a non-empty catalog; an empty catalog always goes to
        // the server, whatever the timing.
        if (lastUpdateTime < cacheTtlMillis && paymentItemDetails.size() > 0) {
            if (callback != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // getPaymentItemDetails filters by the requested IDs, or returns the live
                        // catalog list when itemIDs is null.
                        callback.success(getPaymentItemDetails(itemIDs));
                    }
                });
            }

            BranelinSDKEvents.logSDKInfo("SDK_paymentItemDetailsFetchFrequently",
                    new BranelinSDKModuleInfo("sdk", "purchase"));
        } else {
            // The server path rebuilds the catalog, and fetchPaymentCatalog answers the callback
            // itself.
            fetchPaymentCatalog(itemIDs, callback);
        }

        BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentItemDetailsCalled",
                new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * 获取未消耗商品
     * @param characterID 角色ID
     * @param listener 结果回调
     */
    public void fetchUnconsumedItems(final String characterID,
                                      final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        // When logged out, this returns without ever calling the listener, like the other fetchers
        // here.
        if (!isLoggedIn()) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        long lastUpdateTime = currentTime - lastUnconsumedFetchTime;
        lastUnconsumedFetchTime = currentTime;

        // The test here is >, unlike the catalog's <. The stored time starts at 0, so the first
        // call always takes this branch.
        if (lastUpdateTime > cacheTtlMillis) {
            // fetchPurchasedItems keeps its own 30 s window, so this branch can still get the
            // cached purchasedItems list instead of a new server answer.
            fetchPurchasedItems(characterID, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                @Override
                public void success(List<BranelinSDKPurchasedItem> result) {
                    if (listener != null) {
                        // The unconsumed cache is rebuilt only when a listener is present; with a
                        // null listener it stays as it was.
                        updateUnconsumedCache(result);
                        // The caller gets a copy of the cache values, which hold only consume
                        // state 0, not the raw server list.
                        listener.success(new ArrayList<>(unconsumedItemCache.values()));
                    }
                }

                @Override
                public void failure(BranelinSDKError error) {
                    if (listener != null) {
                        listener.failure(error);
                    }
                }
            });
        } else {
            if (listener != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // If no fetch or poll has filled the cache yet, this returns an empty
                        // list.
                        listener.success(new ArrayList<>(unconsumedItemCache.values()));
                    }
                });
            }

            BranelinSDKEvents.logSDKInfo("SDK_unconsumedItemsReturnCache",
                    new HashMap<String, String>() {{
                        put("characterID", characterID);
                    }}, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    /**
     * 获取已购买商品
     * @param characterID 角色ID
     * @param callback 结果回调
     */
    public void fetchPurchasedItems(final String characterID,
                                     final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> callback) {
        if (!isLoggedIn()) {
            return;
        }

        // Needed only to fill in a blank characterID; the isLoggedIn check above ensures the
        // account is not null.
        CommonAccount commonAccount = CommonLoginManager.getInstance().getCurrentAccount();
        long currentTime = System.currentTimeMillis();
        long lastUpdateTime = currentTime - lastPurchasedFetchTime;
        lastPurchasedFetchTime = currentTime;

        if (lastUpdateTime > cacheTtlMillis) {
            // Example: characterID "" is replaced by the account uid before the request; a
            // non-blank ID is sent unchanged.
            fetchPurchasedItemsFromServer(
                    StringUtil.isBlank(characterID) ? commonAccount.getUid() : characterID, callback, null);
        } else {
            LogUtil.d("Pull purchased items from the cache");

            if (callback != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hands over the shared purchasedItems field itself, which is still null
                        // if no server fetch has succeeded yet.
                        callback.success(purchasedItems);
                    }
                });
            }

            BranelinSDKEvents.logSDKInfo("SDK_purchasedItemsReturnCache", new HashMap<String, String>() {{
                put("characterID", characterID);
            }}, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    /**
     * 获取订阅中商品
     * @param characterID 角色ID
     * @param callback 结果回调
     */
    public void fetchSubscriptionItems(final String characterID,
                                        final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> callback) {
        if (!isLoggedIn()) {
            return;
        }

        CommonAccount commonAccount = CommonLoginManager.getInstance().getCurrentAccount();
        long currentTime = System.currentTimeMillis();
        long lastUpdateTime = currentTime - lastSubscriptionFetchTime;
        lastSubscriptionFetchTime = currentTime;

        if (lastUpdateTime > cacheTtlMillis) {
            // Only the subscription callback is passed, but the consumable part of the same
            // response still refreshes purchasedItems.
            fetchPurchasedItemsFromServer(
                    StringUtil.isBlank(characterID) ? commonAccount.getUid() : characterID, null, callback);
        } else {
            LogUtil.d("Pull subscription items from the cache");

            if (callback != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // As in the purchased path, the shared list is handed over directly and is
                        // null before the first successful fetch.
                        callback.success(subscriptionItems);
                    }
                });
            }

            BranelinSDKEvents.logSDKInfo("SDK_subscriptionItemsReturnCache",
                    new HashMap<String, String>() {{
                        put("characterID", characterID);
                    }}, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    /**
     * 消耗已购买的商品
     * @param sdk_OrderID 订单ID
     */
    public void consumePurchasedItem(final String sdk_OrderID) {
        if (!isLoggedIn()) {
            return;
        }

        // The order ID is stored as both key and value before the server call. The poll leaves out
        // any unconsumed order with a non-blank entry, so the listener does not hear of this order
        // while it is being consumed.
        PreferencesUtil.putString(context, sdk_OrderID, sdk_OrderID);
        // The command reports back through the listener; the start event at the end of this method
        // is logged right after the command is executed.
        new CmdConsumePurchased().execute(sdk_OrderID, new CmdConsumePurchased.CmdConsumePurchasedListener() {
            @Override
            public void onSuccess() {
                BranelinSDKEvents.logSDKInfo("SDK_consumePurchasedSuc", new HashMap<String, String>() {{
                    put("sdkOrderId", sdk_OrderID);
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("SDK consumed success");
                // The marker is removed only on success. After a failure it stays, so later polls
                // keep leaving this order out of the listener's list.
                PreferencesUtil.removeKey(context, sdk_OrderID);

                // A null characterID makes fetchPurchasedItemsFromServer use the stored
                // characterId. This refresh skips the 30 s window, and its failure is ignored.
                fetchPurchasedItemsFromServer(null,
                        new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                    @Override
                    public void success(List<BranelinSDKPurchasedItem> result) {
                        LogUtil.d("Update unconsumed item cache success");
                        updateUnconsumedCache(result);
                    }

                    @Override
                    public void failure(BranelinSDKError error) { }
                }, null);
            }

            @Override
            public void onFailure(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_consumePurchasedFail",
                            new HashMap<String, String>() {{
                                put("sdkOrderId", sdk_OrderID);
                            }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("SDK consumed fail：" + error.toString());
            }
        });

        BranelinSDKEvents.logSDKInfo("SDK_willConsumePurchasedItem",
                new HashMap<String, String>() {{
                    put("sdkOrderId", sdk_OrderID);
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * 发起支付接口
     * @param info 商品支付信息
     * @param callback 支付结果回调
     */
    public void startPayment(final BranelinSDKPaymentInfo info, final BranelinSDKPaymentCallback callback) {
        // The disable flag is checked before login, so even a logged-out caller gets error 10051
        // with SDKNotAllowedPayment when purchasing is disabled.
        if (SDKConfigManager.getBoolean(SDKConfigManager.ConfigName.KEY_DISABLE_PURCHASE, false, context)) {
            if (callback != null) {
                callback.paymentFailed(info, BranelinSDKError.newBuilder(10051)
                        .setMessage("SDKNotAllowedPayment")
                        .setDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }

        // When logged out, this returns without calling the callback.
        if (!isLoggedIn()) {
            return;
        }

        // A blank itemID throws rather than being reported through the callback.
        if (StringUtil.isBlank(info.getItemID())) {
            throw new IllegalArgumentException("BranelinSDKPaymentInfo.itemID must be set");
        }

        // A blank characterID and a blank region are filled in on the caller's own info object, so
        // the caller sees the new values afterwards.
        if (StringUtil.isBlank(info.getCharacterID())) {
            info.setCharacterID(CommonLoginManager.getInstance().getCurrentAccount().getUid());
        }

        if (StringUtil.isBlank(info.getRegion())) {
            Locale locale;
            // From API 24 the first entry of the configuration's locale list is used; older
            // versions read the single locale field. Only the country code is kept, and Locale
            // returns an empty string when there is none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            info.setRegion(locale.getCountry());
        }

        // The item must be in the index built by the last catalog fetch. An ID not in the catalog
        // fails with "item id illegal!", and the start event is then never logged.
        if (!itemIndexById.containsKey(info.getItemID())) {
            callback.paymentFailed(info,
                    BranelinSDKError.newBuilder(10051)
                            .setMessage("item id illegal!")
                            .setDomain("SDKErrorDomainSDKClient").build());
            return;
        }

        // The index gives a position in paymentItemDetails. The two stay in step because
        // fetchPaymentCatalog rebuilds them together.
        int itemIndex = itemIndexById.get(info.getItemID());
        final BranelinSDKPaymentItemDetails itemDetails = paymentItemDetails.get(itemIndex);

        if (itemDetails != null) {
            // PaymentListManager reports back either a list result or the chosen method along with
            // an SDK order ID; of the list results, only a failed one reaches the caller's
            // callback.
            PaymentListManager.getInstance().showPaymentListUI(
                    context, itemDetails, info, new PaymentListManager.PaymentListAction() {
                        @Override
                        public void onPaymentListResult(boolean status, BranelinSDKError error) {
                            // A successful list load is only logged; the payment itself continues
                            // in onPaymentMethodSelected.
                            if (status) {
                                LogUtil.d("Get payment list success");
                            } else {
                                if (callback != null) {
                                    callback.paymentFailed(info, error);
                                }
                            }
                        }

                        @Override
                        public void onPaymentMethodSelected(String sdkOrderId, BranelinSDKPaymentMethods type) {
                            LogUtil.d("Payment types：" + type.getType());
                            // The method's store item ID takes precedence. For example, a store ID
                            // "p1" is sent in place of the SDK item ID, and a blank store ID falls
                            // back to info.getItemID().
                            String payItemId = type.getStoreItemId();
                            String itemId = StringUtil.isBlank(payItemId) ? info.getItemID() : payItemId;
                            // Price and currency come from the chosen method, not from the
                            // caller's info; the price is passed as a string.
                            BranelinPayInfo payInfo = new BranelinPayInfo(itemId, sdkOrderId,
                                    type.getPayload(), String.valueOf(type.getPrice()),
                                    type.getCurrency(), info.getRegion());
                            BasePayManager payManager = null;
                            String payTag = null;

                            // The method's type string picks the pay manager singleton, and the
                            // tag used in launchPayment's event names.
                            switch (type.getType()) {
                                case "ALI_PAY":
                                    LogUtil.d("Check ali pay");
                                    payManager = AliPayManager.getInstance();
                                    payTag = "AliPay";
                                    break;
                                case "WECHAT_PAY":
                                    LogUtil.d("Check wechat pay");
                                    payManager = WeChatPayManager.getInstance();
                                    payTag = "WeChatPay";
                                    break;
                                case "OPPO_PAY":
                                    LogUtil.d("Check oppo pay");
                                    payManager = OppoPayManager.getInstance();
                                    payTag = "OppoPay";
                                    break;
                                case "VIVO_PAY":
                                    LogUtil.d("Check vivo pay");
                                    payManager = VivoPayManager.getInstance();
                                    payTag = "VivoPay";
                                    break;
                                case "GOOGLE_PLAY_STORE":
                                    LogUtil.d("Check google pay");
                                    payManager = GooglePayManager.getInstance();
                                    payTag = "GooglePay";
                                    break;
                                default:
                                    break;
                            }

                            // Catalog type "1" is passed as consumable; any other type passes
                            // false.
                            launchPayment(payManager, payTag, payInfo, itemDetails.getType().equals("1"),
                                    info, callback, sdkOrderId);

                            // The purchase event goes to AppsFlyer as soon as payment is launched,
                            // before any pay result, and uses the catalog's price and currency
                            // rather than the chosen method's.
                            Map<String, Object> afParams = new HashMap<>();
                            afParams.put("af_content_type", itemDetails.getType().equals("1") ? "consume" : "subs");
                            afParams.put("af_content_id", itemDetails.getItemID());
                            afParams.put("af_content", itemDetails.getDisplayName());
                            afParams.put("af_currency", itemDetails.getCurrency());
                            afParams.put("af_quantity", 1);
                            afParams.put("af_price", itemDetails.getPrice());
                            afParams.put("af_order_id", sdkOrderId);
                            AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", afParams);
                        }
                    });
        } else {
            LogUtil.e("itemId is not exist");
        }

        // Logged once the list UI has been requested, whether or not the item details slot held a
        // value.
        BranelinSDKEvents.logSDKInfo("SDK_startPaymentCalled", new HashMap<String, Object>() {{
            put("itemID", info.getItemID());
            put("cpOrderId", info.getCpOrderID());
            put("price", info.getPrice());
            put("currency", info.getCurrency());
            put("characterName", info.getCharacterName());
            put("characterID", info.getCharacterID());
            put("serverName", info.getServerName());
            put("serverID", info.getServerID());
        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * On the first call characterId is still null, so no comparison is made. A later, different ID
     * logs an error and still replaces the old one, so polls then use the newest ID.
     */
    private void updateCharacterId(String newCharacterID) {
        if (characterId != null && !characterId.equals(newCharacterID)) {
            LogUtil.e("characterID in SubscriptionItemUpdatedListener and UnconsumedItemUpdatedListener are not the same");
        }

        characterId = newCharacterID;
    }

    /**
     * The only login test in this class: a non-null current account.
     */
    private boolean isLoggedIn() {
        return CommonLoginManager.getInstance().getCurrentAccount() != null;
    }

    /**
     * With IDs, this returns a new list in the requested order and skips null slots. Without IDs
     * it returns the catalog list object itself, so a holder of that list sees later catalog
     * rebuilds.
     */
    private List<BranelinSDKPaymentItemDetails> getPaymentItemDetails(String[] itemIDs) {
        if (itemIDs != null) {
            List<BranelinSDKPaymentItemDetails> requestedItemDetails = new ArrayList<>();

            for (String requestedItemID : itemIDs) {
                int itemIndex = itemIndexById.get(requestedItemID);
                BranelinSDKPaymentItemDetails itemDetails = paymentItemDetails.get(itemIndex);

                if (itemDetails != null) {
                    requestedItemDetails.add(itemDetails);
                }
            }

            return requestedItemDetails;
        } else {
            return paymentItemDetails;
        }
    }

    /**
     * Items with consume state 0 are kept under their SDK order ID and all others are dropped; a
     * repeated order ID keeps the later item. This and setUnconsumedItemUpdatedListener are the
     * only places entries leave the cache, since polling only adds.
     */
    private void updateUnconsumedCache(List<BranelinSDKPurchasedItem> serverUnconsumedItems) {
        if (serverUnconsumedItems == null) {
            return;
        }

        unconsumedItemCache.clear();
        for (BranelinSDKPurchasedItem unconsumedItem : serverUnconsumedItems) {
            if (unconsumedItem.getConsumeState() == 0) {
                unconsumedItemCache.put(unconsumedItem.getSdkOrderID(), unconsumedItem);
            }
        }
    }

    /**
     * Always goes to the server; callers decide beforehand whether the cache window applies.
     */
    private void fetchPaymentCatalog(
            final String[] itemIDs, final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> callback) {
        LogUtil.d("Pull the price list from the server");
        new CmdPurchaseGetCatalog().execute(new CmdPurchaseGetCatalog.CmdGetCatalogListener() {
            @Override
            public void onSuccess(List<BranelinSDKPaymentItemDetails> result) {
                LogUtil.d("Get the price list success：" + result);
                BranelinSDKEvents.logSDKInfo("SDK_getCatalogSuc", new BranelinSDKModuleInfo("sdk", "purchase"));
                // Clearing and refilling happen under one lock, so two catalog results cannot
                // interleave their rebuilds.
                synchronized (BranelinSDKPaymentManager.class) {
                    paymentItemDetails.clear();
                    itemIndexById.clear();
                    int nextItemIndex = 0;
                    for (BranelinSDKPaymentItemDetails itemDetails : result) {
                        paymentItemDetails.add(itemDetails);
                        // Example: a result [A, B] gives A→0 and B→1. If an ID repeats, the list
                        // keeps both entries and the index points at the later one.
                        itemIndexById.put(itemDetails.getItemID(), nextItemIndex);
                        ++nextItemIndex;
                    }

                    if (callback != null) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The filtered list is built when the main-thread runnable runs,
                                // not when the fetch completes.
                                callback.success(getPaymentItemDetails(itemIDs));
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_getCatalogFail", new HashMap<String, Object>() {{
                    // itemIDs is logged as the array object, which is null when all items were
                    // requested.
                    put("itemIDs", itemIDs);
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                if (callback != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * consumableCallback receives consumable results, subscriptionCallback subscription results;
     * both are told of a failure.
     */
    private void fetchPurchasedItemsFromServer(final String characterID,
            final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> consumableCallback,
            final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> subscriptionCallback) {
        // A blank characterID falls back to the stored characterId, which the listener setters,
        // startPolling or the login listener set; it is null if none of them has run.
        LogUtil.d("Pull purchased items from the server");
        new CmdGetPurchasedItems().execute(StringUtil.isBlank(characterID) ? characterId : characterID,
            new CmdGetPurchasedItems.CmdGetPurchasedItemsListener() {
            @Override
            public void onConsumableItemsSuccess(final List<BranelinSDKPurchasedItem> result) {
                BranelinSDKEvents.logSDKInfo("SDK_getPurchasedItems_onConsumableSuc",
                        new BranelinSDKModuleInfo("sdk", "purchase"));
                // The shared fields are updated before the callbacks are posted, so later cache
                // hits in the public fetchers return this result.
                purchasedItems = result;
                if (consumableCallback != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            consumableCallback.success(result);
                        }
                    });
                }
            }

            @Override
            public void onSubscriptionItemsSuccess(final List<BranelinSDKSubscriptionItem> result) {
                BranelinSDKEvents.logSDKInfo("SDK_getPurchasedItems_onSubscriptionSuc",
                        new BranelinSDKModuleInfo("sdk", "purchase"));
                // subscriptionItems is replaced even when no subscription callback was given, as
                // happens in fetchPurchasedItems.
                subscriptionItems = result;
                if (subscriptionCallback != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            subscriptionCallback.success(result);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_getPurchasedItemsFail", new HashMap<String, Object>() {{
                    put("characterID", StringUtil.isBlank(characterID) ? characterId : characterID);
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));

                // Each supplied callback gets the failure. A poll passes both, so its handler
                // hears of one failure twice, and the schedulePoll guard keeps that to a single
                // reschedule.
                if (consumableCallback != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            consumableCallback.failure(error);
                        }
                    });
                }
                if (subscriptionCallback != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            subscriptionCallback.failure(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs at most once for the instance's lifetime; pollingStarted is never cleared, not even by
     * destroy.
     */
    private void startPolling() {
        if (pollingStarted) {
            return;
        }

        if (pollHandler != null) {
            // Drops any message already queued before the first poll is sent.
            pollHandler.removeCallbacksAndMessages(null);
        }

        pollDelayMillis = 1000;

        if (isLoggedIn()) {
            LogUtil.d("The SDK is logged in, query polling is turned on, and it is queried immediately.");
            // A poll needs an ID, so a blank characterId is filled from the account uid.
            if (StringUtil.isBlank(characterId)) {
                characterId = CommonLoginManager.getInstance().getCurrentAccount().getUid();
            }
            // The first poll is sent with no delay; later ones come from schedulePoll using
            // pollDelayMillis.
            pollHandler.sendEmptyMessage(0);
        } else {
            LogUtil.d("The SDK is not logged in, waiting for login to open query polling");
            // The login listener checks this flag and then sends the first poll after login.
            pollPendingLogin = true;
        }

        pollingStarted = true;
    }

    /**
     * Each call adds 15 s, up to a cap of 3 min. Example: 1 000 → 16 000 → 31 000 ms; after eleven
     * increases the delay is 166 000, and the twelfth would give 181 000, so it is set to 180 000.
     */
    private void increasePollDelay() {
        pollDelayMillis = pollDelayMillis + 1000 * 15;
        if (pollDelayMillis > 1000 * 60 * 3) {
            pollDelayMillis = 1000 * 60 * 3;
        }
    }

    /**
     * 将轮询间隔重置为1s并重新开始轮询
     */
    public void resetPolling() {
        // Back to 1 s. Each successful poll after this grows the delay again through
        // increaseDelay.
        pollDelayMillis = 1000;
        // Without a registered listener only the delay is reset; polling is not started from here.
        if (hasCallbacksRegistered) {
            // Queued polls are removed before the new one is posted one second out; pollHandler
            // comes from init.
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler.sendEmptyMessageDelayed(0, pollDelayMillis);
        }
    }

    /**
     * Turns a pay manager's numeric status codes into calls on the caller's callback, each posted
     * to the main thread; codes not listed are ignored. payManager is called directly, so it must
     * be non-null.
     */
    private void launchPayment(final BasePayManager payManager, final String payTag,
                               BranelinPayInfo payInfo, final boolean isConsumable,
                               final BranelinSDKPaymentInfo sdkInfo,
                               final BranelinSDKPaymentCallback callback, final String sdkOrderId) {
        payManager.pay(context, payInfo, isConsumable,
                new BasePayManager.OnPayResultInternalListener() {
            @Override
            public void onPayResult(int statusCode) {
                // Codes without an error: 104 only resets polling. 106 tells the caller the
                // payment is processing, and also resets polling when the tag is OppoPay.
                switch (statusCode) {
                    case 104:
                        LogUtil.d("CP调用支付接口，并且SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                        resetPolling();
                        break;
                    case 106:
                        if (callback != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentProcessing(sdkInfo);
                                }
                            });
                        }
                        if (payTag.equals("OppoPay")) {
                            resetPolling();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPayResult(int statusCode, final BranelinSDKError error) {
                // Codes with an error: 100, 101, 105 and 107 report failure, and 102 and 103
                // report processing. 100, 102 and 107 also log an event; the names for 100 and 102
                // are built from payTag.
                switch (statusCode) {
                    case 100:
                        if (callback != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentFailed(sdkInfo, error);
                                }
                            });
                        }
                        BranelinSDKEvents.logSDKError(payTag + "ApiInitFail", new HashMap<String, String>() {{
                            put("sdkOrderID", sdkOrderId);
                        }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                        break;
                    case 101:
                        if (callback != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentFailed(sdkInfo, error);
                                }
                            });
                        }
                        break;
                    case 102:
                        if (callback != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentProcessing(sdkInfo);
                                }
                            });
                        }
                        BranelinSDKEvents.logSDKInfo(payTag + "LaunchFailOrOvertime",
                                new HashMap<String, String>() {{
                                    put("sdkOrderID", sdkOrderId);
                                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                        break;
                    case 103:
                        if (callback != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentProcessing(sdkInfo);
                                }
                            });
                        }
                        break;
                    case 105:
                        if (callback != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentFailed(sdkInfo, error);
                                }
                            });
                        }
                        break;
                    case 107:
                        if (callback != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentFailed(sdkInfo, error);
                                }
                            });
                        }
                        BranelinSDKEvents.logSDKError("GoogleQueryProductFail",
                                new HashMap<String, String>() {{
                                    put("sdkOrderID", sdkOrderId);
                                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Each message fetches consumable and subscription items in one request. Both result callbacks
     * call increaseDelay and schedulePoll, and the two flags limit each message to one delay
     * increase and one queued next poll.
     */
    private static class PollHandler extends Handler {
        boolean delayIncreased;
        boolean pollScheduled;
        /**
         * Held weakly, so this reference alone does not keep the delegate reachable; handleMessage
         * checks for null before polling.
         */
        private WeakReference<SDKPurchaseDelegate> delegateRef;

        PollHandler(SDKPurchaseDelegate delegate) {
            delegateRef = new WeakReference<>(delegate);
        }

        /**
         * Only the success paths call this, so a poll whose two halves both fail keeps the current
         * delay.
         */
        void increaseDelay() {
            if (!delayIncreased) {
                delayIncreased = true;
                delegateRef.get().increasePollDelay();
            }
        }

        /**
         * Posts the next poll with the delay as it stands now, so an increase made earlier in the
         * same round already applies.
         */
        void schedulePoll() {
            if (!pollScheduled) {
                pollScheduled = true;
                delegateRef.get().pollHandler.sendEmptyMessageDelayed(0, delegateRef.get().pollDelayMillis);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Clearing both flags at the start of each round allows one delay increase and one
            // reschedule for that round.
            delayIncreased = false;
            pollScheduled = false;
            super.handleMessage(msg);
            final SDKPurchaseDelegate manager = delegateRef.get();
            if (manager != null) {
                // A null characterID makes the server call use the delegate's stored characterId.
                manager.fetchPurchasedItemsFromServer(null,
                        new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                    @Override
                    public void success(final List<BranelinSDKPurchasedItem> result) {
                        LogUtil.d("轮询中，已购消耗型商品拉取成功：" + result);
                        // Every successful round lengthens the delay, until resetPolling brings it
                        // back to 1 s.
                        increaseDelay();
                        boolean hasNewOrder = false;
                        final List<BranelinSDKPurchasedItem> unconsumeItems = new ArrayList<>();
                        for (BranelinSDKPurchasedItem purchasedItem : result) {
                            if (purchasedItem.getConsumeState() == 0) {
                                // hasNewOrder is set only for orders not yet in the cache, so the
                                // listener fires only when a new unconsumed order appears, not on
                                // every tick for the same orders. The list it receives, however,
                                // holds every unconsumed order that is not marked locally.
                                if (!manager.unconsumedItemCache.containsKey(purchasedItem.getSdkOrderID())) {
                                    hasNewOrder = true;
                                    manager.unconsumedItemCache.put(purchasedItem.getSdkOrderID(), purchasedItem);
                                }
                                // 本地已记录为正在消耗的订单不再回调
                                if (StringUtil.isBlank(
                                        PreferencesUtil.getString(manager.context, purchasedItem.getSdkOrderID()))) {
                                    unconsumeItems.add(purchasedItem);
                                }
                            }
                        }
                        LogUtil.d("已购未消耗商品缓存：" + String.valueOf(manager.unconsumedItemCache));

                        // Example: the cache holds {o1}, and the server returns unconsumed o1 and
                        // o2 with neither marked in preferences. o2 is new, so the listener
                        // receives [o1, o2]. If o2 were marked instead, it would still be cached
                        // as new, but the list would be [o1].
                        if (manager.unconsumedItemCallback != null && hasNewOrder && unconsumeItems.size() > 0) {
                            manager.unconsumedItemCallback.unconsumedItemUpdated(unconsumeItems);
                            BranelinSDKEvents.logSDKInfo("SDK_unconsumedItemUpdatedWillCallback",
                                    new HashMap<String, List<String>>() {{
                                        List<String> strings = new ArrayList<>();
                                        for (BranelinSDKPurchasedItem item : unconsumeItems) {
                                            strings.add(item.getSdkOrderID());
                                        }
                                        put("sdkOrderID", strings);
                                    }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                        }

                        // The next poll is queued whether or not an update was reported.
                        schedulePoll();
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        LogUtil.e("轮询中，已购消耗型商品拉取失败" + error.toString());
                        // A failed half still queues the next poll, at the current delay.
                        schedulePoll();
                    }
                }, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
                    @Override
                    public void success(List<BranelinSDKSubscriptionItem> result) {
                        LogUtil.d("轮询中，已购订阅型商品拉取成功：" + result);
                        increaseDelay();
                        boolean cacheUpdated = false;
                        final List<BranelinSDKSubscriptionItem> changedSubs = new ArrayList<>();

                        // A subscription counts as changed when its order ID is new, or when its
                        // valid time, invalid time or state differs from the cached copy. Only
                        // changed items are reported, unlike the unconsumed path, which sends the
                        // whole list.
                        for (BranelinSDKSubscriptionItem subscriptionItem : result) {
                            if (!manager.subscriptionItemCache.containsKey(subscriptionItem.getSdkOrderID())) {
                                cacheUpdated = true;
                                manager.subscriptionItemCache.put(subscriptionItem.getSdkOrderID(), subscriptionItem);
                                changedSubs.add(subscriptionItem);
                            } else {
                                BranelinSDKSubscriptionItem oldItem =
                                        manager.subscriptionItemCache.get(subscriptionItem.getSdkOrderID());
                                if (oldItem != null && (oldItem.getValidTime() != subscriptionItem.getValidTime()
                                        || oldItem.getInvalidTime() != subscriptionItem.getInvalidTime()
                                        || oldItem.getState() != subscriptionItem.getState())) {
                                    cacheUpdated = true;
                                    manager.subscriptionItemCache.put(subscriptionItem.getSdkOrderID(), subscriptionItem);
                                    changedSubs.add(subscriptionItem);
                                }
                            }
                        }
                        LogUtil.d("已购订阅商品缓存：" + String.valueOf(manager.subscriptionItemCache) +
                                "  flag:" + cacheUpdated + " update items:" + changedSubs);

                        // Subscriptions missing from the server's answer stay in the cache and are
                        // not reported.
                        if (manager.subscriptionItemCallback != null && cacheUpdated) {
                            manager.subscriptionItemCallback.subscriptionItemUpdated(changedSubs);
                            BranelinSDKEvents.logSDKInfo("SDK_subscriptionItemUpdatedWillCallback",
                                    new HashMap<String, List<String>>() {{
                                        List<String> strings = new ArrayList<>();
                                        for (BranelinSDKSubscriptionItem item : changedSubs) {
                                            strings.add(item.getSdkOrderID());
                                        }
                                        put("sdkOrderID", strings);
                                    }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                        }

                        schedulePoll();
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        LogUtil.e("轮询中，已购订阅型商品拉取失败" + error.toString());
                        schedulePoll();
                    }
                });
            }
        }
    }

    /**
     * 获取支付渠道商品列表对应的 itemID 的商品名
     * @param itemID itemID
     * @return 信息
     */
    public String getItemName(String itemID) {
        // Uses the same index as startPayment; a null slot returns the string "null", not a null
        // reference.
        int itemIndex = itemIndexById.get(itemID);
        final BranelinSDKPaymentItemDetails itemDetails = paymentItemDetails.get(itemIndex);

        if (itemDetails != null) {
            return itemDetails.getDisplayName();
        } else {
            return "null";
        }
    }

    /**
     * Removes the login listener and drops queued polls. initialized and pollingStarted stay true,
     * so neither init nor a listener setter starts these again afterwards.
     */
    public void destroy() {
        CommonLoginManager.getInstance().removeOnLoginFinishedListener(loginFinishedListener);
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Holder idiom: the instance is created when getInstance first loads this class.
     */
    private static class InstanceHolder {
        static SDKPurchaseDelegate instance = new SDKPurchaseDelegate();
    }

    /**
     * Runs on the first login after init. It sets up the pay managers, loads the catalog if it is
     * empty, consumes leftover orders and starts any polling that was waiting for login.
     */
    private CommonLoginManager.OnLoginFinishedListener loginFinishedListener =
            new CommonLoginManager.OnLoginFinishedListener() {
        @Override
        public void onLoginFinished() {
            // Removing itself first means a later login does not repeat this setup.
            CommonLoginManager.getInstance().removeOnLoginFinishedListener(this);
            final String distributor = SDKConfigManager.getString(
                    SDKConfigManager.ConfigName.KEY_DISTRIBUTOR, context, "");
            LogUtil.d("SDK login finished---distributor：" + distributor);

            BasePayManager payManager1 = null;
            BasePayManager payManager2 = null;
            // The distributor selects the pay managers; "CHN_ANDROID" needs two managers, and an
            // unknown or empty distributor initialises none.
            switch (distributor) {
                case "GOOGLE_PLAY":
                    payManager1 = GooglePayManager.getInstance();
                    break;
                case "CHN_ANDROID":
                    payManager1 = AliPayManager.getInstance();
                    payManager2 = WeChatPayManager.getInstance();
                    break;
                case "OPPO":
                    payManager1 = OppoPayManager.getInstance();
                    break;
                case "VIVO":
                    payManager1 = VivoPayManager.getInstance();
                    break;
                default:
                    break;
            }

            // Each manager gets a listener whose only action is resetting polling on code 104;
            // results that carry an error are ignored.
            if (payManager1 != null) {
                payManager1.init(context, new BasePayManager.OnPayResultInternalListener() {
                    @Override
                    public void onPayResult(int statusCode) {
                        if (statusCode == 104) {
                            LogUtil.d(distributor + "支付模块初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            resetPolling();
                        }
                    }

                    @Override
                    public void onPayResult(int statusCode, BranelinSDKError error) { }
                });
            }
            if (payManager2 != null) {
                payManager2.init(context, new BasePayManager.OnPayResultInternalListener() {
                    @Override
                    public void onPayResult(int statusCode) {
                        if (statusCode == 104) {
                            LogUtil.d(distributor + "支付模块2初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            resetPolling();
                        }
                    }

                    @Override
                    public void onPayResult(int statusCode, BranelinSDKError error) { }
                });
            }

            // Goes through fetchPaymentItemDetails, which updates the catalog window time; an
            // empty catalog always reaches the server there.
            if (paymentItemDetails.size() == 0) {
                fetchPaymentItemDetails(null, null);
            }

            // Every order returned here is consumed at once. fetchUnconsumedItems returns only
            // consume state 0, so orders that are already consumed are not sent again. A null
            // characterId turns into the account uid inside fetchPurchasedItems.
            fetchUnconsumedItems(characterId, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                @Override
                public void success(List<BranelinSDKPurchasedItem> result) {
                    for (BranelinSDKPurchasedItem purchasedItem : result) {
                        consumePurchasedItem(purchasedItem.getSdkOrderID());
                    }
                }

                @Override
                public void failure(BranelinSDKError error) {
                }
            });

            // startPolling sets this flag when a listener was registered before login; the first
            // poll then goes out after pollDelayMillis, normally 1 s.
            if (pollPendingLogin) {
                if (StringUtil.isBlank(characterId)) {
                    CommonAccount commonAccount = CommonLoginManager.getInstance().getCurrentAccount();
                    characterId = commonAccount.getUid();
                }
                pollPendingLogin = false;
                pollHandler.sendEmptyMessageDelayed(0, pollDelayMillis);
            }
        }
    };

    private Context context;
    /**
     * Last consumable list from the server, which fetchPurchasedItems returns within its window;
     * null until the first successful fetch.
     */
    private List<BranelinSDKPurchasedItem> purchasedItems;
    /**
     * Last subscription list from the server, which fetchSubscriptionItems returns within its
     * window; null until the first successful fetch.
     */
    private List<BranelinSDKSubscriptionItem> subscriptionItems;
    /**
     * Catalog in server order; its positions are the values stored in itemIndexById.
     */
    private List<BranelinSDKPaymentItemDetails> paymentItemDetails = new ArrayList<>();
    /**
     * Maps itemID to a position in paymentItemDetails, and is rebuilt together with it.
     */
    private Map<String, Integer> itemIndexById = new HashMap<>();
    /**
     * Unconsumed orders by SDK order ID. Polling adds new ones, while updateUnconsumedCache and
     * the listener setter replace or clear the map.
     */
    private Map<String, BranelinSDKPurchasedItem> unconsumedItemCache = new HashMap<>();
    /**
     * Last seen copy of each subscription by SDK order ID, which polling compares against to find
     * changes.
     */
    private Map<String, BranelinSDKSubscriptionItem> subscriptionItemCache = new HashMap<>();
    /**
     * Character used by polls, and by server fetches that are given a blank ID.
     */
    private String characterId;
    private PollHandler pollHandler;
    /**
     * Current gap between polls in ms: it starts at 1 000, grows by 15 000 per successful round up
     * to 180 000, and resetPolling returns it to 1 000.
     */
    private int pollDelayMillis = 1000;
    /**
     * Each public fetcher's time of its previous call, not of its previous fetch. These start at
     * 0, so each fetcher's first call goes to the server.
     */
    private long lastPaymentCatalogFetchTime;
    private long lastPurchasedFetchTime;
    private long lastUnconsumedFetchTime;
    private long lastSubscriptionFetchTime;
    private boolean initialized;
    /**
     * Set by either listener setter; lets resetPolling queue polls.
     */
    private boolean hasCallbacksRegistered;
    /**
     * Set once by startPolling and never cleared.
     */
    private boolean pollingStarted;
    /**
     * True while a requested poll start waits for login; the login listener clears it.
     */
    private boolean pollPendingLogin;
    private BranelinSDKSubscriptionItemUpdatedCallback subscriptionItemCallback;
    private BranelinSDKUnconsumedItemUpdatedCallback unconsumedItemCallback;
}
