package com.android.billingclient.api;

/** Billing stand-in: hears how a consume went. */
public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
