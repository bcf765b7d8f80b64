/*
 * STAND-IN for the Alipay SDK (com.alipay.sdk), a payment service that can't be had here.
 */
package com.alipay.sdk.app;

public class EnvUtils {
    public static String geEnv() {
        return "ONLINE";
    }
}
