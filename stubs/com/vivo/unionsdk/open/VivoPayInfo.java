/*
 * STAND-IN for the vivo union SDK (com.vivo.unionsdk.open), a payment service that can't be had
 * here. It answers unpaid unless a test's own call to setPaid(true) lets it pay; a payment gets
 * an order number, issued to the stand-in billing server for the order's trans no.
 */
package com.vivo.unionsdk.open;

public class VivoPayInfo {
    final String transNo;

    private VivoPayInfo(String transNo) {
        this.transNo = transNo;
    }

    public static class Builder {
        private String transNo;

        /**
         * Unlike vivo's builder, every setter but setTransNo ignores its value.
         */
        public Builder setProductName(String name) {
            return this;
        }

        public Builder setProductDes(String des) {
            return this;
        }

        public Builder setProductPrice(String price) {
            return this;
        }

        public Builder setVivoSignature(String signature) {
            return this;
        }

        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setTransNo(String transNo) {
            this.transNo = transNo;
            return this;
        }

        public Builder setUid(String uid) {
            return this;
        }

        public VivoPayInfo build() {
            return new VivoPayInfo(transNo);
        }
    }
}
