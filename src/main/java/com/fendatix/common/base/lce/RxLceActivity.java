/*
 * An activity base for screens that switch between a content view and optional loading and error
 * views. init finds these views after the base onCreate has set the layout and attached the typed
 * presenter, then calls dynamicAddView. showContent and showError change visibilities and treat
 * the loading and error views as optional.
 */
package com.fendatix.common.base.lce;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.View;

import com.fendatix.base.R;
import com.fendatix.common.base.BasePresenter;
import com.fendatix.common.base.RxBaseActivity;
import com.fendatix.common.base.RxBasePresenter;

/**
 * Content/error screen. The layout has {@code @id/contentView} (a CV) and may have
 * {@code @id/loadingView} and {@code @id/errorView}; a click on the error view calls
 * {@link #onErrorViewClicked()}.
 */
public abstract class RxLceActivity<CV extends View, M, V extends RxLceView<M>, P extends RxBasePresenter<V>>
        extends RxBaseActivity {
    protected CV contentView;
    protected View loadingView;
    protected View errorView;
    protected P presenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onPresenterCreated(BasePresenter presenter) {
        // The cast is unchecked: a presenter of another type fails only where presenter is used as
        // P.
        this.presenter = (P) presenter;
    }

    @Override
    @CallSuper
    @SuppressWarnings("unchecked")
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // contentView is required, because showContent uses it without a null check.
        contentView = (CV) findViewById(R.id.contentView);
        loadingView = findViewById(R.id.loadingView);
        errorView = findViewById(R.id.errorView);
        if (errorView != null) {
            // Click handling is delegated to onErrorViewClicked, which does nothing unless a
            // subclass overrides it.
            errorView.setOnClickListener(v -> onErrorViewClicked());
        }
        dynamicAddView();
    }

    /**
     * Adds the subclass's own views to the layout; called at the end of init.
     */
    public void dynamicAddView() {
    }

    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        setVisibility(loadingView, View.GONE);
        setVisibility(errorView, View.GONE);
    }

    /**
     * @param pullToRefresh true keeps the content; false shows the error view instead of it
     */
    public void showError(Throwable e, boolean pullToRefresh) {
        setVisibility(loadingView, View.GONE);
        // With no error view, the content stays visible even for a full error, so the screen is
        // never left blank.
        if (!pullToRefresh && errorView != null) {
            contentView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void onErrorViewClicked() {
    }

    public abstract void loadData(boolean pullToRefresh);

    /**
     * Sets the visibility of the optional views and skips those the layout lacks.
     */
    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
