/*
 * Groups three callback interfaces, for payment, order and SKU detail queries, each with one
 * success method carrying its result and one failure method.
 */
package com.tortatix.gateway.gwsdk_library;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * The callbacks a game hands to SdkCore.
 */
public interface IGWSdkAPICallback {

    interface ISdkPayCallback {
        void onPaySuccess(String orderId);

        void onPayFailure();
    }

    interface ISdkOrderCallback {
        void onOrderSuccess(String orderId);

        void onOrderFailure(String msg);
    }

    interface ISdkSkuDetailsCallback {
        void onQuerySuccess(List<SkuDetails> skuDetailsList);

        void onQueryFailure();
    }
}
