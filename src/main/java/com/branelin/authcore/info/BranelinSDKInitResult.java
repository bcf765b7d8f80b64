package com.branelin.authcore.info;

/**
 * SDKInit's answer when the SDK's settings are complete.
 */
public class BranelinSDKInitResult {
}
