/*
 * Shows a paged order list with pull-to-refresh and load-more, wiring a BaseQuickAdapter subclass
 * itself. init builds the empty view, sends the first request and connects the RecyclerView,
 * adapter, item click and load-more listener. onRefresh and the load-more listener change
 * currentPage and request again. Every result arrives in onGetOrderListSuccess, which appends to
 * carOrderList, the list given to the adapter's constructor, and tells the adapter whether more
 * pages follow. Because results are only appended, the list has to be emptied whenever paging
 * restarts at page 0.
 */
package com.fendatix.evpop.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.fendatix.base.fragment.DkBaseFragment
import com.fendatix.base.model.CarOrderModel
import com.fendatix.base.model.CommonListPageDataModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.evpop.R
import com.fendatix.evpop.activity.order.OrderDetailActivity
import com.fendatix.evpop.adapter.HistoryOrderListAdapterkt
import com.fendatix.evpop.presenter.userinfo.HistoryOrderListPresenterkt
import com.fendatix.evpop.view.userinfo.HistoryOrderListViewkt
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_current_list_kt.*
import java.util.HashMap

open class HistoryOrderListFragmentkt : DkBaseFragment<HistoryOrderListViewkt, HistoryOrderListPresenterkt>(), SwipeRefreshLayout.OnRefreshListener, HistoryOrderListViewkt {
    companion object {
        @JvmStatic
        fun newInstance(): HistoryOrderListFragmentkt {
            val fragment = HistoryOrderListFragmentkt()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Zero-based page index sent as pageNo: load-more increments it and refresh resets it.
     */
    private var currentPage = 0
    /**
     * Created in init before the adapter is built, then filled only by onGetOrderListSuccess.
     */
    private lateinit var carOrderList: MutableList<CarOrderModel>
    private lateinit var adapter: HistoryOrderListAdapterkt

    override fun createPresenter(): HistoryOrderListPresenterkt = HistoryOrderListPresenterkt()

    override fun init() {
        super.init()
        carOrderList = mutableListOf()
        // Inflated without a parent, so it appears only once the adapter shows it as its empty
        // view.
        val view = LayoutInflater.from(context).inflate(R.layout.common_empty_view, null)
        view.findViewById<View>(R.id.emptyView).run {
            visibility = View.VISIBLE
        }
        view.findViewById<View>(R.id.empty_img).run { setBackgroundResource(R.mipmap.icon_no_order) }
        val textView = view.findViewById<TextView>(R.id.empty_text)
        textView.text = "目前还没有订单"
        // First request, for page 0, since currentPage still holds its initial value.
        presenter.getOrderList(true, getHistoryListMap())
        rcv_fr_current_kt.layoutManager = LinearLayoutManager(context)
        adapter = HistoryOrderListAdapterkt(R.layout.recycler_item_order_layout, carOrderList)
        adapter.setEmptyView(view)
        rcv_fr_current_kt.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val model = adapter.getItem(position) as CarOrderModel
            startActivity(OrderDetailActivity.newIntent(model))
        }
        // The increment comes before the map is built, so the first load-more after page 0 asks
        // for pageNo 1.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { currentPage++
            presenter.getOrderList(true, getHistoryListMap()) }, rcv_fr_current_kt)
        adapter.openLoadAnimation(3)
        refresh_fr_current.setOnRefreshListener(this)
    }

    override fun onRefresh() {
        currentPage = 0
        presenter.getOrderList(true, getHistoryListMap())
        // Cleared after the request is sent, so the fresh first page is appended to an empty list;
        // the adapter is told at once, so no stale row stays shown or clickable.
        carOrderList.clear()
        adapter.notifyDataSetChanged()
    }

    override fun onGetOrderListSuccess(list: CommonListPageDataModel<Any, CarOrderModel>?) {
        // The !! operators throw if the result, its pageInfo or next is null. Otherwise next true
        // lets load-more fire again, and false ends it.
        carOrderList.addAll(list!!.list)
        if (list.pageInfo?.next!!) adapter.loadMoreComplete()
        else if (!list.pageInfo.next) adapter.loadMoreEnd()
        // Stops the pull-to-refresh spinner whether this result came from a refresh or from
        // load-more.
        refresh_fr_current.isRefreshing = false
        adapter.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_current_list_kt
    }


    private fun getHistoryListMap(): HashMap<String, Any> {
        // With currentPage 1 this is pageNo 1, pageSize 15, type 1, serialized by Gson, and
        // URLHelper.getHistoryOrderList returns the map that the presenter receives.
        val map = mapOf("pageNo" to currentPage, "pageSize" to 15, "type" to 1)
        return URLHelper.getHistoryOrderList(Gson().toJson(map))
    }

    override fun isBindEventBusHere(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
