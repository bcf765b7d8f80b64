/*
 * Exercises the BraneLinSDK facade under Robolectric against the server TestSupport starts. Init
 * sets headers, puid and ads. Interstitial, rewarded video, native and banner flows report their
 * events in order. Lifecycle and settings calls reach MoPub, JDAdMasterManager and LManager.
 * Before each test, @Before starts the server, initialises the SDK with a given puid and loads the
 * ads, so every test begins with "default" ads in place. Listener callbacks append to the events
 * list, which the tests compare with an exact list, so an extra or reordered callback fails them.
 */
package com.branelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.base.id.Puid;
import com.base.network.HeaderManager;
import com.jlog.JDAdMasterManager;
import com.jlog.LManager;
import com.mopub.common.MoPub;
import com.mopub.mobileads.JDInterstitalManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BraneLinSDKTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own created, started and
     * resumed activity and an empty events list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    @Before
    public void initSDK() {
        // The server is started before initSDK so the SDK's requests have something to answer
        // them, and loadAds runs last; the tests then find "default" ready.
        TestSupport.startServer();
        BraneLinSDK.initSDK(activity, "cp1", "game1", "puid-given");
        TestSupport.loadAds(activity);
    }

    private void record(String event) {
        events.add(event);
    }

    @Test
    public void initSetsUpHeadersLogAndAds() throws Exception {
        Map<String, String> headers = HeaderManager.getInstance().getHeaders();
        // app_key is the cp id and the game id joined by an underscore: "cp1" and "game1" give
        // "cp1_game1".
        assertEquals("cp1_game1", headers.get("app_key"));
        assertEquals("puid-given", headers.get("device-id"));
        assertEquals("puid-given", LManager.getPuid(activity));
        // ad events go to JMData and reach the log server
        TestSupport.waitFor(() -> StandInServer.events().stream().anyMatch(event ->
                event.optString("event").equals("ad_load_success") && event.optString("puid").equals("puid-given")));
        // The rewarded video for "default" counts as ready straight after @Before, with no
        // loadRewardedVideo call in this test.
        assertTrue(BraneLinSDK.hasRewardedVideo("default"));

        // without a puid, the device's own is used
        BraneLinSDK.initSDK(activity, "cp1", "game1");
        // The second initSDK overwrites the device-id header that the first call set, so the order
        // of the two calls matters here.
        assertEquals(Puid.getPuid(activity), HeaderManager.getInstance().getHeaders().get("device-id"));
    }

    @Test
    public void interstitialThroughTheFacade() {
        BraneLinSDK.setInterstitialListener(new BraneLinInterstitial.BraneLinInterstitialAdListener() {
            public void onInterstitialLoaded(String e) { record("loaded " + e); }
            public void onInterstitialFailed(String e, int code, String msg) { record("failed " + e); }
            public void onInterstitialShown(String e) { record("shown " + e); }
            public void onInterstitialClicked(String e) { record("clicked " + e); }
            public void onInterstitialDismissed(String e) { record("dismissed " + e); }
        });
        assertTrue(BraneLinSDK.hasInterstitial("default"));
        BraneLinSDK.showInterstitialAd("default");
        // Idling the main looper runs the posted UI work. In this setup the shown ad is dismissed
        // without any input, so one idle yields both events.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("shown default", "dismissed default"), events);

        // it loads again; an entry without ads, and useUpltv, show nothing before the next show
        TestSupport.waitFor(() -> BraneLinSDK.hasInterstitial("default"));
        // "nope" has no ads, so it is not ready and its show adds no event, as the final list
        // shows.
        assertFalse(BraneLinSDK.hasInterstitial("nope"));
        BraneLinSDK.showInterstitialAd("nope");
        // useUpltv is a static flag seen by every test; the finally block resets it so a failed
        // assertion cannot leave hasInterstitial answering false in later tests.
        BraneLinSDK.useUpltv = true;
        try {
            assertFalse(BraneLinSDK.hasInterstitial("default"));
            // While the flag is set this show adds nothing: the final list holds only two shows.
            BraneLinSDK.showInterstitialAd("default");
        } finally {
            BraneLinSDK.useUpltv = false;
        }
        TestSupport.waitFor(() -> BraneLinSDK.hasInterstitial("default"));
        BraneLinSDK.showInterstitialAd("default");
        // This show completes off the looper idle used above, so the test polls until both new
        // events are in.
        TestSupport.waitFor(() -> events.size() >= 4);
        assertEquals(List.of("shown default", "dismissed default", "shown default", "dismissed default"), events);
    }

    @Test
    public void rewardedVideoThroughTheFacade() {
        BraneLinSDK.setRewardedVideoListener(new BraneLinRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess(String e) { record("loaded " + e); }
            public void onRewardedVideoLoadFailure(String e, int code, String msg) { record("failed " + e); }
            public void onRewardedVideoStarted(String e) { record("started " + e); }
            public void onRewardedVideoPlaybackError(String e, int code, String msg) { record("error " + e); }
            public void onRewardedVideoCompleted(String e) { record("completed " + e); }
            public void onRewardedVideoClosed(String e) { record("closed " + e); }
            public void onRewardedVideoClicked(String e) { record("clicked " + e); }
        });
        // The load's success is the first of the four events expected below, ahead of the show's
        // started, completed and closed.
        BraneLinSDK.loadRewardedVideo("default");
        assertTrue(BraneLinSDK.hasRewardedVideo("default"));
        BraneLinSDK.showVideoAd("default", activity);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("loaded default", "started default", "completed default", "closed default"), events);
        // After the show, the facade keeps the activity it was shown on, under the "default" entry
        // and the "reward" format.
        assertSame(activity, BraneLinSDK.getShowEntryActivity("default", "reward"));
        // Once the video has closed, getEntryFromTemReferenceMap no longer finds an entry for the
        // ad unit "tt_reward_1".
        assertNull(JDAdMasterManager.getEntryFromTemReferenceMap("tt_reward_1"));

        // it loads again; an entry without ads fails its load
        TestSupport.waitFor(() -> BraneLinSDK.hasRewardedVideo("default"));
        // Cleared so that only the failed load of "nope" is compared below.
        events.clear();
        BraneLinSDK.loadRewardedVideo("nope");
        // The failure is reported during loadRewardedVideo itself, with no wait or looper idle in
        // between.
        assertEquals(List.of("failed nope"), events);
    }

    @Test
    public void gameMadeInterstitialReportsItsAdUnit() {
        // Unlike the facade listeners, which are told the entry name, this listener is told the ad
        // unit id, "tt_inter_1".
        BraneLinInterstitial interstitial = new BraneLinInterstitial(activity, "default");
        interstitial.setLister(new BraneLinInterstitial.BraneLinInterstitialAdListener() {
            public void onInterstitialLoaded(String u) { record("loaded " + u); }
            public void onInterstitialFailed(String u, int code, String msg) { record("failed " + u); }
            public void onInterstitialShown(String u) { record("shown " + u); }
            public void onInterstitialClicked(String u) { record("clicked " + u); }
            public void onInterstitialDismissed(String u) { record("dismissed " + u); }
        });
        // Neither load nor isReady is waited on: the ad is ready as soon as load returns.
        interstitial.load();
        assertTrue(interstitial.isReady());
        assertTrue(interstitial.show());
        ShadowLooper.idleMainLooper();
        // destroy drops the listener kept for "default" in JDInterstitalManager.cacheListenerMap,
        // which the last assertion checks.
        interstitial.destroy();

        assertEquals(List.of("loaded tt_inter_1", "shown tt_inter_1", "dismissed tt_inter_1"), events);
        assertFalse(JDInterstitalManager.cacheListenerMap.containsKey("default"));
    }

    @Test
    public void nativeAdShowsInItsOwnWindowAndCloses() {
        BraneLinSDK.setNativeListener(new BranelinSDKNativeAdListener() {
            public void onNativeAdDidShown(String e) { record("shown " + e); }
            public void onNativeAdClicked(String e) { record("clicked " + e); }
            public void onNativeAdDismissed(String e) { record("dismissed " + e); }
        });
        // shows holds the native ad_show count from before this test's show, so the final wait
        // looks for exactly one new event.
        assertTrue(BraneLinSDK.hasNativeAd("default"));
        long shows = nativeShowsLogged();

        // Closing a native ad that is not showing adds no event, and the show below then starts
        // from a closed state.
        BraneLinSDK.closeNativeAd("default");
        BraneLinSDK.showNativeAdFixed("default", 0, 20f);
        ShadowLooper.idleMainLooper();
        // A second showNativeAdFixed while the ad is already up adds no second "shown" event.
        BraneLinSDK.showNativeAdFixed("default", 0, 20f);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("shown default"), events);

        BraneLinSDK.closeNativeAd("default");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("shown default", "dismissed default"), events);
        // once closed, its show reaches the log server
        TestSupport.waitFor(() -> nativeShowsLogged() == shows + 1);
    }

    /**
     * Counts the logged events named ad_show whose params carry the format "native"; the filter
     * reads params from every ad_show event it meets.
     */
    private static long nativeShowsLogged() {
        return StandInServer.events().stream().filter(event -> event.optString("event").equals("ad_show")
                && event.optJSONObject("params").optString("format").equals("native")).count();
    }

    @Test
    public void bannerShowsAtTheBottomAndGoes() {
        // The banner is read as the last child of the activity's content view, where showBanner is
        // expected to have added it at the bottom.
        BraneLinSDK.showBanner(0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertEquals("Hero Quest - free to play", ((TextView) banner).getText().toString());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        // dismissBanner detaches that same view from its parent.
        BraneLinSDK.dismissBanner();
        assertNull(banner.getParent());
    }

    @Test
    public void activityEventsAndSettingsCallsReachTheirTargets() throws Exception {
        // A second activity lets onResume be seen moving MoPub's current activity to it, and
        // onStart moving it back.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        BraneLinSDK.onResume(other);
        assertSame(other, MoPub.getCurrentActivity());
        // onPause, onStop and onDestroy on the other activity need no check of their own; the next
        // assertion shows that onStart sets the first activity again.
        BraneLinSDK.onPause(other);
        BraneLinSDK.onStop(other);
        BraneLinSDK.onDestroy(other);
        BraneLinSDK.onStart(activity);
        assertSame(activity, MoPub.getCurrentActivity());

        // Passing true switches the server string to the test host.
        BraneLinSDK.resetAdsHost(true);
        assertEquals(JDAdMasterManager.TEST_HOST, JDAdMasterManager.DEFAULT_SERVER_STRING);
        // RP sets the server string to the host it is given.
        BraneLinSDK.RP(JDAdMasterManager.PRODUCTION_HOST);
        assertEquals(JDAdMasterManager.PRODUCTION_HOST, JDAdMasterManager.DEFAULT_SERVER_STRING);
        // resetAdsModelVer clears the stored model version to an empty string.
        BraneLinSDK.resetAdsModelVer();
        assertEquals("", JDAdMasterManager.adsModelVer);
        // the cached settings stay, also through an "unchanged" answer to a fetch sent before it
        JDAdMasterManager.updateAdSettings(new JSONObject("{\"unchanged\":true}"));
        // Even with the model version cleared and an "unchanged" answer applied, "default" is
        // still served from the cached settings.
        assertTrue(BraneLinSDK.hasInterstitial("default"));

        BraneLinSDK.setUserId("u1");
        // An empty id is ignored, so currentUid keeps "u1"; setUserId and setUserID both write the
        // same field.
        BraneLinSDK.setUserID("");
        assertEquals("u1", LManager.currentUid);
        BraneLinSDK.setUserID("u2");
        assertEquals("u2", LManager.currentUid);

        AtomicReference<Map<String, String>> params = new AtomicReference<>();
        // The map is read with no wait, so getInGameOnlineParams must call back before it returns.
        BraneLinSDK.getInGameOnlineParams(params::set);
        assertEquals("3", params.get().get("showAdLevel"));
    }
}
