/*
 * Initializes the Tiktok ad SDK for MoPub and keeps the resulting TTAdNative in the package-static
 * ttAdNative field. TiktokInterstitial and TiktokRewardedVideo load ads through that field and
 * call initTikTokSdk themselves when it is null. initializeNetwork copies the "appid"
 * configuration value into static APP_ID, runs initTikTokSdk, and reports success or a
 * configuration error to the listener. initTikTokSdk reads APP_ID, so an ad class that initializes
 * before initializeNetwork has run uses the empty default.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

public class TiktokAdapterConfiguration extends BaseAdapterConfiguration {
	private static final String TAG = "Tiktok";
	private static final String ADAPTER_VERSION = "2.9.0.3.0";
	private static final String ADAPTER_NAME = TiktokAdapterConfiguration.class.getSimpleName();
	private static final String MOPUB_NETWORK_NAME = "tiktok";
	/**
	 * Null until initTikTokSdk runs; each later call replaces it.
	 */
	static TTAdNative ttAdNative;
	/**
	 * Becomes null if the configuration has no "appid" key.
	 */
	private static String APP_ID="";
	@Override
	public String getAdapterVersion() {
		return ADAPTER_VERSION;
	}

	@Override
	public String getBiddingToken(Context context) {
		return null;
	}

	@Override
	public String getMoPubNetworkName() {
		return MOPUB_NETWORK_NAME;
	}

	@Override
	public String getNetworkSdkVersion() {
		final String adapterVersion = getAdapterVersion();
		return !TextUtils.isEmpty(adapterVersion) ? adapterVersion.substring(0,
				adapterVersion.lastIndexOf('.')) : "";
	}

	@Override
	public void initializeNetwork(Context context, Map<String, String> configuration, OnNetworkInitializationFinishedListener listener) {
		MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM,TAG,"TiktokAdapterConfiguration#initializeNetwork....");
		boolean isInitialized = false;
		// These checks throw before the lock is taken, so the listener is never reached for null
		// arguments.
		Preconditions.checkNotNull(context);
		Preconditions.checkNotNull(listener);
		// The class lock keeps concurrent calls from interleaving the APP_ID write with the SDK
		// init that reads it.
		synchronized (TiktokAdapterConfiguration.class) {
			try {
				if (configuration != null) {
					APP_ID = configuration.get("appid");

				} else {
					// A null configuration only logs, and only for a non-Activity context; init
					// still runs with whatever APP_ID holds.
					if (!(context instanceof Activity)) {
						Log.e("LManager", "Tiktok's initialization via " + ADAPTER_NAME + " not started. An Activity Context is needed.");
					}
				}
				initTikTokSdk(context);
				// Reached only if init did not throw; any exception leaves the flag false, which
				// becomes ADAPTER_CONFIGURATION_ERROR below.
				isInitialized = true;
			} catch (Exception exception) {
				MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE, "Initializing AdMob has encountered an exception.", exception);
			}
		}

		// The listener is called once per initializeNetwork call, outside the lock.
		if (isInitialized) {
			listener.onNetworkInitializationFinished(TiktokAdapterConfiguration.class, MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
		} else {
			listener.onNetworkInitializationFinished(TiktokAdapterConfiguration.class, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
		}
	}

	static void initTikTokSdk(Context context) {
		TTAdSdk.init(
				context,
				new TTAdConfig.Builder()
						.appId(APP_ID)
						.useTextureView(true)
						.appName("branelin")
						.titleBarTheme(1)
						.allowShowPageWhenScreenLock(true)
						.debug(false)
						.supportMultiProcess(false)
						.build()
		);
		Log.e("LManager","TiktokAds SDK is debug mode:false");
		// A fresh TTAdNative is created from the given context on every call.
		ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
	}
}
