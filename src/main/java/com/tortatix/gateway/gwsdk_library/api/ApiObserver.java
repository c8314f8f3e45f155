/*
 * RxJava Observer adapter: subclasses implement only onSuccess and onFailure, to which onNext and
 * onError forward; subscription and completion are ignored.
 */
package com.tortatix.gateway.gwsdk_library.api;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands a pay server answer to onSuccess, and any error's message to onFailure.
 */
public abstract class ApiObserver<T> implements Observer<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(String errorMsg);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // Only the message is passed on, so an exception without one gives onFailure null.
        onFailure(e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
