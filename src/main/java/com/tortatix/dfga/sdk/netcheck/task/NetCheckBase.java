/*
 * Shared base for the network check tasks: a cached thread pool for blocking work, a main-looper
 * Handler for delivering results, and per-check game fields that subclasses fill in.
 */
package com.tortatix.dfga.sdk.netcheck.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class NetCheckBase {
    static final Executor EXECUTOR = Executors.newCachedThreadPool();

    Context context;
    String gameName;
    int gameId;
    String appId;
    String domain;
    Handler mainHandler = new Handler(Looper.getMainLooper()) ;

    public NetCheckBase(Context context) {
        this.context = context;
    }

}
