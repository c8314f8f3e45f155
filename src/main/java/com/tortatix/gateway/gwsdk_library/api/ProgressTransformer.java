/*
 * One instance holds a context and hands out transformers through create. Each apply builds its
 * own chain and, when show is set and the context is an Activity, its own LoadingDialog, so one
 * transformer can serve several streams.
 */
package com.tortatix.gateway.gwsdk_library.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tortatix.gateway.gwsdk_library.view.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs the work off the main thread and hands its results to the main thread, with a
 * LoadingDialog while it runs when asked for and the context is an Activity.
 */
public class ProgressTransformer {
    /**
     * Posts each task to the main looper through a new Handler, so observeOn(MAIN) delivers every
     * item and terminal event on the UI thread.
     */
    private static final Scheduler MAIN = Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));
    private final Context context;

    public ProgressTransformer(Context context) {
        this.context = context;
    }

    public <T> ObservableTransformer<T, T> create(final boolean show) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                Observable<T> work = upstream.subscribeOn(Schedulers.io()).observeOn(MAIN);
                if (!show || !(context instanceof Activity)) {
                    return work;
                }
                final LoadingDialog dialog = new LoadingDialog(context);
                // show runs on the thread that subscribes, so subscribe from the main thread;
                // doFinally dismisses the dialog on complete, error or dispose.
                return work.doOnSubscribe(disposable -> dialog.show()).doFinally(dialog::dismiss);
            }
        };
    }
}
