package com.android.billingclient.api;

import java.util.List;

/** Billing stand-in: hears how a billing flow ended. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
