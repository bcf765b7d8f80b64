/*
 * Checks BranelinAnalysisSDK against the server TestSupport starts. Events logged before the log
 * is set up still arrive after init, and in order. An init without a context logs an error and
 * sends nothing. Events sent while the server is down are lost, but later ones still arrive. The
 * received-event list is shared across the run, so each test reads only the events after an index
 * taken at its start.
 */
package com.branelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.base.log.JMData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BranelinAnalysisSDKTest {

    /** The events that reached the log server after the first {@code from}. */
    private static List<JSONObject> since(int from) {
        List<JSONObject> events = StandInServer.events();
        return events.subList(from, events.size());
    }

    /**
     * Returns the index of the first event with that name, or -1, so a missing event fails both
     * the ">= 0" checks and the ordering check.
     */
    private static int indexOf(List<JSONObject> events, String name) {
        for (int i = 0; i < events.size(); i++) {
            if (name.equals(events.get(i).optString("event"))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void eventsFromBeforeAndAfterInitReachTheLogServerInOrder() throws Exception {
        TestSupport.startServer();
        // as in a new process: the log is not set up yet
        Field configuration = JMData.class.getDeclaredField("configuration");
        configuration.setAccessible(true);
        configuration.set(null, null);
        // from is taken after the reset and before anything is logged, so since(from) holds only
        // this test's events.
        int from = StandInServer.events().size();

        // a cold start's first onResume comes before the log is set up
        BranelinAnalysisSDK.onCreate(RuntimeEnvironment.getApplication());
        BranelinAnalysisSDK.onResume();
        BranelinAnalysisSDK.init("CHN_ANDROID", "cp1", "game1");
        Map<String, String> params = new HashMap<>();
        params.put("levelId", "analysis-3");
        BranelinAnalysisSDK.logCustomEvent("levelPass", params);
        BranelinAnalysisSDK.logStartPlayAd("tiktok", "reward", "p1", "unit1", "default", 1.5);
        BranelinAnalysisSDK.onPause();

        // session_end and sdk_init are the events this test waits for before it reads the list.
        TestSupport.waitFor(() -> indexOf(since(from), "session_end") >= 0 && indexOf(since(from), "sdk_init") >= 0);
        List<JSONObject> events = since(from);
        int start = indexOf(events, "session_start");
        // session_start comes from the onResume called before init, yet it must still come before
        // sdk_init.
        assertTrue(start >= 0 && start < indexOf(events, "sdk_init"));
        JSONObject init = events.get(indexOf(events, "sdk_init"));
        assertEquals("CHN_ANDROID", init.getJSONObject("params").getString("distributor"));
        assertEquals("cp1", init.getString("cpid"));
        assertEquals("analysis-3", events.get(indexOf(events, "levelPass")).getJSONObject("params").getString("levelId"));
        JSONObject ad = events.get(indexOf(events, "ToponStartPlayAd")).getJSONObject("params");
        assertEquals("unit1", ad.getString("adUnitId"));
        // The price 1.5 passed to logStartPlayAd arrives as placementPrice; a delta of 0 demands
        // an exact match.
        assertEquals(1.5, ad.getDouble("placementPrice"), 0);
        // The session that onPause closes carries a duration.
        assertTrue(events.get(indexOf(events, "session_end")).getJSONObject("params").has("duration"));
    }

    @Test
    public void initBeforeOnCreateLogsAndInitialisesNothing() throws Exception {
        TestSupport.startServer();
        int from = StandInServer.events().size();
        // Clearing mContext puts the SDK in the state it has before onCreate has run.
        BranelinAnalysisSDK.mContext = null;
        BranelinAnalysisSDK.init("BEFORE_ON_CREATE", "cp1", "game1");
        assertTrue(ShadowLog.getLogsForTag("BranelinAnalysisSDK").stream()
                .anyMatch(log -> log.msg.contains("Context is null")));

        // the init after onCreate is the only one that reaches the log server
        BranelinAnalysisSDK.onCreate(RuntimeEnvironment.getApplication());
        BranelinAnalysisSDK.init("CHN_ANDROID", "cp1", "game1");
        TestSupport.waitFor(() -> indexOf(since(from), "sdk_init") >= 0);
        // Every sdk_init since from is checked, so one sent by the failed init would fail here
        // with its "BEFORE_ON_CREATE" distributor.
        for (JSONObject event : since(from)) {
            if (event.optString("event").equals("sdk_init")) {
                assertEquals("CHN_ANDROID", event.getJSONObject("params").getString("distributor"));
            }
        }
    }

    @Test
    public void anUnreachableLogServerLosesOnlyTheEventsSentWhileItIsDown() {
        TestSupport.startServer();
        BranelinAnalysisSDK.onCreate(RuntimeEnvironment.getApplication());
        BranelinAnalysisSDK.init("CHN_ANDROID", "cp1", "game1");
        // The server must have received sdk_init before it stops, so the only event sent while it
        // is down is "lost".
        TestSupport.awaitEvent("sdk_init");
        StandInServer.stop();
        try {
            BranelinAnalysisSDK.logCustomEvent("lost", new HashMap<>());
            // The test waits for JMData's log saying "lost" was not sent, and never expects that
            // event to arrive.
            TestSupport.waitFor(() -> ShadowLog.getLogsForTag("JMData").stream()
                    .anyMatch(log -> log.msg.contains("lost not sent")));
        } finally {
            // The finally block restarts the server even if the wait fails, so later tests still
            // have it.
            TestSupport.startServer();
        }
        // "kept" arriving shows that dropping "lost" left later sending working.
        BranelinAnalysisSDK.logCustomEvent("kept", new HashMap<>());
        TestSupport.awaitEvent("kept");
    }
}
