/*
 * Static client for the dfga server: each query builds a path, call picks GET or a JSON POST,
 * HttpRequest runs it synchronously and JsonUtils parses the body as an ApiResponse of the
 * requested data type. Because HttpRequest gives an empty string on failure and fromJson turns
 * that into null, every method blocks its thread and returns null, or calls back with null, when
 * the server cannot be reached.
 */
package com.tortatix.dfga.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.UploadResponse;
import com.tortatix.dfga.sdk.http.HttpRequest;
import com.tortatix.dfga.sdk.netcheck.bean.ApiResponse;
import com.tortatix.dfga.sdk.netcheck.bean.GameIdBean;
import com.tortatix.dfga.sdk.netcheck.bean.GameServerBean;
import com.tortatix.dfga.sdk.netcheck.bean.GameUpdateCfgBean;
import com.tortatix.dfga.sdk.netcheck.bean.PingConfig;
import com.tortatix.dfga.sdk.netcheck.bean.SdkConfig;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls to the dfga server, whose address is the system property dfga.server (default
 * http://localhost:8765), read at each call. A failed call gives null.
 */
public class GameApi {

    private static String server() {
        return System.getProperty("dfga.server", "http://localhost:8765");
    }

    /** GET when body is null, else POST of body as JSON. */
    private static <T> ApiResponse<T> call(String path, Object body, Type dataType) {
        // A null body means GET; any non-null body, even an empty map, is serialized and POSTed.
        HttpRequest request = body == null
                ? new HttpRequest(server() + path, HttpRequest.HttpMethod.GET)
                : new HttpRequest(server() + path, HttpRequest.HttpMethod.POST, JsonUtils.toJson(body));
        // getParameterized builds ApiResponse<dataType> at run time, so Gson fills data with the
        // real bean instead of a generic map.
        return JsonUtils.fromJson(request.execute(),
                TypeToken.getParameterized(ApiResponse.class, dataType).getType());
    }

    public static ApiResponse<SdkConfig> getSdkConfig(String domain) {
        return call("/dfga/sdkConfig?domain=" + domain, null, SdkConfig.class);
    }

    public static ApiResponse<GameIdBean> getGameId(String appId, String domain) {
        return call("/dfga/gameId?appId=" + appId + "&domain=" + domain, null, GameIdBean.class);
    }

    public static ApiResponse<GameUpdateCfgBean> queryUpdateConfig(int gameId) {
        return call("/dfga/updateConfig?gameId=" + gameId, null, GameUpdateCfgBean.class);
    }

    /** Code 0 when the server's files have these md5s, in this order. */
    public static ApiResponse<Object> checkMd5(int gameId, List<String> md5List) {
        // Posts gameId and the md5 list as a JSON object, the list kept in order; data is parsed
        // as a plain Object since only the code is meant to be read.
        Map<String, Object> body = new HashMap<>();
        body.put("gameId", gameId);
        body.put("md5", md5List);
        return call("/dfga/checkMd5", body, Object.class);
    }

    public static ApiResponse<List<GameServerBean>> getGameServers(String serverName, int gameId, String type) {
        try {
            // Only serverName is URL-encoded here, so "my server" becomes "my+server"; UTF-8 is
            // always supported, so the catch is not expected to run.
            serverName = URLEncoder.encode(serverName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // The list type is built the same way so that data becomes a List of GameServerBean.
        return call("/dfga/gameServers?serverName=" + serverName + "&gameId=" + gameId + "&type=" + type,
                null, TypeToken.getParameterized(List.class, GameServerBean.class).getType());
    }

    public static ApiResponse<PingConfig> getPingConfig(int gameId) {
        return call("/dfga/pingConfig?gameId=" + gameId, null, PingConfig.class);
    }

    /** True when the login URL answers. */
    public static boolean checkLogin(String url) {
        // Any non-empty body counts as an answer; an error status or network failure gives an
        // empty string and so false.
        return !TextUtils.isEmpty(new HttpRequest(url, HttpRequest.HttpMethod.GET).execute());
    }

    /** Sends the events at once, on the calling thread; callback gets null when it failed. */
    public static void uploadEvents(Context context, DeviceInfo deviceInfo, List<Event> events,
                                    ApiCallback<UploadResponse> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("deviceInfo", deviceInfo);
        body.put("events", events);
        String text = new HttpRequest(server() + "/dfga/upload", HttpRequest.HttpMethod.POST,
                JsonUtils.toJson(body)).execute();
        // text is empty on failure, which parses to null, so the callback's null check covers both
        // a failed request and broken JSON.
        callback.onResult(JsonUtils.<UploadResponse>fromJson(text, UploadResponse.class));
    }
}
