/*
 * Base activity that places subclass-supplied content inside a nested scroll view wrapped in a
 * pull-to-refresh layout, and reloads it through the inherited loadData. contentView is the
 * SwipeRefreshLayout typed by the superclass. init styles it and registers this activity as its
 * refresh listener. A pull gesture, the first load and an error-view tap each call loadData.
 * Showing content or an error stops the spinner.
 */
package com.fendatix.base.activity;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.fendatix.base.R;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.common.base.lce.RxLceActivity;
import com.fendatix.common.base.lce.RxLceView;

public abstract class RxLceSwipeRefreshActivity<M,V extends RxLceView<M>,P extends RxBasePresenter<V>>
        extends RxLceActivity<SwipeRefreshLayout,M,V,P>
        implements SwipeRefreshLayout.OnRefreshListener, RxLceView<M> {
    /**
     * Set only when getLceContentView returned a view; stays null otherwise.
     */
    protected NestedScrollView lceContent;

    @Override
    @CallSuper
    protected void init(Bundle savedInstanceState) {
        // Runs before the spinner color and listener setup below, which both use the inherited
        // contentView.
        super.init(savedInstanceState);

        setContentView();
        initListener();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_lce_swipe_refresh_content_wrap;
    }

    @Override
    public void dynamicAddView() {
        View lceContentView = getLceContentView();
        if(lceContentView != null){
            // The nestedScrollView id comes from the wrapper layout returned by getLayoutId.
            lceContent = $(R.id.nestedScrollView);
            lceContent.addView(lceContentView);
        }
    }

    /**
     * May return null, in which case dynamicAddView adds nothing.
     */
    public abstract View getLceContentView();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initListener() {
        contentView.setOnRefreshListener(this);
    }

    private void setContentView() {
        contentView.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
    }

    public boolean isRefreshing(){
        return contentView.isRefreshing();
    }


    @Override
    public void onRefresh() {
        // A pull gesture passes true, while firstLoad and onErrorViewClicked pass false.
        loadData(true);
    }

    public void firstLoad() {
        loadData(false);
    }

    
    /**
     * Only shows the spinner; unlike onRefresh it does not call loadData.
     */
    protected void autoRefresh() {
        contentView.setRefreshing(true);
    }

    @Override
    public void onErrorViewClicked() {
        loadData(false);
    }

    @Override
    public void showContent() {
        super.showContent();
        // Stops the spinner whether the load came from a pull or from autoRefresh.
        contentView.setRefreshing(false);
    }

    @Override
    public void showError(Throwable error, boolean pullToRefresh) {
        super.showError(error, pullToRefresh);
        contentView.setRefreshing(false);
    }

}
