/*
 * Builds the string maps sent with the pay server's order and submit calls. Both start from one
 * base of game id, channel id, player uid and device id read from SdkCore's singleton, so SdkCore
 * must already hold its game settings; each then adds its own keys to the new map it returns.
 */
package com.tortatix.gateway.gwsdk_library.api;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pwrd.framework.base.device.DeviceUtils;
import com.tortatix.gateway.gwsdk_library.SdkCore;
import com.tortatix.gateway.gwsdk_library.bean.SubmitParams;

import java.util.HashMap;

/**
 * The parameters of the pay server's order and submit calls.
 */
public class PayParamsBuilder {

    public static HashMap<String, String> buildOrderParams(Context context, String appUserId,
            String gameProductId, String projectId, SkuDetails skuDetails) {
        HashMap<String, String> params = buildBaseParams(context, appUserId);
        params.put("product_id", gameProductId);
        params.put("project_id", projectId);
        // With no SkuDetails the sku key is left out of the map, not set to null.
        if (skuDetails != null) {
            params.put("sku", skuDetails.getSku());
        }
        return params;
    }

    public static HashMap<String, String> buildSubmitParams(Context context, SubmitParams submitParams,
            String orderId, Purchase purchase) {
        HashMap<String, String> params = buildBaseParams(context, submitParams.getAppUserId());
        params.put("order_id", orderId);
        // Here product_id is the purchase's Play sku, while the order call puts the game's own
        // product id under the same key.
        params.put("product_id", purchase.getSku());
        params.put("token", purchase.getPurchaseToken());
        return params;
    }

    private static HashMap<String, String> buildBaseParams(Context context, String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", SdkCore.getInstance().getGameId());
        params.put("channel_id", String.valueOf(SdkCore.getInstance().getChannelId()));
        params.put("uid", uid);
        params.put("device_id", DeviceUtils.getDeviceUUID(context));
        return params;
    }
}
