/*
 * Exercises the payment manager end to end under Robolectric: each test starts from a signed-in
 * device account and a catalog fetched from StandInServer. Payments are driven through the
 * pay-method dialog and the pay activity the manager starts. The paid flags on PayTask,
 * WXAPIFactory, GameCenterSDK, VivoUnionSDK and BillingClient decide whether each channel reports
 * a payment. Callback outcomes are kept as strings in results, and each delivered item-and-order
 * pair is kept in delivered, which deliveredOrder waits on. Private SDKPurchaseDelegate fields are
 * reached by reflection to zero fetch timestamps, so a fetch goes back to the server, and to read
 * the poll delay and the unconsumed cache.
 */
package com.branelin.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.BillingClient;
import com.base.util.io.PreferencesUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.ali.AliPayActivity;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.oppo.OppoPayActivity;
import com.branelin.sdk.purchase.vivo.VivoPayActivity;
import com.branelin.sdk.purchase.wechat.WeChatNativePayment;
import com.branelin.sdk.purchase.wechat.WeChatPayActivity;
import com.branelin.sdk.purchase.wechat.WeChatPayManager;
import com.nearme.game.sdk.GameCenterSDK;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own set-up activity and
     * empty results and delivered lists.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final BranelinSDKPaymentManager payments = BranelinSDKPaymentManager.getInstance();
    /**
     * Holds "processing", "failed <code>" from the payment callback and "failure <code>" from
     * fetch callbacks, in arrival order; some tests assert the exact sequence.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Entries have the form "itemId sdkOrderId", for example "item1 A7"; the listener adds each
     * pair at most once.
     */
    private final List<String> delivered = new ArrayList<>();
    /**
     * Account ID of the token signed in by the set-up method; every payment and fetch in the tests
     * is made for it.
     */
    private String account;

    /**
     * Only processing and failure are recorded here; a successful payment is observed instead
     * through the unconsumed-item listener that fills delivered.
     */
    private final BranelinSDKPaymentCallback paymentCallback = new BranelinSDKPaymentCallback() {
        public void paymentProcessing(BranelinSDKPaymentInfo info) { results.add("processing"); }
        public void paymentFailed(BranelinSDKPaymentInfo info, BranelinSDKError error) { results.add("failed " + error.getCode()); }
    };

    /**
     * Turns a list into a callback: a success appends its result to the given list, so waitFor can
     * poll for a non-empty list, while a failure leaves that list empty and appends "failure
     * <code>" to the shared results.
     */
    private <T> BranelinSDKCallback<T> into(List<T> answers) {
        return new BranelinSDKCallback<T>() {
            public void success(T result) { answers.add(result); }
            public void failure(BranelinSDKError error) { results.add("failure " + error.getCode()); }
        };
    }

    /**
     * getDeclaredField throws if the field is renamed, which fails the calling test; setAccessible
     * lets the tests write timestamps and the initialized flag and read the delay and cache.
     */
    private static Field field(String name) throws Exception {
        Field field = SDKPurchaseDelegate.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The order matters: the server must be up before the core and payments start, and the account
     * can only be read once sign-in has answered. Zeroing lastPaymentCatalogFetchTime makes this
     * fetch reach the server, and the listener is registered last, for the signed-in account.
     */
    @Before
    public void signInAndLoadTheCatalog() throws Exception {
        TestSupport.startServer();
        BranelinSDKCore.getInstance().onActivityCreate(activity, null);
        TestSupport.paymentsIn(activity);
        List<com.branelin.authcore.info.BranelinSDKLoginResult> signedIn = new ArrayList<>();
        BranelinSDKLoginManager.getInstance().autoLoginAndLink(activity, BranelinSDKAccountType.Device, into(signedIn));
        TestSupport.waitFor(() -> !signedIn.isEmpty());
        account = BranelinSDKAccessToken.currentAccessToken().getAccountID();
        field("lastPaymentCatalogFetchTime").setLong(SDKPurchaseDelegate.getInstance(), 0);
        List<List<BranelinSDKPaymentItemDetails>> catalog = new ArrayList<>();
        payments.fetchPaymentItemDetails(null, into(catalog));
        TestSupport.waitFor(() -> !catalog.isEmpty());
        // The contains check keeps one entry per item-order pair even if the same item is reported
        // in more than one batch, so the stream lookups in deliveredOrder see a single entry.
        payments.setUnconsumedItemUpdatedListener(account, items -> {
            for (BranelinSDKPurchasedItem item : items) {
                if (!delivered.contains(item.getItemID() + " " + item.getSdkOrderID())) {
                    delivered.add(item.getItemID() + " " + item.getSdkOrderID());
                }
            }
        });
    }

    /**
     * The flags are set on the classes themselves and persist past a test, so each test that turns
     * one on would otherwise change the outcome of the next; the WeChat client is put back to
     * installed for the same reason.
     */
    @After
    public void unpay() {
        PayTask.setPaid(false);
        WXAPIFactory.setPaid(false);
        WXAPIFactory.setClientInstalled(true);
        GameCenterSDK.setPaid(false);
        VivoUnionSDK.setPaid(false);
        BillingClient.setPaid(false);
    }

    /**
     * Writes into Robolectric's package info for this app, so meta-data settings such as
     * branelin.distributor and branelin.disable_purchase apply to payments started later in the
     * same test.
     */
    private void setting(String name, String value) {
        Bundle metaData = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData;
        metaData.putString(name, value);
    }

    /** Starts paying for the item and picks the way to pay at that place in the list. */
    private void pay(String itemId, int method) {
        payments.startPayment(new BranelinSDKPaymentInfo(itemId, "cp-" + itemId, 600, "CNY", "hero", account, "001", "s1"), paymentCallback);
        // The dialog lists the ways to pay, and clickOnItem picks by index: in the default list 0
        // starts AliPayActivity and 1 starts WeChatPayActivity, while with a distributor set 0
        // starts that distributor's screen.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(method);
    }

    /** Builds the pay screen the payment started, as Android would. */
    private void payScreen(Class<? extends Activity> screen) {
        // getNextStartedActivity takes the intent the payment started off the queue, so the
        // assertion fails if the picked index led to another channel; setup then runs the screen
        // through its create and resume steps with that intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(screen, started).setup();
    }

    /** Pays item2 with WeChat up to the point where WeChat takes the request. */
    private void sendWeChatPayment() {
        // Emptying APP_ID lets the wait below detect when the WeChat flow has filled it in,
        // marking that the request was handed to WeChat.
        WeChatPayManager.APP_ID = "";
        pay("item2", 1);
        payScreen(WeChatPayActivity.class);
        TestSupport.waitFor(() -> !WeChatPayManager.APP_ID.isEmpty());
    }

    private String deliveredOrder(String itemId) {
        // Matching on the item ID plus a space keeps "item1" from matching an "item10" entry; the
        // order ID is the part after the space, so "item1 A7" gives "A7".
        TestSupport.waitTicking(() -> delivered.stream().anyMatch(d -> d.startsWith(itemId + " ")));
        return delivered.stream().filter(d -> d.startsWith(itemId + " ")).findFirst().get().split(" ")[1];
    }

    /**
     * The catalog was fetched in the set-up method, so this fetch must be answered from the cache:
     * it returns the three items in order and adds no /purchase/catalog request to the slice taken
     * since before.
     */
    @Test
    public void catalogIsFetchedThenCachedAndFailsWithTheServerDown() throws Exception {
        List<List<BranelinSDKPaymentItemDetails>> catalog = new ArrayList<>();
        int before = StandInServer.requests().size();
        payments.fetchPaymentItemDetails(null, into(catalog));
        TestSupport.waitFor(() -> !catalog.isEmpty());
        assertEquals(List.of("item1", "item2", "vip_month"), catalog.get(0).stream().map(BranelinSDKPaymentItemDetails::getItemID).toList());
        assertFalse(StandInServer.requests().subList(before, StandInServer.requests().size()).contains("/purchase/catalog"));

        // Without zeroing the timestamp the cache would answer again and the stopped server would
        // never be reached; the finally block restarts it for later tests.
        field("lastPaymentCatalogFetchTime").setLong(SDKPurchaseDelegate.getInstance(), 0);
        StandInServer.stop();
        try {
            payments.fetchPaymentItemDetails(null, into(catalog));
            TestSupport.waitFor(() -> results.contains("failure 10002"));
        } finally {
            TestSupport.startServer();
        }
    }

    /**
     * With PayTask unpaid the Alipay payment fails with code 2; once paid, the same item's order
     * is delivered and then appears in both the unconsumed and the all-purchased fetch, each
     * forced to the server by its zeroed timestamp.
     */
    @Test
    public void alipayUnpaidFailsAndPaidIsDeliveredThenConsumed() throws Exception {
        pay("item1", 0);
        payScreen(AliPayActivity.class);
        TestSupport.waitFor(() -> results.contains("failed 2"));

        PayTask.setPaid(true);
        pay("item1", 0);
        payScreen(AliPayActivity.class);
        String order = deliveredOrder("item1");
        field("lastUnconsumedFetchTime").setLong(SDKPurchaseDelegate.getInstance(), 0);
        field("lastPurchasedFetchTime").setLong(SDKPurchaseDelegate.getInstance(), 0);
        List<List<BranelinSDKPurchasedItem>> fetched = new ArrayList<>();
        payments.fetchUnconsumedPurchasedItems(account, into(fetched));
        payments.fetchAllPurchasedItems(account, into(fetched));
        TestSupport.waitFor(() -> fetched.size() == 2);
        for (List<BranelinSDKPurchasedItem> items : fetched) {
            assertTrue(items.stream().anyMatch(i -> i.getSdkOrderID().equals(order)));
        }

        // consumed, it leaves what the poller reports from
        Map<?, ?> unconsumed = (Map<?, ?>) field("unconsumedItemCache").get(SDKPurchaseDelegate.getInstance());
        // Before consumption the delivered order sits in unconsumedItemCache under its SDK order
        // ID; consumePurchase removes it there and leaves no preference stored under that order
        // ID.
        assertTrue(unconsumed.containsKey(order));
        payments.consumePurchase(order);
        TestSupport.waitFor(() -> !unconsumed.containsKey(order));
        assertNull(PreferencesUtil.getString(activity, order));
    }

    @Test
    public void unknownItemsDisabledPurchasesSignedOutAndBackingOutPayNothing() {
        // Signed out, startPayment sends no /purchase/order request and reports nothing to the
        // callback, as the request count below and the exact results list at the end show.
        CommonAccount signedIn = CommonLoginManager.getInstance().getCurrentAccount();
        CommonLoginManager.getInstance().setCurrentAccount(null);
        long orders = StandInServer.requests().stream().filter("/purchase/order"::equals).count();
        payments.startPayment(new BranelinSDKPaymentInfo("item1", "cp", 1, "CNY", "hero", account, "001", "s1"), paymentCallback);
        CommonLoginManager.getInstance().setCurrentAccount(signedIn);

        // signed in again, the next payment's order is the only one; backing out of its list fails it
        payments.startPayment(new BranelinSDKPaymentInfo("item1", "cp", 1, "CNY", "hero", account, "001", "s1"), paymentCallback);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(orders + 1, StandInServer.requests().stream().filter("/purchase/order"::equals).count());
        // Cancelling the pay-method dialog fails the payment with 10052, the first entry in
        // results.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        TestSupport.waitFor(() -> results.contains("failed 10052"));

        // An unknown item ID and a payment made with branelin.disable_purchase set each fail with
        // 10051 at once, since results is asserted without any wait.
        payments.startPayment(new BranelinSDKPaymentInfo("nope", "cp", 1, "CNY", "hero", account, "001", "s1"), paymentCallback);
        setting("branelin.disable_purchase", "true");
        payments.startPayment(new BranelinSDKPaymentInfo("item1", "cp", 1, "CNY", "hero", account, "001", "s1"), paymentCallback);
        assertEquals(List.of("failed 10052", "failed 10051", "failed 10051"), results);
    }

    /**
     * resetPolling puts the delay at 1000 ms; each poll then adds 15000 ms, so after the first
     * tick it is 16000 and after the next 31000, and a second reset brings it back to 1000.
     */
    @Test
    public void pollDelayGrowsEachTickResetsAndStopsOnDestroy() throws Exception {
        Field delay = field("pollDelayMillis");
        SDKPurchaseDelegate.getInstance().resetPolling();
        assertEquals(1000, delay.getInt(SDKPurchaseDelegate.getInstance()));
        // Advancing the main looper by one second runs the poll scheduled at the 1000 ms delay.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestSupport.waitFor(() -> delayIs(delay, 16000));
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        TestSupport.waitFor(() -> delayIs(delay, 31000));
        SDKPurchaseDelegate.getInstance().resetPolling();
        assertEquals(1000, delay.getInt(SDKPurchaseDelegate.getInstance()));

        // after destroy, a fetch of the player's items is the only request for them
        payments.destroy();
        // After destroy, ten minutes of looper time add no /purchase/items polls, so the count
        // rises by exactly one, for the explicit fetch below.
        long polls = StandInServer.requests().stream().filter("/purchase/items"::equals).count();
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        field("lastPurchasedFetchTime").setLong(SDKPurchaseDelegate.getInstance(), 0);
        List<List<BranelinSDKPurchasedItem>> all = new ArrayList<>();
        payments.fetchAllPurchasedItems(account, into(all));
        TestSupport.waitFor(() -> !all.isEmpty());
        assertEquals(polls + 1, StandInServer.requests().stream().filter("/purchase/items"::equals).count());
    }

    /**
     * Wraps the reflective read for use inside waitFor lambdas, which cannot throw the checked
     * IllegalAccessException; a failed read becomes an AssertionError.
     */
    private static boolean delayIs(Field delay, int millis) {
        try {
            return delay.getInt(SDKPurchaseDelegate.getInstance()) == millis;
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * With its timestamp zeroed the subscription fetch must reach the stopped server, and its
     * failure reaches the caller through into's failure branch as code 10002; the server is
     * restarted in the finally block.
     */
    @Test
    public void aFailedFetchReachesTheSubscriptionCaller() throws Exception {
        field("lastSubscriptionFetchTime").setLong(SDKPurchaseDelegate.getInstance(), 0);
        StandInServer.stop();
        try {
            payments.fetchAllPurchasedSubscriptionItems(account, into(new ArrayList<>()));
            TestSupport.waitFor(() -> results.contains("failure 10002"));
        } finally {
            TestSupport.startServer();
        }
    }

    /**
     * With the WeChat client reported as not installed the payment fails with 10044; with it
     * installed and paid, calling onWeChatPaySuccess directly stands for the entry activity's
     * report and leads to delivery of item2.
     */
    @Test
    public void wechatWithoutItsClientFailsAndAReportedPaymentIsDelivered() {
        WXAPIFactory.setClientInstalled(false);
        pay("item2", 1);
        payScreen(WeChatPayActivity.class);
        TestSupport.waitFor(() -> results.contains("failed 10044"));

        WXAPIFactory.setClientInstalled(true);
        WXAPIFactory.setPaid(true);
        sendWeChatPayment();
        // the game's WeChat entry activity reports the payment
        WeChatPayManager.getInstance().weChatPayCallback.onWeChatPaySuccess();
        deliveredOrder("item2");
    }

    /**
     * With a distributor set, index 0 opens that distributor's pay screen; unpaid, the OPPO and
     * VIVO payments report processing rather than failing. Clearing delivered keeps an earlier
     * item1 entry from satisfying the wait, and clearing results makes the VIVO wait see only its
     * own processing.
     */
    @Test
    public void oppoAndVivoPayThroughTheirDistributors() {
        setting("branelin.distributor", "OPPO");
        pay("item1", 0);
        payScreen(OppoPayActivity.class);
        TestSupport.waitFor(() -> results.contains("processing"));
        GameCenterSDK.setPaid(true);
        delivered.clear();
        pay("item1", 0);
        payScreen(OppoPayActivity.class);
        deliveredOrder("item1");

        setting("branelin.distributor", "VIVO");
        results.clear();
        pay("item2", 0);
        payScreen(VivoPayActivity.class);
        TestSupport.waitFor(() -> results.contains("processing"));
        VivoUnionSDK.setPaid(true);
        pay("item2", 0);
        payScreen(VivoPayActivity.class);
        deliveredOrder("item2");
    }

    /**
     * With GOOGLE_PLAY as distributor no pay screen is started by the test: unpaid, item1 fails
     * with code 2, and once BillingClient is paid it is delivered.
     */
    @Test
    public void googlePlayPaysValidatesAndRestoresSubscriptions() {
        setting("branelin.distributor", "GOOGLE_PLAY");
        pay("item1", 0);
        TestSupport.waitFor(() -> results.contains("failed 2"));

        BillingClient.setPaid(true);
        delivered.clear();
        pay("item1", 0);
        deliveredOrder("item1");

        List<String> subscriptions = new ArrayList<>();
        payments.setSubscriptionItemUpdatedListener(account, items -> items.forEach(i -> subscriptions.add(i.getItemID())));
        pay("vip_month", 0);
        List<String> restored = new ArrayList<>();
        payments.restoreSubscription(new RestoreSubscriptionListener() {
            public void restoreSuccess() { restored.add("restored"); }
            public void restoreFailed(BranelinSDKError error) { restored.add("failed " + error.getCode()); }
        });
        // The restore answer and the subscription listener's report of vip_month may arrive in
        // either order, so both are waited on together.
        TestSupport.waitTicking(() -> restored.contains("restored") && subscriptions.contains("vip_month"));
        // unchanged on later polls, it is not reported again
        SDKPurchaseDelegate.getInstance().resetPolling();
        long polls = StandInServer.requests().stream().filter("/purchase/items"::equals).count();
        // Requiring more than one poll after the reset gives the listener at least one later poll
        // in which it could report vip_month again; the list still holding a single entry shows it
        // did not.
        TestSupport.waitTicking(() -> StandInServer.requests().stream().filter("/purchase/items"::equals).count() > polls + 1);
        assertEquals(List.of("vip_month"), subscriptions);

        List<List<BranelinSDKSubscriptionItem>> all = new ArrayList<>();
        payments.fetchAllPurchasedSubscriptionItems(account, into(all));
        // Only the most recent answer is checked, and it must be non-null before it is searched
        // for vip_month.
        TestSupport.waitTicking(() -> !all.isEmpty() && all.get(all.size() - 1) != null);
        assertTrue(all.get(all.size() - 1).stream().anyMatch(i -> i.getItemID().equals("vip_month")));
    }

    /** Pays item2 with WeChat while the billing server is down when its receipt is sent for checking. */
    private void keepAWeChatReceipt() {
        // The server is stopped after WeChat takes the request but before the payment is reported,
        // so sending the receipt for checking fails and the receipt is kept under
        // WE_CHAT_PAY_VALIDATE_KEY; the finally block restarts the server.
        WXAPIFactory.setPaid(true);
        sendWeChatPayment();
        StandInServer.stop();
        try {
            WeChatPayManager.getInstance().weChatPayCallback.onWeChatPaySuccess();
            TestSupport.waitFor(() -> PreferencesUtil.getString(activity, WeChatNativePayment.WE_CHAT_PAY_VALIDATE_KEY) != null);
        } finally {
            TestSupport.startServer();
        }
    }

    @Test
    public void aReceiptThatFailedValidationIsKeptAndValidatedAtTheNextSignIn() throws Exception {
        // The payment side is destroyed and its initialized flag cleared before SDKPaymentInit
        // runs again, as at a fresh start; after the following sign-in the kept receipt key is
        // cleared, showing it was validated.
        keepAWeChatReceipt();

        // at the next start the payment side starts again, and its sign-in validates the kept receipt
        payments.destroy();
        field("initialized").setBoolean(SDKPurchaseDelegate.getInstance(), false);
        payments.SDKPaymentInit(activity);
        BranelinSDKLoginManager.getInstance().autoLoginAndLink(activity, BranelinSDKAccountType.Device, into(new ArrayList<>()));
        TestSupport.waitFor(() -> PreferencesUtil.getString(activity, WeChatNativePayment.WE_CHAT_PAY_VALIDATE_KEY) == null);
    }

    @Test
    public void anAlipayPaymentValidatesAKeptWeChatReceiptAndFetchesItsParamsOnce() {
        // With a WeChat receipt kept, an Alipay payment starts AliPayActivity and then
        // WeChatPayActivity, in that order; the kept receipt is cleared, item1 is delivered, and
        // /purchase/params is requested exactly once across all of it.
        keepAWeChatReceipt();
        PayTask.setPaid(true);
        long params = StandInServer.requests().stream().filter("/purchase/params"::equals).count();
        pay("item1", 0);
        payScreen(AliPayActivity.class);
        payScreen(WeChatPayActivity.class);
        TestSupport.waitFor(() -> PreferencesUtil.getString(activity, WeChatNativePayment.WE_CHAT_PAY_VALIDATE_KEY) == null);
        deliveredOrder("item1");
        assertEquals(params + 1, StandInServer.requests().stream().filter("/purchase/params"::equals).count());
    }
}
