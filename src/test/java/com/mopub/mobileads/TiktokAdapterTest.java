package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lansania.mobileads.CustomEventInterstitial;
import com.lansania.mobileads.LansaNiaErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TiktokAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    private final CustomEventInterstitial.CustomEventInterstitialListener listener = new CustomEventInterstitial.CustomEventInterstitialListener() {
        public void onInterstitialLoaded() { events.add("loaded"); }
        public void onInterstitialFailed(LansaNiaErrorCode e) { events.add("failed " + e.name()); }
        public void onInterstitialShown() { }
        public void onInterstitialClicked() { }
        public void onInterstitialDismissed() { }
    };

    @Test
    public void interstitialWithoutExtrasOrCodeIdFailsItsLoad() {
        Map<String, String> noCodeId = new HashMap<>();
        noCodeId.put("appid", "1");

        new TiktokInterstitial().loadInterstitial(activity, listener, new HashMap<>(), null);
        new TiktokInterstitial().loadInterstitial(activity, listener, new HashMap<>(), noCodeId);

        assertEquals(List.of("failed INTERNAL_ERROR", "failed INTERNAL_ERROR"), events);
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
