package com.android.billingclient.api;

/** Billing stand-in: hears how a connection went. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int billingResponseCode);

    void onBillingServiceDisconnected();
}
