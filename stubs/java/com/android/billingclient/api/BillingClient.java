package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google Play billing: it answers unpaid, so a billing flow ends USER_CANCELED and no
 * purchase is pending, unless a test's own call to placePurchase pays for one.
 */
public class BillingClient {
    private static final List<Purchase> pending = new ArrayList<>();
    private static int openConnections;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the user pays for sku; the purchase stays pending until consumed. */
    public static Purchase placePurchase(String sku) {
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
        pending.add(purchase);
        return purchase;
    }

    /** For tests only: the clients connected and not yet ended. */
    public static int openConnections() {
        return openConnections;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        if (!ready) {
            ready = true;
            openConnections++;
        }
        // Reports OK before returning and never calls onBillingServiceDisconnected, whereas the
        // library connects to Play asynchronously.
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        if (ready) {
            ready = false;
            openConnections--;
        }
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // Ignores skuType and whether the client is connected; the library returns a
        // SERVICE_DISCONNECTED result to a client that is not ready.
        return new Purchase.PurchasesResult(new ArrayList<>(pending));
    }

    /**
     * Calls the listener before returning and shows no purchase screen. The library opens Play's
     * purchase screen and reports once the user is done.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (Purchase purchase : pending) {
            if (purchase.getSku().equals(params.sku)) {
                listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
                return BillingResponse.OK;
            }
        }
        listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        for (Purchase purchase : pending) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                pending.remove(purchase);
                consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                return;
            }
        }
        consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            details.add(new SkuDetails(sku));
        }
        detailsListener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
