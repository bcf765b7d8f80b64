package com.lansania.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jlog.JDAdMasterManager;
import com.lansania.common.LansaNia;
import com.lansania.common.LansaNiaReward;
import com.mopub.mobileads.TiktokRewardedVideo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdMediationTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    @Before
    public void loadAds() {
        TestSupport.loadAds(activity);
    }

    private LansaNiaInterstitial.InterstitialAdListener interstitialListener(boolean byEntry) {
        return new LansaNiaInterstitial.InterstitialAdListener() {
            private String name(LansaNiaInterstitial i) {
                return byEntry ? i.getCurrentTryToShowGameEntry() : i.mInterstitialView.getAdUnitId();
            }

            public void onInterstitialLoaded(LansaNiaInterstitial i) { events.add("loaded " + name(i)); }
            public void onInterstitialFailed(LansaNiaInterstitial i, LansaNiaErrorCode e) { events.add("failed " + e.getIntCode()); }
            public void onInterstitialShown(LansaNiaInterstitial i) { events.add("shown " + name(i)); }
            public void onInterstitialClicked(LansaNiaInterstitial i) { events.add("clicked " + name(i)); }
            public void onInterstitialDismissed(LansaNiaInterstitial i) { events.add("dismissed " + name(i)); }
        };
    }

    private final LansaNiaRewardedVideoListener rewardListener = new LansaNiaRewardedVideoListener() {
        public void onRewardedVideoLoadSuccess(String id) { events.add("loaded " + id); }
        public void onRewardedVideoLoadFailure(String id, LansaNiaErrorCode e) { events.add("failed " + id + " " + e.getIntCode()); }
        public void onRewardedVideoStarted(String id) { events.add("started " + id); }
        public void onRewardedVideoPlaybackError(String id, LansaNiaErrorCode e) { events.add("error " + id); }
        public void onRewardedVideoClicked(String id) { events.add("clicked " + id); }
        public void onRewardedVideoClosed(String id) { events.add("closed " + id); }
        public void onRewardedVideoCompleted(Set<String> ids, LansaNiaReward reward) { events.add("completed " + ids + " " + reward.getAmount()); }
    };

    @Test
    public void settingsInitialiseTheNetworksLoadEachAdUnitAndHandOnlineParams() {
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").stream().anyMatch(l -> l.msg.equals("init appId:5100001")));
        assertTrue(ShadowLog.getLogsForTag("AdRegistration").stream().anyMatch(l -> l.msg.equals("setAppKey:amazon-app-key-1")));
        assertEquals("tt_inter_1", JDAdMasterManager.getSuitableToReturn("default", "interstitial"));
        assertEquals("tt_reward_1", JDAdMasterManager.getSuitableToReturn("default", "reward"));

        AtomicReference<Map<String, String>> params = new AtomicReference<>();
        LansaNia.setInGameOnlineParamsListener(params::set);
        assertEquals("3", params.get().get("showAdLevel"));
    }

    @Test
    public void interstitialPlaysForTheEntryAndIsCountedForItsNetwork() {
        int before = JDAdMasterManager.getCountOfInterAdsShowToday("ins", "tiktok");
        LansaNiaInterstitial.setGameInterstitialListener(interstitialListener(true));

        LansaNiaInterstitial.ShowInterstitial("default");
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("shown default", "dismissed default"), events);
        assertEquals(before + 1, JDAdMasterManager.getCountOfInterAdsShowToday("ins", "tiktok"));
        TestSupport.waitFor(() -> LansaNiaInterstitial.hasInterstitial("default"));

        events.clear();
        assertFalse(LansaNiaInterstitial.hasInterstitial("nope"));
        LansaNiaInterstitial.ShowInterstitial("nope");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), events);
    }

    @Test
    public void rewardedVideoReachesTheGameUnderItsEntry() {
        LansaNiaRewardedVideos.setGameRewardedVideoListener(rewardListener);
        assertTrue(LansaNiaRewardedVideos.hasRewardedVideo("default"));

        LansaNiaRewardedVideos.showRewardedVideo("default");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("started default", "completed [default] 1", "closed default"), events);
        assertNull(JDAdMasterManager.getEntryFromTemReferenceMap("tt_reward_1"));

        TestSupport.waitFor(() -> LansaNiaRewardedVideos.hasRewardedVideo("default"));
        events.clear();
        LansaNiaRewardedVideos.loadRewardedVideo("default", null);
        LansaNiaRewardedVideos.loadRewardedVideo("nope", null);
        assertEquals(List.of("loaded default", "failed nope " + LansaNiaErrorCode.NO_FILL.getIntCode()), events);
    }

    @Test
    public void gameMadeInterstitialAnswersFromWhatIsLoadedForItsEntry() {
        LansaNiaInterstitial interstitial = new LansaNiaInterstitial(activity, "default");
        interstitial.setInterstitialAdListener(interstitialListener(false));

        interstitial.load();
        assertTrue(interstitial.isReady());
        assertTrue(interstitial.show());
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("loaded tt_inter_1", "shown tt_inter_1", "dismissed tt_inter_1"), events);
        interstitial.destroy();
        assertFalse(JDInterstitalManager.cacheListenerMap.containsKey("default"));
    }

    @Test
    public void entryChoiceTakesTheFirstLoadedAdUnitItLists() throws Exception {
        JSONObject settings = new JSONObject("{\"ver\":\"t\",\"adunits\":["
                + "{\"id\":\"tt_inter_1\",\"format\":\"interstitial\",\"class\":\"com.mopub.mobileads.TiktokInterstitial\"},"
                + "{\"id\":\"tt_reward_1\",\"format\":\"reward\",\"class\":\"com.mopub.mobileads.TiktokRewardedVideo\"}],"
                + "\"entries\":{\"level\":{\"interstitial\":[\"unknown_unit\",\"tt_inter_1\"]}}}");
        try {
            JDAdMasterManager.updateAdSettings(settings);
            assertEquals("tt_inter_1", JDAdMasterManager.getSuitableToReturn("level", "interstitial"));
            assertNull(JDAdMasterManager.getSuitableToReturn("default", "interstitial"));

            // a rewarded ad unit without server extras fails its load, reported under its ad unit id
            LansaNiaRewardedVideoManager.setVideoListener(rewardListener);
            LansaNiaRewardedVideoManager.loadVideo("tt_reward_1", null);
            assertEquals(List.of("failed tt_reward_1 " + LansaNiaErrorCode.INTERNAL_ERROR.getIntCode()), events);
        } finally {
            JDAdMasterManager.reSetAdsModelVer();
        }
    }

    @Test
    public void completionIsReportedUnderTheEntryShownElseTheAdUnit() {
        LansaNiaRewardedVideos.setGameRewardedVideoListener(rewardListener);

        LansaNiaRewardedVideoManager.onRewardedVideoCompleted(TiktokRewardedVideo.class, "945000002", null);
        JDAdMasterManager.addTemReference("tt_reward_1", "level_end");
        LansaNiaRewardedVideoManager.onRewardedVideoCompleted(TiktokRewardedVideo.class, "945000002", LansaNiaReward.success("coin", 5));
        JDAdMasterManager.RemoveTemReference("tt_reward_1");

        assertEquals(List.of("completed [tt_reward_1] 1", "completed [level_end] 5"), events);
    }

    @Test
    public void controlInterAdsAlsoCountsTheTotal() {
        JDAdMasterManager.controlInterAds = true;
        try {
            int total = JDAdMasterManager.getCountOfInterAdsShowToday("ins", null);
            LansaNiaInterstitial.ShowInterstitial("default");
            ShadowLooper.idleMainLooper();
            assertEquals(total + 1, JDAdMasterManager.getCountOfInterAdsShowToday("ins", null));
            assertTrue(JDAdMasterManager.LastTimeInterstitialClose > 0);
        } finally {
            JDAdMasterManager.controlInterAds = false;
        }
    }
}
