/*
 * Singleton client for the pay server: each public call wraps a form POST in a cold Observable, so
 * nothing is sent until someone subscribes, and the blocking work runs on whatever scheduler the
 * subscriber picks. The callable encodes params as a UTF-8 form, posts it, parses the JSON reply
 * and emits data or errors with msg, which ApiObserver passes on as onSuccess or onFailure.
 */
package com.tortatix.gateway.gwsdk_library.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Calls to the pay server, whose address is the system property gateway.server.
 * Each answer is {code, msg, data}: code 0 gives data (a string), any other code fails with msg.
 */
public class ApiService {
    private static final ApiService instance = new ApiService();

    public static ApiService getInstance() {
        return instance;
    }

    public Observable<String> createOrder(Map<String, String> params) {
        return post("/pay/order", params);
    }

    public Observable<String> submitOrder(Map<String, String> params) {
        return post("/pay/submit", params);
    }

    public Observable<String> trackEvent(Map<String, String> params) {
        return post("/pay/event", params);
    }

    private Observable<String> post(final String path, final Map<String, String> params) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The address is read on every subscription, so changing the property affects the
                // next call.
                String server = System.getProperty("gateway.server", "http://localhost:8765");
                HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Null values are sent as empty, so a null value for key a gives "a="; the
                    // first pair gets no leading &.
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
                try (Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                    JsonObject answer = JsonParser.parseReader(in).getAsJsonObject();
                    // A non-zero code becomes an IOException carrying msg, so it reaches onError
                    // instead of onNext.
                    if (answer.get("code").getAsInt() != 0) {
                        throw new IOException(answer.get("msg").getAsString());
                    }
                    // data must be a JSON primitive; it is emitted as its string form.
                    return answer.get("data").getAsString();
                }
            }
        });
    }
}
