/*
 * Serves a Tiktok full-screen video as a MoPub interstitial. loadInterstitial checks for an
 * Activity context and a non-empty "codeid" server extra, initializes the SDK if needed, and
 * requests the ad through the shared ttAdNative. When the ad loads, it is stored, its show, click
 * and close events are wired to the MoPub listener, and a loaded event is reported.
 * showInterstitial plays the stored ad on the activity kept from the load, and onInvalidate drops
 * the ad.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

public class TiktokInterstitial extends CustomEventInterstitial{
	/**
	 * Saved during load for showInterstitial, which needs an Activity to present the video.
	 */
	private Activity activity;
	private TTFullScreenVideoAd mttFullVideoAd;

	/**
	 * Static and shared by all instances; each load replaces it with a main-looper handler before
	 * any failure path can use it.
	 */
	private static Handler handler;

	@Override
	protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
		handler = new Handler(Looper.getMainLooper());
		// This failure is posted to the main looper and arrives after loadInterstitial returns;
		// the failures below are reported synchronously.
		if (!(context instanceof  Activity)) {
			sendMoPubInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR, customEventInterstitialListener);
			return;
		}
		activity = (Activity) context;

		if (serverExtras == null || serverExtras.size() == 0) {
			Log.e("LManager", "Tiktok--loadInterstitial--Error-1--null serverExtras");
			customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
			return;
		}
		if(!serverExtras.containsKey("codeid")) {
			Log.e("LManager", "Tiktok--loadInterstitial--Error-2--serverExtras not contain codeid");
			customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
			return;
		}
		String codeId = serverExtras.get("codeid");
		// An empty or missing code id fails the load.
		if (codeId == null || codeId.length() == 0) {
			Log.e("LManager", "Tiktok--loadInterstitial--Error-0 codeid is null");
			customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
			return;
		}
		// This covers loads that come before network initialization.
		if (TiktokAdapterConfiguration.ttAdNative == null) {
			TiktokAdapterConfiguration.initTikTokSdk(context);
		}
		AdSlot mAdSlot=new AdSlot.Builder()
				.setCodeId(codeId)
				.setImageAcceptedSize(640,320)
				.setSupportDeepLink(true)
				.setOrientation(1)
				.build();

		TiktokAdapterConfiguration.ttAdNative.loadFullScreenVideoAd(mAdSlot, new TTAdNative.FullScreenVideoAdListener() {

			@Override
			public void onError(int code, String message) {
				Log.e("LManager", "TiktokInterstitial----onError：" + code + " msg:" + message);
				MoPubErrorCode errorCode = MoPubErrorCode.UNSPECIFIED;
				errorCode.modifyMessage("TikTokInterstitialLoadFail：" + message + " errorCode：" + code);
				customEventInterstitialListener.onInterstitialFailed(errorCode);
			}

			@Override
			public void onFullScreenVideoCached() {

			}

			@Override
			public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
				Log.e("LManager", "TiktokInterstitial----onFullScreenVideoAdLoad");
				// Loaded is reported once the ad is stored and its listener is attached, so a
				// show call made from that callback plays it.
				mttFullVideoAd = ad;
				mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

					@Override
					public void onAdShow() {
						customEventInterstitialListener.onInterstitialShown();

					}

					@Override
					public void onAdVideoBarClick() {
						customEventInterstitialListener.onInterstitialClicked();

					}

					@Override
					public void onAdClose() {
						customEventInterstitialListener.onInterstitialDismissed();

					}

					// Completion and skip are not forwarded; only show, click and close reach
					// MoPub.
					@Override
					public void onVideoComplete() {

					}	

					@Override
					public void onSkippedVideo() {

					}

				});
				customEventInterstitialListener.onInterstitialLoaded();
			}
		});
	}

	@Override
	protected void showInterstitial() {
		// Before a successful load or after invalidation, a show call does nothing and fires no
		// callback.
		if (mttFullVideoAd != null) {
			mttFullVideoAd.showFullScreenVideoAd(activity);
		}
	}

	@Override
	protected void onInvalidate() {
		mttFullVideoAd = null;
	}

	private void sendMoPubInterstitialFailed(final MoPubErrorCode errorCode, final CustomEventInterstitialListener mMoPubListener) {
		// The failure is delivered on the main thread, and a null listener is skipped rather than
		// called.
		handler.post(new Runnable() {
			@Override
			public void run() {
				MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, errorCode.getIntCode(), errorCode);
				if (mMoPubListener != null) {
					mMoPubListener.onInterstitialFailed(errorCode);
				}
			}
		});
	}

}
