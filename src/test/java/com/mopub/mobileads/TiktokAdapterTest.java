/*
 * Checks the Tiktok interstitial adapter and its network configuration: a load without extras or
 * without a codeid fails, a load after the network is initialised can be shown from its loaded
 * callback, and initialisation reports success to its listener. Listener callbacks are recorded as
 * strings and compared in order.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TiktokAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    /**
     * Records only load failures, by error name, so the missing-extras test sees nothing but its
     * failures.
     */
    private final CustomEventInterstitial.CustomEventInterstitialListener listener = new CustomEventInterstitial.CustomEventInterstitialListener() {
        public void onInterstitialLoaded() { events.add("loaded"); }
        public void onInterstitialFailed(MoPubErrorCode e) { events.add("failed " + e.name()); }
        public void onInterstitialShown() { }
        public void onInterstitialClicked() { }
        public void onInterstitialDismissed() { }
    };

    @Test
    public void interstitialWithoutExtrasOrCodeIdFailsItsLoad() {
        Map<String, String> noCodeId = new HashMap<>();
        noCodeId.put("appid", "1");

        // Null extras and extras with an appid but no codeid each fail with INTERNAL_ERROR at
        // once, as no looper is idled before the assertion.
        new TiktokInterstitial().loadInterstitial(activity, listener, new HashMap<>(), null);
        new TiktokInterstitial().loadInterstitial(activity, listener, new HashMap<>(), noCodeId);

        assertEquals(List.of("failed INTERNAL_ERROR", "failed INTERNAL_ERROR"), events);
    }

    @Test
    public void interstitialShownFromItsLoadedCallbackPlays() {
        Map<String, String> config = new HashMap<>();
        config.put("appid", "5100001");
        // The network is initialised with an appid before the load, which then needs only a codeid
        // in its extras.
        new TiktokAdapterConfiguration().initializeNetwork(activity, config, (configurationClass, errorCode) -> { });
        Map<String, String> extras = new HashMap<>();
        extras.put("codeid", "945000002");
        TiktokInterstitial interstitial = new TiktokInterstitial();

        interstitial.loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
            // Showing from inside the loaded callback tests that the ad can be shown as soon as it
            // reports loaded; loaded itself is not recorded.
            public void onInterstitialLoaded() { interstitial.showInterstitial(); }
            public void onInterstitialFailed(MoPubErrorCode e) { events.add("failed " + e.name()); }
            public void onInterstitialShown() { events.add("shown"); }
            public void onInterstitialClicked() { }
            public void onInterstitialDismissed() { events.add("dismissed"); }
        }, new HashMap<>(), extras);
        // Idling runs the posted tasks, so load, show and dismiss all finish before the assertion,
        // which expects shown then dismissed and no failure.
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("shown", "dismissed"), events);
    }

    @Test
    public void networkInitialisationReportsSuccess() {
        Map<String, String> config = new HashMap<>();
        config.put("appid", "5100001");

        new TiktokAdapterConfiguration().initializeNetwork(activity, config,
                (configurationClass, errorCode) -> events.add(configurationClass.getSimpleName() + " " + errorCode.name()));

        assertEquals(List.of("TiktokAdapterConfiguration ADAPTER_INITIALIZATION_SUCCESS"), events);
    }
}
