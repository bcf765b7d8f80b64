package support;

import static org.junit.Assert.fail;

import android.app.Activity;

import com.branelin.core.BranelinSDKCore;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideos;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Shared by the tests: the stand-in server and waiting on work that answers from other threads. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void startServer() {
        try {
            StandInServer.start();
        } catch (Exception e) {
            // Checked failures from the server become AssertionError, so a test that cannot start
            // it fails at once.
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline: 10000 ms is the ten seconds named in the doc comment.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Runs the main-looper tasks already due, such as callbacks posted from other threads,
            // before each check.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives other threads time to answer. At 20 ms a turn, that is at most about 500
                // turns.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }

    /** Like waitFor, but the main looper's clock runs a second per turn, for delayed work such as polling. */
    public static void waitTicking(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Moves the looper's clock on one second and runs what falls due. There is no sleep,
            // so ten real seconds can cover many looper seconds.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out waiting");
    }

    /** Fetches the stand-in's ad settings for the activity and waits until "default" has both ads loaded. */
    public static void loadAds(Activity activity) {
        startServer();
        MoPub.getAbSettingFromServer("cp1_game1", "puid1", activity);
        waitFor(() -> ShadowLog.getLogsForTag("LManager").stream()
                .anyMatch(log -> log.msg.startsWith("MoPub---ad settings ver"))
                && MoPubInterstitial.hasInterstitial("default")
                && MoPubRewardedVideos.hasRewardedVideo("default"));
    }

    /** As in a new process: the core starts the SDK again with the next activity it is given. */
    public static void freshStart() {
        try {
            Field started = BranelinSDKCore.class.getDeclaredField("started");
            started.setAccessible(true);
            // The private field is found by name; if it is renamed, the NoSuchFieldException is
            // reported as AssertionError.
            started.setBoolean(BranelinSDKCore.getInstance(), false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The payment side keeps the first activity it was started with, for the whole JVM; each test
     * has its own activity, so it is pointed at that one.
     */
    public static void paymentsIn(Activity activity) {
        try {
            Field context = SDKPurchaseDelegate.class.getDeclaredField("context");
            context.setAccessible(true);
            // Same by-name reflection as freshStart; whatever activity it held before is replaced.
            context.set(SDKPurchaseDelegate.getInstance(), activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The last log event of that name that reached the stand-in, or null. */
    public static JSONObject event(String name) {
        List<JSONObject> events = StandInServer.events();
        // Scans from the end, so the newest event of that name is the one returned.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (name.equals(events.get(i).optString("event"))) {
                return events.get(i);
            }
        }
        return null;
    }

    public static JSONObject awaitEvent(String name) {
        // event is read again after the wait, so a newer event that arrives in between is the one
        // returned.
        waitFor(() -> event(name) != null);
        return event(name);
    }
}
