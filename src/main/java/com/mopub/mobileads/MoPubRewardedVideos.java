package com.mopub.mobileads;

import com.jlog.JDAdMasterManager;
import com.jlog.LManager;

/**
 * The game's rewarded videos, by game entry.
 */
public class MoPubRewardedVideos {

    /**
     * Answers from what is loaded for the entry: success, or NO_FILL.
     */
    public static void loadRewardedVideo(String gameEntry, MoPubRewardedVideoManager.RequestParameters requestParameters) {
        JDRewardManager.loadRewardedVideo(gameEntry, requestParameters);
    }

    public static boolean hasRewardedVideo(String gameEntry) {
        return JDAdMasterManager.getSuitableToReturn(gameEntry, "reward") != null;
    }

    /**
     * Shows the first loaded ad unit for the entry, remembering the entry so that the video's
     * events reach the game under it; with none loaded nothing shows.
     */
    public static void showRewardedVideo(String gameEntry) {
        String adUnitId = JDAdMasterManager.getSuitableToReturn(gameEntry, "reward");
        if (adUnitId == null) {
            LManager.elog("showRewardedVideo---nothing loaded for entry:" + gameEntry);
            return;
        }
        // Recorded before showing, since the manager's started and closed events read the entry
        // for this unit.
        JDAdMasterManager.addTemReference(adUnitId, gameEntry);
        // If the manager has no video for the unit it only logs, and the entry stays recorded.
        MoPubRewardedVideoManager.showVideo(adUnitId);
    }

    public static void setGameRewardedVideoListener(MoPubRewardedVideoListener listener) {
        JDRewardManager.setGameVideoListener(listener);
    }
}
