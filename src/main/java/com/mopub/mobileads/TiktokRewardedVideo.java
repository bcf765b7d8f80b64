/*
 * Serves a Tiktok reward video through MoPub's rewarded-video manager. checkAndInitializeSdk
 * initializes the SDK when ttAdNative is null and always returns true. loadWithSdkInitialized then
 * checks for a non-empty "codeid", stores it as instanceId along with the activity, and requests
 * the ad. When the ad loads, it is stored and its events are reported to MoPubRewardedVideoManager
 * under this class and instanceId: started, clicked, closed, completed with a reward, and playback
 * error. hasVideoAvailable is true while a stored ad exists.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mopub.common.MoPubReward;
import com.mopub.common.LifecycleListener;

import java.util.Map;

public class TiktokRewardedVideo extends CustomEventRewardedVideo {
	private Activity activity;
	/**
	 * Empty until a load passes validation; the early failures below report a null id instead of
	 * this field.
	 */
	private String instanceId = "";
	private TTRewardVideoAd mttRewardVideoAd;

	@Override
	protected boolean hasVideoAvailable() {
		return mttRewardVideoAd != null;
	}

	@Override
	protected void showVideo() {
		Log.d("LManager","Tiktok---showVideo---1");
		if (mttRewardVideoAd != null) {
			Log.d("LManager","Tiktok---showVideo---2");
			mttRewardVideoAd.showRewardVideoAd(activity);
		}
	}

	@Override
	protected boolean checkAndInitializeSdk(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
		if (TiktokAdapterConfiguration.ttAdNative == null) {
			TiktokAdapterConfiguration.initTikTokSdk(activity);
		}

		return true;
	}

	@Override
	protected void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
		// An empty map, a missing key and a null or empty value each fail with INTERNAL_ERROR and
		// send no request.
		if (serverExtras.size() == 0) {
			Log.e("LManager", "Tiktok--loadWithSdkInitialized--Error-1--null serverExtras");
			MoPubRewardedVideoManager.onRewardedVideoLoadFailure(TiktokRewardedVideo.class, null, MoPubErrorCode.INTERNAL_ERROR);
			return;
		}
		if(!serverExtras.containsKey("codeid")) {
			Log.e("LManager", "Tiktok--loadWithSdkInitialized--Error-2--serverExtras not contain codeid");
			MoPubRewardedVideoManager.onRewardedVideoLoadFailure(TiktokRewardedVideo.class, null, MoPubErrorCode.INTERNAL_ERROR);
			return;
		}
		String codeId = serverExtras.get("codeid");
		// An empty or missing code id fails the load.
		if (codeId == null || codeId.length() == 0) {
			Log.e("LManager", "Tiktok--loadWithSdkInitialized--Error-0 codeid is null");
			MoPubRewardedVideoManager.onRewardedVideoLoadFailure(TiktokRewardedVideo.class, null, MoPubErrorCode.INTERNAL_ERROR);
			return;
		}
		// Set only after validation, so the request's callbacks report the same id that
		// getAdNetworkId returns.
		instanceId = codeId;
		this.activity = activity;
		AdSlot mAdSlot=new AdSlot.Builder()
				.setCodeId(codeId)
				.setSupportDeepLink(true)
				.setAdCount(2)
				.setImageAcceptedSize(1080, 1920)
				.setRewardName("tiktok") //奖励的名称
				.setOrientation(1) //期望视频的播放方向
				.build();

		TiktokAdapterConfiguration.ttAdNative.loadRewardVideoAd(mAdSlot, new TTAdNative.RewardVideoAdListener() {
			@Override
			public void onError(int code, String message) {
				Log.e("LManager", "TiktokRewardedVideo----onError："+code+" msg:"+message);
				MoPubErrorCode errorCode = MoPubErrorCode.UNSPECIFIED;
                errorCode.modifyMessage("TikTokRewardedVideoLoadFail："+message+" errorCode："+code);
				MoPubRewardedVideoManager.onRewardedVideoLoadFailure(TiktokRewardedVideo.class, instanceId, errorCode);
			}

			@Override
			public void onRewardVideoCached() {

			}

			@Override
			public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
				Log.e("LManager",  "TiktokRewardedVideo----onRewardVideoAdLoad");
				// Success is reported once the ad is stored, so hasVideoAvailable is true in the
				// load callbacks.
				mttRewardVideoAd = ad;
				// Events are wired before success is reported, so a show triggered from the
				// success callback already reaches MoPub.
				mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
					@Override
					public void onAdShow() {
						MoPubRewardedVideoManager.onRewardedVideoStarted(TiktokRewardedVideo.class, instanceId);
					}

					@Override
					public void onAdVideoBarClick() {
						MoPubRewardedVideoManager.onRewardedVideoClicked(TiktokRewardedVideo.class, instanceId);
					}

					@Override
					public void onAdClose() {
						MoPubRewardedVideoManager.onRewardedVideoClosed(TiktokRewardedVideo.class, instanceId);
					}

					@Override
					public void onVideoComplete() {
						// The reward is granted on video completion with the fixed label "test"
						// and amount 1.
						MoPubRewardedVideoManager.onRewardedVideoCompleted(TiktokRewardedVideo.class, instanceId, MoPubReward.success("test", 1));
					}

					@Override
					public void onVideoError() {
						MoPubErrorCode errorCode = MoPubErrorCode.UNSPECIFIED;
						errorCode.modifyMessage("TiktokRewardedVideo---onVideoError");
						MoPubRewardedVideoManager.onRewardedVideoPlaybackError(TiktokRewardedVideo.class,instanceId,errorCode);
					}

					@Override
					public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
					}

					@Override
					public void onSkippedVideo() {

					}
				});
				MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(TiktokRewardedVideo.class, instanceId);
			}
		});
	}

	@Override
	protected LifecycleListener getLifecycleListener() {
		// Returning null means the hosting activity's lifecycle events are not passed to this ad.
		return null;
	}

	@Override
	protected String getAdNetworkId() {
		// The network id is the code id from the last load that passed validation.
		return instanceId;
	}

	@Override
	protected void onInvalidate() {
		mttRewardVideoAd = null;
	}
}
