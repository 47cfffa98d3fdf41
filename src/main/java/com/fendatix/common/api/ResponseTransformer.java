/*
 * Applied through Observable.compose. subscribeOn moves the subscription, and with it the network
 * call, onto io; observeOn queues every notification onto the main thread, so subscribers can
 * update views.
 */
package com.fendatix.common.api;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs the request on the io scheduler and delivers its items and errors, unchanged, on the main
 * thread.
 */
public class ResponseTransformer<T> implements Observable.Transformer<T, T> {

    @Override
    public Observable<T> call(Observable<T> observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
