/*
 * Generic envelope filled by Gson; data's type comes from the TypeToken the caller passes, and a
 * missing code reads 0.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

/** The dfga server's answer: a code (0 is success) and its data. */
public class ApiResponse<T> {
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
