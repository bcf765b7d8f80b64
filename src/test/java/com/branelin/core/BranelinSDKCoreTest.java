/*
 * Checks BranelinSDKCore init and sign-in through BranelinSDKLoginManager against the server
 * TestSupport starts. Init answers success, starts the ads and requests /adsetting, and it fails
 * with 10001 once the cp id meta-data is gone. Repeated sign-ins keep one account for the device.
 * Sign-in with the server stopped fails with 10002. ZDSDK.init signs in without an /adsetting
 * request. Every callback answer, result or error, goes into one answers list that the tests clear
 * and poll.
 */
package com.branelin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.CommonLoginManager;
import com.jlog.LManager;
import com.mopub.mobileads.MoPubInterstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import demo.ZDSDK;
import standin.StandInServer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BranelinSDKCoreTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    /**
     * Appends either the result or the error to answers, so tests tell them apart by their type.
     */
    private <T> BranelinSDKCallback<T> callback() {
        return new BranelinSDKCallback<T>() {
            public void success(T result) { answers.add(result); }
            public void failure(BranelinSDKError error) { answers.add(error); }
        };
    }

    /**
     * answers is cleared first so answers.get(0) is this sign-in's answer; the cast expects a
     * successful result.
     */
    private BranelinSDKAccessToken signIn(BranelinSDKAccountType type) {
        answers.clear();
        BranelinSDKLoginManager.getInstance().autoLoginAndLink(activity, type, callback());
        TestSupport.waitFor(() -> !answers.isEmpty());
        return ((BranelinSDKLoginResult) answers.get(0)).getAccessToken();
    }

    @Test
    public void initSucceedsAndStartsTheAdsAndFailsWithoutTheCpId() {
        TestSupport.freshStart();
        // before marks where this test's requests start, so the /adsetting check skips requests
        // from earlier tests.
        int before = StandInServer.requests().size();
        BranelinSDKCore.getInstance().onActivityCreate(activity, null);
        BranelinSDKCore.getInstance().SDKInit(activity, new BranelinSDKConfiguration("1"), callback());
        TestSupport.waitFor(() -> !answers.isEmpty() && MoPubInterstitial.hasInterstitial("default")
                && StandInServer.requests().subList(before, StandInServer.requests().size()).contains("/adsetting"));
        assertTrue(answers.get(0) instanceof com.branelin.authcore.info.BranelinSDKInitResult);

        answers.clear();
        // Removing "branelin.cp_id" from the app's meta-data in Robolectric's package info makes
        // the next SDKInit answer error 10001.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("branelin.cp_id");
        BranelinSDKCore.getInstance().SDKInit(activity, new BranelinSDKConfiguration("1"), callback());
        TestSupport.waitFor(() -> !answers.isEmpty());
        assertEquals(10001, ((BranelinSDKError) answers.get(0)).getCode());
    }

    @Test
    public void deviceSignInKeepsOneAccountPerDevice() {
        List<String> told = new ArrayList<>();
        // The listener removes itself on its first call, so "told" is recorded once across all
        // three sign-ins below.
        CommonLoginManager.OnLoginFinishedListener once = new CommonLoginManager.OnLoginFinishedListener() {
            public void onLoginFinished() {
                told.add("told");
                CommonLoginManager.getInstance().removeOnLoginFinishedListener(this);
            }
        };
        CommonLoginManager.getInstance().addOnLoginFinishedListener(once);

        // no earlier sign-in: Unknow signs in with the device
        BranelinSDKAccessToken first = signIn(BranelinSDKAccountType.Unknow);
        BranelinSDKAccessToken second = signIn(BranelinSDKAccountType.Device);
        BranelinSDKAccessToken third = signIn(BranelinSDKAccountType.Unknow);

        // All three sign-ins get the same account id, whether Unknow or Device is asked for.
        assertEquals(first.getAccountID(), second.getAccountID());
        assertEquals(first.getAccountID(), third.getAccountID());
        assertEquals(first.getAccountID(), CommonLoginManager.getInstance().getCurrentAccount().getUid());
        // The token from the latest sign-in becomes the current access token.
        assertSame(third, BranelinSDKAccessToken.currentAccessToken());
        assertEquals(List.of("told"), told);
    }

    @Test
    public void signInWithTheServerDownFails() {
        // With the server stopped, sign-in answers error 10002; the finally block restarts the
        // server for later tests.
        StandInServer.stop();
        try {
            BranelinSDKLoginManager.getInstance().autoLoginAndLink(activity, BranelinSDKAccountType.Device, callback());
            TestSupport.waitFor(() -> !answers.isEmpty());
            assertEquals(10002, ((BranelinSDKError) answers.get(0)).getCode());
        } finally {
            TestSupport.startServer();
        }
    }

    @Test
    public void zdsdkInitSignsInWithoutFetchingAdSettings() {
        // before marks where this test's requests start, so the checks below see only what
        // ZDSDK.init sent.
        int before = StandInServer.requests().size();
        ZDSDK.init(activity);
        // The wait ends once a token exists and its account id matches LManager.currentUid.
        TestSupport.waitFor(() -> BranelinSDKAccessToken.currentAccessToken() != null
                && BranelinSDKAccessToken.currentAccessToken().getAccountID().equals(LManager.currentUid));

        List<String> requests = StandInServer.requests().subList(before, StandInServer.requests().size());
        assertTrue(requests.contains("/login"));
        // ZDSDK.init reaches /login but sends no /adsetting request.
        assertFalse(requests.contains("/adsetting"));
    }
}
