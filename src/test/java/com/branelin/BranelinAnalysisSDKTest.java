package com.branelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BranelinAnalysisSDKTest {

    @Test
    public void initAndEventsReachTheLogServer() throws Exception {
        TestSupport.startServer();
        BranelinAnalysisSDK.onCreate(RuntimeEnvironment.getApplication());
        BranelinAnalysisSDK.init("CHN_ANDROID", "cp1", "game1");

        JSONObject init = TestSupport.awaitEvent("sdk_init");
        assertEquals("CHN_ANDROID", init.getJSONObject("params").getString("distributor"));
        assertEquals("cp1", init.getString("cpid"));

        Map<String, String> params = new HashMap<>();
        params.put("levelId", "analysis-3");
        BranelinAnalysisSDK.logCustomEvent("levelPass", params);
        BranelinAnalysisSDK.logStartPlayAd("tiktok", "reward", "p1", "unit1", "default", 1.5);
        BranelinAnalysisSDK.onResume();
        BranelinAnalysisSDK.onPause();

        TestSupport.waitFor(() -> TestSupport.event("levelPass") != null
                && "analysis-3".equals(TestSupport.event("levelPass").optJSONObject("params").optString("levelId")));
        JSONObject ad = TestSupport.awaitEvent("ToponStartPlayAd").getJSONObject("params");
        assertEquals("unit1", ad.getString("adUnitId"));
        assertEquals(1.5, ad.getDouble("placementPrice"), 0);
        assertTrue(TestSupport.awaitEvent("session_end").getJSONObject("params").has("duration"));
    }

    @Test
    public void initBeforeOnCreateLogsAndInitialisesNothing() {
        BranelinAnalysisSDK.mContext = null;
        int before = StandInServer.events().size();

        BranelinAnalysisSDK.init("CHN_ANDROID", "cp1", "game1");

        assertTrue(ShadowLog.getLogsForTag("BranelinAnalysisSDK").stream()
                .anyMatch(log -> log.msg.contains("Context is null")));
        assertEquals(before, StandInServer.events().size());
    }

    @Test
    public void anUnreachableLogServerDoesNotBreakTheCaller() {
        TestSupport.startServer();
        BranelinAnalysisSDK.onCreate(RuntimeEnvironment.getApplication());
        BranelinAnalysisSDK.init("CHN_ANDROID", "cp1", "game1");
        TestSupport.awaitEvent("sdk_init");
        StandInServer.stop();
        try {
            BranelinAnalysisSDK.logCustomEvent("lost", new HashMap<>());
            TestSupport.waitFor(() -> ShadowLog.getLogsForTag("JMData").stream()
                    .anyMatch(log -> log.msg.contains("lost not sent")));
            assertNull(TestSupport.event("lost"));
        } finally {
            TestSupport.startServer();
        }
    }
}
