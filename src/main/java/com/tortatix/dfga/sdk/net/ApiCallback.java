/*
 * One-method callback; GameApi.uploadEvents invokes it on the calling thread.
 */
package com.tortatix.dfga.sdk.net;

/** Gets the answer of a call to the dfga server, null when it failed. */
public interface ApiCallback<T> {
    void onResult(T data);
}
