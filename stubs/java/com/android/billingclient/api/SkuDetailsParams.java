package com.android.billingclient.api;

import java.util.List;

/** Billing stand-in: the products whose details are asked for. */
public class SkuDetailsParams {
    List<String> skusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Unlike the billing library's builder, this one takes no SKU type.
     */
    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
