/*
 * Provides an abstract base for list screens that page data into a RecyclerView inside a
 * pull-to-refresh layout. init looks up the RxRecyclerView, asks the subclass for its adapter and
 * routes the refresh, item-click and load-more callbacks to this fragment. Pull-to-refresh,
 * autoRefresh and the empty and error retries reset currentPage to 0, a load-more raises it by
 * one, and each then calls the inherited loadData. Results arrive in setData, which replaces the
 * items on page 0 and appends them otherwise. setMaxPage compares currentPage with the page count
 * to switch load-more on or off.
 */
package com.fendatix.base.fragment;

import android.support.annotation.CallSuper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.fendatix.base.R;
import com.fendatix.base.widget.LoadMoreFooterView;
import com.fendatix.common.adapter.OnItemClickListener;
import com.fendatix.common.adapter.SuperAdapter;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.common.base.lcee.RxLceeFragment;
import com.fendatix.common.base.lcee.RxLceeView;
import com.fendatix.common.widget.loadmore.OnLoadMoreListener;
import com.fendatix.common.widget.loadmore.RxRecyclerView;

import java.util.List;

/**
 * 基于RxBase的列表界面基类
 * 使用 {@link SwipeRefreshLayout} 作为界面包装
 * 使用 {@link RxRecyclerView} 包装列表控件
 * 使用 {@link LoadMoreFooterView} 作为底部刷新View
 */

public abstract class RxLceeListFragment<M, V extends RxLceeView<M>, P extends RxBasePresenter<V>> extends RxLceeFragment<SwipeRefreshLayout, M, V, P>
        implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener, RxLceeView<M>, OnLoadMoreListener {
    /**
     * 列表控件
     */
    protected RxRecyclerView recyclerView;
    /**
     * 列表适配器
     */
    protected SuperAdapter<M> adapter;

    /**
     * 当前页
     */
    protected int currentPage = 0;
    /**
     * 最大页数
     */
    protected int maxPage = 0;
    /**
     * 底部刷新view
     */
    protected LoadMoreFooterView loadMoreFooterView;

    //初始化参数
    @CallSuper
    @Override
    protected void init() {
        // The steps below read the inherited contentView and emptyView, so the superclass setup
        // must run before them.
        super.init();
        // The parent layout must hold a view with id recyclerView that is an RxRecyclerView,
        // otherwise this cast throws ClassCastException.
        recyclerView = (RxRecyclerView) getParentView().findViewById(R.id.recyclerView);
        // Passes null because no data exists yet, so a subclass's getAdapter must accept null. The
        // adapter is not attached to the list here but on the first setData.
        adapter = getAdapter(null);
        setRecyclerView();
        setContentView();
        // Runs last because it registers callbacks on the adapter and recyclerView set up above.
        initListener();
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        contentView.setOnRefreshListener(this);
        // getAdapter may return null, in which case item clicks are not wired.
        if (adapter != null) {
            adapter.setOnItemClickListener(this);
        }
        recyclerView.setOnLoadMoreListener(this);
    }

    /**
     * 设置列表控件
     */
    private void setRecyclerView() {
        recyclerView.setLayoutManager(getLayoutManager());
        // Kept in a field so that refresh, load-more and the show callbacks can switch its Status.
        loadMoreFooterView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setEmptyView(emptyView);
    }

    /**
     * 设置刷新控件
     */
    private void setContentView() {
        contentView.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * 是否允许加载更多
     */
    public void enableLoadMore(boolean isTrue) {
        // setMaxPage overwrites this flag on every call, so a manual setting lasts only until the
        // next page count is set.
        recyclerView.setLoadMoreEnabled(isTrue);
    }


    /**
     * 获取recyclerview的layoutmanger布局管理器
     *
     * @return LayoutManager
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        // Defaults to a vertical LinearLayoutManager. Override to supply another layout;
        // setRecyclerView calls this once during init.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getRxContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    /**
     * 获取当前是否正在刷新或者是否在加载更多
     *
     * @return boolean
     */
    public boolean isRefreshing() {
        // True while either the pull spinner or the footer's LOADING state is active, letting
        // callers avoid starting a second request.
        return (contentView.isRefreshing() || loadMoreFooterView.getStatus() == LoadMoreFooterView.Status.LOADING);
    }

    /**
     * 刷新监听事件触发
     */
    @Override
    public void onRefresh() {
        // Back to page 0 so the next setData replaces the list instead of appending, with the
        // footer hidden while the spinner shows.
        currentPage = 0;
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        loadData(true);
    }

    /**
     * 首次加载数据触发
     */
    public void firstLoad() {
        // Passes false, unlike the refresh paths, and leaves currentPage unchanged, so on a fresh
        // fragment the result lands as page 0.
        loadData(false);
    }

    /**
     * 自动加载数据
     */
    protected void autoRefresh() {
        // setRefreshing(true) only shows the spinner and does not call onRefresh, so the page
        // reset and footer hiding are repeated here.
        contentView.setRefreshing(true);
        currentPage = 0;
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        // The load starts 1000 ms later on the footer view's message queue, so the spinner is
        // already visible before the request begins.
        loadMoreFooterView.postDelayed(() -> loadData(true), 1000L);
    }

    /**
     * 加载更多监听触发
     *
     * @param loadMoreView 底部刷新控件
     */
    @Override
    public void onLoadMore(View loadMoreView) {
        // Requires a footer that allows loading and a non-empty list, so an empty list never
        // requests page 1. Example: with page 0 shown, currentPage becomes 1, the footer shows
        // LOADING, and setData later appends that page.
        if (loadMoreFooterView.canLoadMore() && adapter.getItemCount() > 0) {
            ++currentPage;
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            loadData(true);
        }
    }

    /**
     * 加载数据回调
     *
     * @param data 数据集合
     */
    @Override
    public void setData(List<M> data) {
        Log.e("JP", "setData--------->");
        // A null list leaves the current items untouched, and without an adapter there is nowhere
        // to put the data.
        if (adapter == null || data == null) return;
        // Page 0 replaces everything and any later page is appended, so currentPage must already
        // hold the index of the page being delivered.
        if (currentPage == 0) {
            adapter.replaceAll(data);
        } else {
            adapter.addAll(data);
        }
        // The adapter is attached on the first delivery, so the list has no adapter until data
        // arrives.
        if (recyclerView.getIAdapter() == null) {
            recyclerView.setIAdapter(adapter);
        }
        // Forces a full rebind after replaceAll or addAll.
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取adapter
     *
     * @param data 集合
     * @return SuperAdapter
     */
    public abstract SuperAdapter<M> getAdapter(List<M> data);


    /**
     * recyclerview点击事件回调
     *
     * @param itemView view
     * @param viewType view类型
     * @param position 下标
     */
    @Override
    public void onItemClick(View itemView, int viewType, int position) {
    }


    /**
     * 空布局被点击回调
     */
    @Override
    public void onEmptyViewClicked() {
        // A retry from the empty view restarts at page 0, passing false as firstLoad does.
        currentPage = 0;
        loadData(false);
    }

    /**
     * 错误布局被点击回调
     */
    @Override
    public void onErrorViewClicked() {
        // Restarts the same way as the empty view, so an error during paging drops back to the
        // first page.
        currentPage = 0;
        loadData(false);
    }

    /**
     * 设置最大页数
     *
     * @param maxPage 最大页
     */
    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
        // currentPage is zero-based and maxPage is a count, so the last page index is maxPage - 1.
        // Example: with maxPage 3, currentPage 2 disables load-more while currentPage 1 enables
        // it; a maxPage of 0 or 1 disables it already on page 0.
        if (currentPage >= this.maxPage - 1) {
            recyclerView.setLoadMoreEnabled(false);
        } else {
            recyclerView.setLoadMoreEnabled(true);
        }
    }

    /**
     * 显示内容布局触发
     */
    @Override
    public void showContent() {
        // Ends both indicators once content is shown, whichever of refresh or load-more started
        // the request.
        super.showContent();
        contentView.setRefreshing(false);
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
    }

    /**
     * 显示错误布局触发
     */
    @Override
    public void showError(Throwable e, boolean pullToRefresh) {
        // Stops both indicators on failure so that neither spinner stays running after a failed
        // request.
        super.showError(e, pullToRefresh);
        contentView.setRefreshing(false);
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
    }

}
