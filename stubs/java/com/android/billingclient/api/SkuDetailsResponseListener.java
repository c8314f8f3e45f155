package com.android.billingclient.api;

import java.util.List;

/** Billing stand-in: hears the details of the products asked for. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
