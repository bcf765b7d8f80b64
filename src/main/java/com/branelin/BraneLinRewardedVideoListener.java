/*
 * Declares the callbacks a rewarded video caller receives, each keyed by the ad unit string; load
 * failures and playback errors also carry a numeric code and a message.
 */
package com.branelin;

public interface BraneLinRewardedVideoListener {
    void onRewardedVideoLoadSuccess(String adUint);

    void onRewardedVideoLoadFailure(String adUint,int errorCode, String errorMsg);

    void onRewardedVideoStarted(String adUint);

    void onRewardedVideoPlaybackError(String adUint,int errorCode, String errorMsg);

    void onRewardedVideoCompleted(String adUint);

    void onRewardedVideoClosed(String adUint);

    void onRewardedVideoClicked(String adUint);
}
