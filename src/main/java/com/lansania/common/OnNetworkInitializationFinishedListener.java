package com.lansania.common;

import com.lansania.mobileads.LansaNiaErrorCode;

public interface OnNetworkInitializationFinishedListener {
    void onNetworkInitializationFinished(Class<? extends BaseAdapterConfiguration> configurationClass, LansaNiaErrorCode errorCode);
}
