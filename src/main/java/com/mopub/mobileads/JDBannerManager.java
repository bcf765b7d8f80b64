package com.mopub.mobileads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branelin.BraneLinSDK;
import com.jlog.JDAdMasterManager;
import com.jlog.LManager;
import com.mopub.common.AdResponse;
import com.mopub.common.MoPub;
import com.mopub.nativeads.NativeAd;

/**
 * The banner of the "default" entry, an ad of the SDK's own format. It shows in the view group the
 * game gave for it (BraneLinSDK.showBanner(entry, activity, group)), else over the content of the
 * game's activity.
 */
public class JDBannerManager {
    private static final String ENTRY = "default";
    private static View bannerView;
    private static String bannerAdUnitId;

    /**
     * @param pos 0 for the bottom, any other value for the top
     */
    public static void showBanner(int pos) {
        // Any banner already shown is removed first, so at most one banner view is held at a time.
        dismissBanner();
        String adUnitId = JDAdMasterManager.getSuitableToReturn(ENTRY, "banner");
        ViewGroup group = BraneLinSDK.getShowEntryViewGroup(ENTRY, "banner");
        Activity activity = BraneLinSDK.getShowEntryActivity(ENTRY, "banner");
        if (activity == null) {
            // With no activity from the game, the current activity is used instead.
            activity = MoPub.getCurrentActivity();
        }
        // A view group or an activity is enough. With neither, there is nowhere to add the view.
        if (adUnitId == null || (group == null && activity == null)) {
            LManager.elog("JDBannerManager---no banner or no place to show it");
            return;
        }
        if (group == null) {
            // Without a group from the game, the activity's content view becomes the parent.
            group = activity.findViewById(android.R.id.content);
        }
        AdResponse adResponse = JDAdMasterManager.getAdResponse(adUnitId);
        bannerView = NativeAd.placeholderView(group.getContext(), adResponse.getServerExtras().get("title"));
        bannerAdUnitId = adUnitId;
        group.addView(bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, pos == 0 ? Gravity.BOTTOM : Gravity.TOP));
        LManager.MopubStartPlayAd("banner", adUnitId, ENTRY, adResponse);
    }

    public static void dismissBanner() {
        // A close is logged only when the view was still attached.
        if (bannerView != null && bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            LManager.closePlayAd("banner", bannerAdUnitId, ENTRY, JDAdMasterManager.getAdResponse(bannerAdUnitId));
        }
        // Cleared even if the view was already detached, so a repeat dismiss does nothing.
        bannerView = null;
    }
}
