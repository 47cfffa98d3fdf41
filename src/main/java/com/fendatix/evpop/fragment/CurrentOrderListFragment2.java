/*
 * A paged list of the user's current orders, built on a list base that handles loading, content
 * and empty states. init triggers the first load. loadData asks the history-order presenter for a
 * page, using request parameters built from the current page, and the presenter's onStatus
 * callback sets the last page. Tapping a row opens order detail for that row's order.
 */
package com.fendatix.evpop.fragment;

import android.os.Bundle;
import android.view.View;

import com.fendatix.base.fragment.RxLceeListFragment;
import com.fendatix.base.model.CarOrderModel;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.common.adapter.SuperAdapter;
import com.fendatix.common.base.BasePresenter;
import com.fendatix.evpop.R;
import com.fendatix.evpop.activity.order.OrderDetailActivity;
import com.fendatix.evpop.adapter.OrderListAdapter;
import com.fendatix.evpop.presenter.userinfo.HistoryOrderPresenter;
import com.fendatix.evpop.view.userinfo.CarOrderStatusView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class CurrentOrderListFragment2 extends RxLceeListFragment<CarOrderModel, CarOrderStatusView, HistoryOrderPresenter> implements CarOrderStatusView {
    private OrderListAdapter adapter;


    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Returns a new fragment with an empty arguments Bundle on every call, unlike the shared
     * instances kept by the other fragments.
     */
    public static CurrentOrderListFragment2 newInstance(){
        CurrentOrderListFragment2 fragment = new CurrentOrderListFragment2();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void init() {
        super.init();
        firstLoad();
    }

    @Override
    public void loadData(boolean isRefresh) {
        ((HistoryOrderPresenter) presenter).getHistoryOrderList(isRefresh,buildParams());
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.current_empty);
    }

    @Override
    public int getEmptyImage() {
        return R.mipmap.icon_no_order;
    }

    @Override
    public SuperAdapter getAdapter(List list) {
        // Keeps the adapter so that onItemClick can look up the tapped row's order by position.
        adapter = new OrderListAdapter(getViewContext(), list, R.layout.recycler_item_order_layout);
        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_current_list;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    protected HistoryOrderPresenter newPresenter() {
        return new HistoryOrderPresenter();
    }

    /**
     * Requests page currentPage with 30 rows and type 1. The map is serialized to JSON and handed
     * to URLHelper, which returns the final parameter map.
     */
    private HashMap<String, Object> buildParams() {
        HashMap<String,Object> map = new HashMap<>();
        map.put("pageNo",currentPage);
        map.put("pageSize",30);
        map.put("type",1);
        return URLHelper.getHistoryOrderList(new Gson().toJson(map));
    }

    @Override
    public void onItemClick(View itemView, int viewType, int position) {
        super.onItemClick(itemView, viewType, position);
        CarOrderModel model = adapter.getItem(position);
        // A position with no item opens nothing.
        if (model != null){
            startActivity(OrderDetailActivity.Companion.newIntent(model));
        }
    }

    @Override
    public void onStatus(int status) {
        // The status value is passed straight through as the maximum page.
        setMaxPage(status);
    }


}
