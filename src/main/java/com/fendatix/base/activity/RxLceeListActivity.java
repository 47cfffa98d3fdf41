/*
 * Base activity for a paged list: a pull-to-refresh layout around a recycler view with an empty
 * view and a load-more footer. currentPage is the shared paging state. Refresh, autoRefresh and
 * empty or error retries reset it to 0, and onLoadMore increments it before calling loadData.
 * setData replaces the adapter's items when currentPage is 0 and appends them otherwise.
 * setMaxPage compares currentPage with the total to switch load-more on or off. The adapter is
 * built in init with no list and is attached to the recycler view on the first setData.
 */
package com.fendatix.base.activity;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fendatix.base.R;
import com.fendatix.base.widget.LoadMoreFooterView;
import com.fendatix.common.adapter.OnItemClickListener;
import com.fendatix.common.adapter.SuperAdapter;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.common.base.lcee.RxLceeActivity;
import com.fendatix.common.base.lcee.RxLceeView;
import com.fendatix.common.widget.loadmore.OnLoadMoreListener;
import com.fendatix.common.widget.loadmore.RxRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Function:swiperefresh加recyclerview分页
 * recyclerview加empty_view
 *
 */
public abstract class RxLceeListActivity<M,V extends RxLceeView<M>,P extends RxBasePresenter<V>>
        extends RxLceeActivity<SwipeRefreshLayout,M,V,P>
        implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener, RxLceeView<M>,
        OnLoadMoreListener{
    protected RxRecyclerView recyclerView;
    protected SuperAdapter<M> adapter;
    protected LoadMoreFooterView loadMoreFooterView;
    
    /**当前页数**/
    protected  int currentPage = 0;
    /**最大页数**/
    protected int maxPage = 0;


    @Override
    @CallSuper
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        recyclerView = (RxRecyclerView) findViewById(R.id.recyclerView);
        // Built with a null list; it is not attached to recyclerView here but on the first
        // non-null setData.
        adapter = getAdapter(null);

        setRecyclerView();
        setContentView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking is started here and ended in onPause.
        MobclickAgent.onPageStart(getLocalClassName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    private void initListener() {
        contentView.setOnRefreshListener(this);
        if (adapter != null) {
            adapter.setOnItemClickListener(this);
        }
        recyclerView.setOnLoadMoreListener(this);
    }

    private void setRecyclerView() {
        recyclerView.setLayoutManager(getLayoutManager());
        loadMoreFooterView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        // emptyView is inherited and is shown by the recycler view when the list has no items.
        recyclerView.setEmptyView(emptyView);
    }

    public void enableLoadMore(boolean state){
        recyclerView.setLoadMoreEnabled(state);
    }

    private void setContentView() {
        contentView.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        return manager;
    }

    public abstract SuperAdapter<M> getAdapter(List<M> list);

    /**
     * 是否正在刷新
     */
    public boolean isRefreshing(){
        // True while either a pull refresh is spinning or the footer is loading the next page.
        return contentView.isRefreshing()||
                loadMoreFooterView.getStatus() == LoadMoreFooterView.Status.LOADING;
    }
    @Override
    public void onRefresh() {
        // Resets paging so the reply replaces the list, and hides the footer.
        currentPage = 0;
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        loadData(true);
    }

    public void firstLoad() {
        loadData(false);
    }

    protected void autoRefresh() {
        contentView.setRefreshing(true);
        currentPage = 0;
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        // loadData runs 1000 ms later, posted on the footer view, so the spinner is shown first.
        loadMoreFooterView.postDelayed(() -> loadData(true),1000);
    }

    @Override
    public void onLoadMore(View loadMoreView) {
        // Loads only when the footer allows it and the list already has items; for example
        // currentPage 2 becomes 3, then loadData(true).
        if (loadMoreFooterView.canLoadMore()&& adapter.getItemCount()>0) {
            currentPage++;
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            loadData(true);
        }
    }

    @Override
    public void setData(List<M> data) {
        if (adapter == null || data == null) {
            return;
        }
        // Page 0 replaces all items, and any later page is appended, so page 1 adds to the page 0
        // rows.
        if (currentPage == 0) {
            adapter.replaceAll(data);
        } else {
            adapter.addAll(data);
        }
        // Attached once; later calls only notify the change.
        if(recyclerView.getIAdapter() == null){
            recyclerView.setIAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int viewType, int position) {

    }

    @Override
    public void onEmptyViewClicked() {
        currentPage = 0;
        loadData(false);
    }

    @Override
    public void onErrorViewClicked() {
        currentPage = 0;
        loadData(false);
    }

    public void setMaxPage(int totalPage) {
        this.maxPage = totalPage;
        // With totalPage 3, currentPage 2 gives 2 >= 2 and disables load-more, while currentPage 1
        // enables it. A totalPage of 0 gives -1, so load-more is always disabled.
        if (currentPage >= maxPage-1) {
            recyclerView.setLoadMoreEnabled(false);
        }else {
            recyclerView.setLoadMoreEnabled(true);
        }
    }

    @Override
    public void showContent() {
        super.showContent();
        contentView.setRefreshing(false);
        // Any finished load hides the footer, whether it was a refresh or a page load.
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
    }

    @Override
    public void showError(Throwable error, boolean pullToRefresh) {
        super.showError(error, pullToRefresh);
        contentView.setRefreshing(false);
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
    }
}
