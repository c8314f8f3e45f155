package com.android.billingclient.api;

/** Billing stand-in: the details of one product. */
public class SkuDetails {
    /**
     * Holds only the id; the library's details also carry the price, title and description.
     */
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
