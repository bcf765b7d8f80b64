/*
 * Describes the Amazon ad network to MoPub: a fixed adapter version and network name, no bidding
 * token, and an SDK version taken from AdRegistration or derived from the adapter version.
 * Initialization switches off logging and test mode and applies the "appkey" value from the
 * configuration.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.ads.AdRegistration;
import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;

import java.util.Map;

public class AmazonAdapterConfiguration extends BaseAdapterConfiguration {

	private static final String ADAPTER_VERSION = "5.9.0.0";
	private static final String APP_KEY = "appkey";
	private static final String MOPUB_NETWORK_NAME = "amazon";

	public AmazonAdapterConfiguration() {

	}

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
		final String version = AdRegistration.getVersion();
		// AdRegistration's own version is preferred whenever it is non-empty.
		if (!TextUtils.isEmpty(version))
		{
			return version;
		}

		final String adapterVersion = getAdapterVersion();
		return adapterVersion.substring(0,  adapterVersion.lastIndexOf('.'));
	}

	@Override
	public void initializeNetwork(Context context, Map<String, String> configuration, OnNetworkInitializationFinishedListener listener) {
		AdRegistration.enableLogging(false);
		AdRegistration.enableTesting(false);
    	// With a null configuration, no app key is set.
    	if (configuration != null)
    	{
    		AdRegistration.setAppKey(configuration.get(APP_KEY));
    	}
	}
}
