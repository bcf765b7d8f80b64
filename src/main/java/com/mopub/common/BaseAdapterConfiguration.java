package com.mopub.common;

import android.content.Context;

import java.util.Map;

/**
 * One ad network's set-up, named in the ad settings and made by MoPub with its no-arg
 * constructor.
 */
public abstract class BaseAdapterConfiguration {
    /**
     * Subclasses must be public with a public no-arg constructor for newInstance;
     * initializeNetwork gets every config value as a string.
     */
    public abstract String getAdapterVersion();

    public abstract String getBiddingToken(Context context);

    public abstract String getMoPubNetworkName();

    public abstract String getNetworkSdkVersion();

    /**
     * @param configuration the network's config from the ad settings, e.g. its appid
     */
    public abstract void initializeNetwork(Context context, Map<String, String> configuration, OnNetworkInitializationFinishedListener listener);
}
