/*
 * Shared Gson wrapper; HTML escaping is off, so characters such as < and = stay literal in stored
 * and sent JSON.
 */
package com.tortatix.dfga.sdk.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** JSON through Gson. */
public class JsonUtils {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** Null for empty or broken JSON. */
    public static <T> T fromJson(String json, Type type) {
        try {
            // Empty input makes Gson return null without throwing, and malformed input throws
            // JsonParseException, caught below.
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
