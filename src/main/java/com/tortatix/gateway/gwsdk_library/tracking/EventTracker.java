/*
 * Builds one parameter map per event from the event name, game id, stored channel id and device id
 * plus the caller's pairs, and sends it through ApiService on the io scheduler without waiting.
 * init must run first to set the channel id; until then 0 is sent. Callers get no result: success
 * is ignored and failure is only logged.
 */
package com.tortatix.gateway.gwsdk_library.tracking;

import android.content.Context;

import com.pwrd.framework.base.device.DeviceUtils;
import com.tortatix.gateway.gwsdk_library.SdkCore;
import com.tortatix.gateway.gwsdk_library.api.ApiObserver;
import com.tortatix.gateway.gwsdk_library.api.ApiService;
import com.tortatix.gateway.gwsdk_library.util.SdkLogger;

import java.util.HashMap;

import io.reactivex.schedulers.Schedulers;

/**
 * Sends each report as one event to the pay server.
 */
public class EventTracker {
    private static int channelId;

    public static void init(Context context, int channelId) {
        EventTracker.channelId = channelId;
    }

    public static void start(Context context) {
        SdkLogger.log("EventTracker---start");
        send(context, "start");
    }

    public static void reportSubmitOrder(Context context, String sku, String uid, String status) {
        send(context, "submit_order", "sku", sku, "uid", uid, "status", status);
    }

    public static void reportConsume(Context context, String sku, String uid, String orderId,
            String status, String responseCode) {
        send(context, "consume", "sku", sku, "uid", uid, "order_id", orderId, "status", status,
                "response_code", responseCode);
    }

    public static void reportInitConsume(Context context, String sku, String uid) {
        send(context, "init_consume", "sku", sku, "uid", uid);
    }

    /** keyValues: names and values in turn. */
    private static void send(Context context, String event, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event", event);
        params.put("game_id", SdkCore.getInstance().getGameId());
        params.put("channel_id", String.valueOf(channelId));
        params.put("device_id", DeviceUtils.getDeviceUUID(context));
        // The pairs are put after the base keys, so a pair named like a base key replaces it;
        // reportConsume, for example, adds sku, uid, order_id, status and response_code to the
        // four base keys.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // With no observeOn, the observer's callbacks run on the io thread; the subscription is
        // not kept.
        ApiService.getInstance().trackEvent(params).subscribeOn(Schedulers.io()).subscribe(new ApiObserver<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String errorMsg) {
                SdkLogger.logError("EventTracker---" + errorMsg);
            }
        });
    }
}
