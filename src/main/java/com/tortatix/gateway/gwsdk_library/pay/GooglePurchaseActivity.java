/*
 * Started with the intent extras is_purchase and product_sku, and for a purchase order_id and
 * user_id. onCreate builds a BillingClient that reports to this activity and connects; setup then
 * launches the billing flow or queries sku details, and the matching listener answers. Every path
 * ends in end(), and every failure first tells SdkCore's pay or sku-details callback.
 */
package com.tortatix.gateway.gwsdk_library.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.gateway.gwsdk_library.R;
import com.tortatix.gateway.gwsdk_library.SdkCore;
import com.tortatix.gateway.gwsdk_library.bean.SubmitParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Buys one product (is_purchase) or queries the details of products through Google Play billing,
 * answers SdkCore's callbacks and finishes.
 */
public class GooglePurchaseActivity extends Activity
        implements BillingClientStateListener, PurchasesUpdatedListener, SkuDetailsResponseListener {
    /**
     * Built in onCreate and closed in end(); it is handed to submitAndConsume and stays open until
     * that call's DoneCallback ends the activity.
     */
    private BillingClient client;
    private boolean isPurchase;
    private ArrayList<String> skus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the window is created.
        setTheme(R.style.style_gateway_activity);
        super.onCreate(savedInstanceState);
        isPurchase = getIntent().getBooleanExtra("is_purchase", false);
        skus = getIntent().getStringArrayListExtra("product_sku");
        client = BillingClient.newBuilder(this).setListener(this).build();
        client.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(int billingResponseCode) {
        if (billingResponseCode != BillingClient.BillingResponse.OK) {
            fail();
        } else if (isPurchase) {
            // A purchase buys only the first sku in product_sku, so the list must hold at least
            // one entry.
            client.launchBillingFlow(this, BillingFlowParams.newBuilder().setSku(skus.get(0)).build());
        } else {
            client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).build(), this);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        fail();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A null or empty list fails even with an OK code; when several purchases arrive, only the
        // first is submitted.
        if (responseCode != BillingClient.BillingResponse.OK || purchases == null || purchases.isEmpty()) {
            fail();
            return;
        }
        Intent intent = getIntent();
        // end() waits for the DoneCallback, so the activity stays alive until submit and consume
        // report back.
        SdkCore.getInstance().submitAndConsume(this, purchases.get(0), intent.getStringExtra("order_id"),
                new SubmitParams(intent.getStringExtra("user_id")), client, new SdkCore.DoneCallback() {
                    @Override
                    public void onDone() {
                        end();
                    }
                }, SdkCore.getInstance().getPayCallback(), true);
    }

    @Override
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
        // An empty list is not a failure and reaches onQuerySuccess as it is; only a bad code or a
        // null list fails.
        if (responseCode != BillingClient.BillingResponse.OK || skuDetailsList == null) {
            fail();
            return;
        }
        IGWSdkAPICallback.ISdkSkuDetailsCallback callback = SdkCore.getInstance().getSkuDetailsCallback();
        if (callback != null) {
            callback.onQuerySuccess(skuDetailsList);
        }
        end();
    }

    /**
     * Reports to the callback that matches the mode, then ends; a purchase also shows a toast. A
     * callback that is not set is skipped.
     */
    private void fail() {
        if (isPurchase) {
            Toast.makeText(this, R.string.gateway_purchase_again, Toast.LENGTH_SHORT).show();
            IGWSdkAPICallback.ISdkPayCallback callback = SdkCore.getInstance().getPayCallback();
            if (callback != null) {
                callback.onPayFailure();
            }
        } else if (SdkCore.getInstance().getSkuDetailsCallback() != null) {
            SdkCore.getInstance().getSkuDetailsCallback().onQueryFailure();
        }
        end();
    }

    private void end() {
        client.endConnection();
        finish();
    }
}
