/*
 * STAND-IN for the WeChat OpenSDK (com.tencent.mm.opensdk), a payment service that can't be had
 * here. Registration fails without an app id; a request fails when a test has said the WeChat
 * client is missing. A sent payment is paid only after a test's own call to setPaid(true); its
 * prepay id is then issued as the receipt to the stand-in billing server. The result reaches the
 * game's own entry activity, which a test plays.
 */
package com.tencent.mm.opensdk.modelbase;

/**
 * Empty here; WeChat's declares transaction and openId.
 */
public abstract class BaseReq {
}
