/*
 * STAND-IN for the vivo union SDK (com.vivo.unionsdk.open), a payment service that can't be had
 * here. It answers unpaid unless a test's own call to setPaid(true) lets it pay; a payment gets
 * an order number, issued to the stand-in billing server for the order's trans no.
 */
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(String orderNumber, boolean isSuccess, String msg);
}
