/*
 * Checks ad mediation after TestSupport.loadAds: the network SDKs log their keys from the
 * settings, each entry maps to a loaded ad unit per format, and online params reach a game
 * listener. Rewarded-video callbacks are checked as recorded strings, including load failures and
 * completions reported under either an ad unit or a temporary entry.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jlog.JDAdMasterManager;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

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
        // Runs before each test; the test that replaces the settings calls loadAds again in its
        // finally block to restore them.
        TestSupport.loadAds(activity);
    }

    /**
     * Records each callback as a string; failures carry the integer error code, and completions
     * carry the ID set and the reward's string form.
     */
    private final MoPubRewardedVideoListener rewardListener = new MoPubRewardedVideoListener() {
        public void onRewardedVideoLoadSuccess(String id) { events.add("loaded " + id); }
        public void onRewardedVideoLoadFailure(String id, MoPubErrorCode e) { events.add("failed " + id + " " + e.getIntCode()); }
        public void onRewardedVideoStarted(String id) { events.add("started " + id); }
        public void onRewardedVideoPlaybackError(String id, MoPubErrorCode e) { events.add("error " + id); }
        public void onRewardedVideoClicked(String id) { events.add("clicked " + id); }
        public void onRewardedVideoClosed(String id) { events.add("closed " + id); }
        public void onRewardedVideoCompleted(Set<String> ids, MoPubReward reward) { events.add("completed " + ids + " " + reward); }
    };

    @Test
    public void settingsInitialiseTheNetworksLoadEachAdUnitAndHandOnlineParams() {
        // The network SDKs are checked through their log lines, showing they were started with the
        // app ID and key from the loaded settings.
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").stream().anyMatch(l -> l.msg.equals("init appId:5100001")));
        assertTrue(ShadowLog.getLogsForTag("AdRegistration").stream().anyMatch(l -> l.msg.equals("setAppKey:amazon-app-key-1")));
        assertEquals("tt_inter_1", JDAdMasterManager.getSuitableToReturn("default", "interstitial"));
        assertEquals("tt_reward_1", JDAdMasterManager.getSuitableToReturn("default", "reward"));

        AtomicReference<Map<String, String>> params = new AtomicReference<>();
        MoPub.setInGameOnlineParamsListener(params::set);
        // The listener is answered during registration with the params already received, since
        // they are read right after it is set.
        assertEquals("3", params.get().get("showAdLevel"));
    }

    @Test
    public void entryChoiceTakesTheFirstLoadedAdUnitItLists() throws Exception {
        // In this settings object the "level" entry lists unknown_unit, which no ad unit defines,
        // ahead of tt_inter_1, and there is no "default" entry, so default lookups return null.
        JSONObject settings = new JSONObject("{\"ver\":\"t\",\"adunits\":["
                + "{\"id\":\"tt_inter_1\",\"format\":\"interstitial\",\"class\":\"com.mopub.mobileads.TiktokInterstitial\"},"
                + "{\"id\":\"tt_reward_1\",\"format\":\"reward\",\"class\":\"com.mopub.mobileads.TiktokRewardedVideo\"}],"
                + "\"entries\":{\"level\":{\"interstitial\":[\"unknown_unit\",\"tt_inter_1\"]}}}");
        try {
            JDAdMasterManager.updateAdSettings(settings);
            assertEquals("tt_inter_1", JDAdMasterManager.getSuitableToReturn("level", "interstitial"));
            assertNull(JDAdMasterManager.getSuitableToReturn("default", "interstitial"));

            // a rewarded ad unit without server extras fails its load, reported under its ad unit id
            MoPubRewardedVideoManager.setVideoListener(rewardListener);
            // With no server extras the rewarded load fails with INTERNAL_ERROR, and the failure
            // is reported under the ad unit ID tt_reward_1.
            MoPubRewardedVideoManager.loadVideo("tt_reward_1", null);
            assertEquals(List.of("failed tt_reward_1 " + MoPubErrorCode.INTERNAL_ERROR.getIntCode()), events);
        } finally {
            TestSupport.loadAds(activity);
        }
    }

    @Test
    public void completionIsReportedUnderTheEntryShownElseTheAdUnit() {
        // Both completions come from TiktokRewardedVideo with the same ID and are reported under
        // tt_reward_1; the first, with no reward, is shown as TEST:1.
        MoPubRewardedVideos.setGameRewardedVideoListener(rewardListener);

        MoPubRewardedVideoManager.onRewardedVideoCompleted(TiktokRewardedVideo.class, "945000002", null);
        // While the temporary reference maps tt_reward_1 to level_end, the completion is reported
        // under that entry with its coin:5 reward; removing it afterwards keeps the mapping from
        // applying to later completions.
        JDAdMasterManager.addTemReference("tt_reward_1", "level_end");
        MoPubRewardedVideoManager.onRewardedVideoCompleted(TiktokRewardedVideo.class, "945000002", MoPubReward.success("coin", 5));
        JDAdMasterManager.RemoveTemReference("tt_reward_1");

        assertEquals(List.of("completed [tt_reward_1] TEST:1", "completed [level_end] coin:5"), events);
    }
}
