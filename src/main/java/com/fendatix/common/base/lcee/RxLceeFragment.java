package com.fendatix.common.base.lcee;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendatix.base.R;
import com.fendatix.common.base.BasePresenter;
import com.fendatix.common.base.RxBaseFragment;
import com.fendatix.common.base.RxBasePresenter;

/**
 * List fragment: loading, content, error and empty views. The layout has {@code @id/contentView}
 * (a CV), {@code @id/loadingView}, {@code @id/errorView} and the common empty view
 * ({@code @id/emptyView} with {@code @id/empty_img} and {@code @id/empty_text}, filled from
 * {@link #getEmptyImage()} and {@link #getEmptyMessage()}). The list widget shows the empty view
 * when the list has no rows; clicks on the empty and error views call {@link #onEmptyViewClicked()}
 * and {@link #onErrorViewClicked()}.
 */
public abstract class RxLceeFragment<CV extends View, M, V extends RxLceeView<M>, P extends RxBasePresenter<V>>
        extends RxBaseFragment {
    protected CV contentView;
    protected View loadingView;
    protected View errorView;
    protected View emptyView;
    protected P presenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onPresenterCreated(BasePresenter presenter) {
        this.presenter = (P) presenter;
    }

    @Override
    @CallSuper
    @SuppressWarnings("unchecked")
    protected void init() {
        super.init();
        contentView = (CV) parentView.findViewById(R.id.contentView);
        loadingView = parentView.findViewById(R.id.loadingView);
        errorView = parentView.findViewById(R.id.errorView);
        emptyView = parentView.findViewById(R.id.emptyView);
        ((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(getEmptyImage());
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(getEmptyMessage());
        emptyView.setOnClickListener(v -> onEmptyViewClicked());
        errorView.setOnClickListener(v -> onErrorViewClicked());
    }

    /**
     * @param pullToRefresh true keeps the content while the refresh spinner runs; false shows the
     *                      loading view instead of it
     */
    public void showLoading(boolean pullToRefresh) {
        errorView.setVisibility(View.GONE);
        if (pullToRefresh) {
            contentView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * @param pullToRefresh true keeps the content; false shows the error view instead of it
     */
    public void showError(Throwable e, boolean pullToRefresh) {
        loadingView.setVisibility(View.GONE);
        if (!pullToRefresh) {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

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
