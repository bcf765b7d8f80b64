/*
 * The game's answer hook; SDKInit and autoLoginAndLink each call one of its two methods, on the
 * main thread.
 */
package com.branelin.core;

import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKCallback<T> {
    void success(T result);

    void failure(BranelinSDKError error);
}
