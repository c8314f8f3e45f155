/*
 * Blocking HTTP call over HttpURLConnection: execute opens the connection, writes the body when
 * one was given, reads the whole response as UTF-8 text and disconnects whenever a connection was
 * opened. Any IOException, including the one getInputStream raises for a status of 400 and above,
 * is logged and turned into an empty string, which callers treat as failure.
 */
package com.tortatix.dfga.sdk.http;

import com.tortatix.dfga.sdk.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** One HTTP request; execute returns the body text, empty on failure. */
public class HttpRequest {

    public enum HttpMethod { GET, POST }

    private final String url;
    private final HttpMethod method;
    private final String body;

    public HttpRequest(String url, HttpMethod method) {
        this(url, method, null);
    }

    /** body is sent as JSON. */
    public HttpRequest(String url, HttpMethod method, String body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    public String execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Waits at most 5 s to connect and 10 s between reads, so a hung server ends in the
            // catch and gives an empty string.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method.name());
            // Only a non-null body switches the connection to output mode; requests built without
            // a body send none.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            return text.toString("UTF-8");
        } catch (IOException e) {
            Logger.e("HttpRequest", url + ": " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
