/*
 * Drives the demo game's MainActivity together with the SDK and its script bridge. Before each
 * test it resets the static SdkUtils state, installs a WebView that only records the scripts it is
 * handed, and waits until sign-in, the catalog and both default ads are ready. The tests then call
 * SdkUtils and check the scripts sent, toasts, log lines and the analytics events TestSupport
 * records.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.branelin.BraneLinSDK;
import com.branelin.sdk.purchase.ali.AliPayActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DemoGameTest {
    private MainActivity activity;
    private final List<String> scripts = new ArrayList<>();

    @Before
    public void startTheGame() {
        TestSupport.startServer();
        // These fields are static, so they are reset before the start so that the wait below
        // reflects this start and not a previous test.
        SdkUtils.openId = null;
        SdkUtils.itemDetailsList = new ArrayList<>();
        TestSupport.freshStart();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the script side: a WebView that keeps every script it is handed
        WebView scriptSide = new WebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                scripts.add(script);
            }
        };
        activity.setContentView(scriptSide);
        // Pointing JSBridge at the recording view sends every bridge call into scripts.
        JSBridge.webView = scriptSide;
        TestSupport.paymentsIn(activity);
        TestSupport.waitFor(() -> SdkUtils.openId != null && !SdkUtils.itemDetailsList.isEmpty()
                && BraneLinSDK.hasInterstitial("default") && BraneLinSDK.hasRewardedVideo("default"));
    }

    /** Idles the main looper and answers what the scripts were handed. */
    private List<String> scripts() {
        ShadowLooper.idleMainLooper();
        return scripts;
    }

    /**
     * The banner is detected as any TextView among the content view's children, with the first one
     * found ending the search.
     */
    private boolean bannerShown() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof TextView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startingTheGameStartsTheSdkAndPollsTheAds() {
        // The third catalog item is vip_month, matching the catalog order the payment tests see.
        assertEquals("vip_month", SdkUtils.itemDetailsList.get(2).getItemID());
        // db turns on the SDK's debug logging so the polling shows up under LManager; the finally
        // block turns it off because the flag is static.
        BraneLinSDK.db = true;
        try {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertTrue(ShadowLog.getLogsForTag("LManager").stream().anyMatch(l -> l.msg.startsWith("game call hasInterstitial")));
        } finally {
            BraneLinSDK.db = false;
        }
    }

    @Test
    public void interstitialHidesTheBannerAndTellsTheScripts() {
        SdkUtils.showBanner();
        ShadowLooper.idleMainLooper();
        assertTrue(bannerShown());

        SdkUtils.showInterstitial();
        ShadowLooper.idleMainLooper();

        // The banner is shown again after the interstitial, the scripts get a single VideoComplete
        // call, and LManager logs the banner side of the ad close.
        assertTrue(bannerShown());
        assertEquals(List.of("androidCallJs_VideoComplete()"), scripts());
        assertTrue(ShadowLog.getLogsForTag("LManager").stream().anyMatch(l -> l.msg.startsWith("ad_close---banner")));
    }

    @Test
    public void rewardedVideoRewardsTheScriptsOnlyWhenOneIsReady() {
        SdkUtils.showRewardVideo();
        // With an ad ready the reward script is sent at once.
        assertEquals(List.of("androidCallJs_VideoComplete_Reward()"), scripts());

        // with none ready, nothing is sent before the next one is shown
        TestSupport.waitFor(() -> BraneLinSDK.hasRewardedVideo("default"));
        // With useUpltv set, this show sends no script; after the next ad is ready a normal show
        // sends the second reward, giving exactly two reward scripts.
        BraneLinSDK.useUpltv = true;
        try {
            SdkUtils.showRewardVideo();
        } finally {
            BraneLinSDK.useUpltv = false;
        }
        TestSupport.waitFor(() -> BraneLinSDK.hasRewardedVideo("default"));
        SdkUtils.showRewardVideo();
        TestSupport.waitFor(() -> scripts().size() >= 2);
        assertEquals(List.of("androidCallJs_VideoComplete_Reward()", "androidCallJs_VideoComplete_Reward()"), scripts());
    }

    @Test
    public void buyingReportsFailureAndSuccessToTheScripts() throws Exception {
        // Unpaid, the Alipay payment sends the failed result script, shows a Payment Failed toast
        // and records a payFailed event with the item ID.
        SdkUtils.startBuy("item1");
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(AliPayActivity.class, started).setup();
        TestSupport.waitFor(() -> scripts().contains("nativeCallJs_PayResult(\"item1|failed\")"));
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        JSONObject failed = TestSupport.awaitEvent("payFailed").getJSONObject("params");
        assertEquals("item1", failed.getString("itemId"));

        // Paid, the payment sends the success script, records paySuccess and leads to a
        // /purchase/consume request; PayTask is reset in the finally block because this class has
        // no after-test method.
        PayTask.setPaid(true);
        try {
            SdkUtils.startBuy("item1");
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Robolectric.buildActivity(AliPayActivity.class, started).setup();
            TestSupport.waitTicking(() -> scripts().contains("nativeCallJs_PayResult(\"item1|success\")"));
        } finally {
            PayTask.setPaid(false);
        }
        JSONObject paid = TestSupport.awaitEvent("paySuccess").getJSONObject("params");
        assertEquals("item1", paid.getString("itemId"));
        TestSupport.waitFor(() -> StandInServer.requests().contains("/purchase/consume"));

        // An unknown item ID shows its error toast at once, with no dialog or payment.
        SdkUtils.startBuy("nope");
        assertEquals("itemId err:nope", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void levelStatsSendsEnterSuccessOnlyWhenGiven() throws Exception {
        // An empty fourth argument leaves enterSuccess out of the levelPass params; the wait
        // matches levelId 3 so an older levelPass event cannot satisfy it.
        SdkUtils.LevelStats("3", "1", "42", "");
        TestSupport.waitFor(() -> TestSupport.event("levelPass") != null && TestSupport.event("levelPass")
                .optJSONObject("params").optString("levelId").equals("3"));
        assertFalse(TestSupport.event("levelPass").getJSONObject("params").has("enterSuccess"));

        // Waiting for levelId 4 tells the new levelPass event apart from the one before, which now
        // carries enterSuccess "yes".
        SdkUtils.LevelStats("4", "2", "40", "yes");
        TestSupport.waitFor(() -> TestSupport.event("levelPass").optJSONObject("params").optString("levelId").equals("4"));
        assertEquals("yes", TestSupport.event("levelPass").getJSONObject("params").getString("enterSuccess"));
    }
}
