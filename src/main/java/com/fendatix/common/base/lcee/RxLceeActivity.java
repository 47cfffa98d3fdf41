/*
 * Base activity for list screens that keeps the presenter handed over by RxBaseActivity and,
 * during init, builds a LceeViews from the window's decor view to find the four state views and
 * route their clicks. The show methods only forward to that LceeViews, so they must not be called
 * before init has run, while views is still null. Subclasses supply the empty image and message,
 * which are read once at init, and their own loading logic in loadData.
 */
package com.fendatix.common.base.lcee;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.View;

import com.fendatix.common.base.BasePresenter;
import com.fendatix.common.base.RxBaseActivity;
import com.fendatix.common.base.RxBasePresenter;

/**
 * List screen: loading, content, error and empty views. The layout has {@code @id/contentView}
 * (a CV), {@code @id/loadingView}, {@code @id/errorView} and the common empty view
 * ({@code @id/emptyView} with {@code @id/empty_img} and {@code @id/empty_text}, filled from
 * {@link #getEmptyImage()} and {@link #getEmptyMessage()}). The list widget shows the empty view
 * when the list has no rows; clicks on the empty and error views call {@link #onEmptyViewClicked()}
 * and {@link #onErrorViewClicked()}.
 */
public abstract class RxLceeActivity<CV extends View, M, V extends RxLceeView<M>, P extends RxBasePresenter<V>>
        extends RxBaseActivity {
    protected CV contentView;
    protected View loadingView;
    protected View errorView;
    protected View emptyView;
    private LceeViews views;
    protected P presenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onPresenterCreated(BasePresenter presenter) {
        // Unchecked cast: the presenter the base class creates must really be a P, or the mismatch
        // shows up later where the field is used as a P, not here.
        this.presenter = (P) presenter;
    }

    @Override
    @CallSuper
    @SuppressWarnings("unchecked")
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // getEmptyImage and getEmptyMessage are read only here, so later changes to what they
        // return do not reach the empty view; the method references keep the click handlers
        // overridable by subclasses.
        views = new LceeViews(getWindow().getDecorView(), getEmptyImage(), getEmptyMessage(),
                this::onEmptyViewClicked, this::onErrorViewClicked);
        // Unchecked cast: if the view found for the content id is not a CV, the error appears
        // where contentView is used as a CV.
        contentView = (CV) views.content;
        loadingView = views.loading;
        errorView = views.error;
        emptyView = views.empty;
    }

    public void showLoading(boolean pullToRefresh) {
        views.showLoading(pullToRefresh);
    }

    public void showContent() {
        views.showContent();
    }

    public void showError(Throwable e, boolean pullToRefresh) {
        // The throwable is not passed on; only pullToRefresh decides what LceeViews shows.
        views.showError(pullToRefresh);
    }

    /**
     * Does nothing by default; a subclass overrides it to react, for example by calling loadData
     * again.
     */
    public void onEmptyViewClicked() {
    }

    public void onErrorViewClicked() {
    }

    public abstract String getEmptyMessage();

    public abstract int getEmptyImage();

    public abstract void loadData(boolean pullToRefresh);

    /**
     * The number of pages the server reports; list screens use it to stop loading more.
     */
    public void setTotalPage(int totalPage) {
    }
}
