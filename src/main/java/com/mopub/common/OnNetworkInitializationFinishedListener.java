/*
 * Callback naming the adapter configuration class that finished initializing, and its result code.
 */
package com.mopub.common;

import com.mopub.mobileads.MoPubErrorCode;

public interface OnNetworkInitializationFinishedListener {
    void onNetworkInitializationFinished(Class<? extends BaseAdapterConfiguration> configurationClass, MoPubErrorCode errorCode);
}
