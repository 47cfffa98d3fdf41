/*
 * Holds the attached view and a CompositeSubscription; subclasses add the subscriptions of their
 * requests to it.
 */
package com.fendatix.common.base;

import rx.subscriptions.CompositeSubscription;

/**
 * Presenter whose requests are collected in {@link #mSubscriptions} and cancelled when the view
 * detaches. It can work without a view: {@link #getView()} is then null.
 */
public abstract class RxBasePresenter<V extends RxBaseView> implements BasePresenter {
    public static final String TAG = "RxBasePresenter";

    protected CompositeSubscription mSubscriptions;
    private V view;

    public RxBasePresenter() {
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attachView(RxBaseView view) {
        // The cast is unchecked: a view of the wrong type fails only where a subclass uses it as
        // V.
        this.view = (V) view;
        onViewAttached();
    }

    @Override
    public void detachView() {
        view = null;
        // An unsubscribed CompositeSubscription stays that way, so any subscription added after
        // this is cancelled as soon as it is added.
        mSubscriptions.unsubscribe();
    }

    /**
     * Called once the view is attached, before the screen's init.
     */
    protected void onViewAttached() {
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
