package launcher;

import com.branelin.BraneLinSDK;
import com.mopub.mobileads.MoPubInterstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import demo.MainActivity;
import support.TestSupport;

/**
 * Starts one program of the project under Robolectric, with the stand-in servers running and the
 * SDK's addresses pointing at them, prints what the start did, and stops. Not part of the default
 * test run: mvn -B -q test -Dtest='Launch#demo' (or #unity, #unity2).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Before
    public void printTheSdkLog() {
        // Echoes every Log call to standard output; ShadowLog still keeps the entries, so
        // getLogsForTag below keeps working.
        ShadowLog.stream = System.out;
        // Runs before the activity is built, so the server is already up for the SDK's first
        // requests.
        TestSupport.startServer();
    }

    @Test
    public void demo() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // All four must hold on the same turn. waitFor idles the main looper between checks and
        // fails after ten seconds.
        TestSupport.waitFor(() -> BraneLinSDK.hasInterstitial("default") && BraneLinSDK.hasRewardedVideo("default")
                && TestSupport.event("SDK_getCatalogSuc") != null
                && ShadowLog.getLogsForTag("ZDSDK").stream().anyMatch(log -> log.msg.startsWith("拉取商品成功")));
        System.out.println("== demo.MainActivity started: signed in, catalog fetched, ads loaded ==");
    }

    @Test
    public void unity() {
        Robolectric.buildActivity(com.mopub.UnityPlayerActivity.class).setup();
        adsLoaded("com.mopub.UnityPlayerActivity");
    }

    @Test
    public void unity2() {
        Robolectric.buildActivity(com.mopub.v2.UnityPlayerActivity.class).setup();
        adsLoaded("com.mopub.v2.UnityPlayerActivity");
    }

    private static void adsLoaded(String activity) {
        // The interstitial check differs from demo: here it asks MoPubInterstitial, there
        // BraneLinSDK.
        TestSupport.waitFor(() -> MoPubInterstitial.hasInterstitial("default") && BraneLinSDK.hasRewardedVideo("default"));
        System.out.println("== " + activity + " started: Unity player shown, ads loaded ==");
    }
}
