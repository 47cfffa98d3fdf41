/*
 * Shows a paged list of car orders with pull-to-refresh and load-more. Each request reads
 * currentPage through the orderList property and goes to the presenter. Results come back through
 * the OrderListView callback getOrderList, which appends rows to the list the adapter shows.
 * Tapping a row opens the order detail screen.
 */
package com.zalrarel.driver.kotlin.activity.user.order

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CarOrderModel
import com.fendatix.base.model.CommonListPageDataModel
import com.fendatix.base.support.helper.URLHelper
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.adapter.kotlin.OrderListAdapter
import com.zalrarel.driver.presenter.kotlin.orderlist.OrderListPresenter
import com.zalrarel.driver.util.ToastUtils
import com.zalrarel.driver.view.kotlin.orderlist.OrderListView

class OrderListActivitykt : DkBaseActivity<OrderListView, OrderListPresenter>(), SwipeRefreshLayout.OnRefreshListener, OrderListView {

    companion object {

        @JvmStatic
        fun newIntent(): Intent {
            return Intent(App.getCoreApplication(), OrderListActivitykt::class.java)
        }
    }

    /**
     * Zero-based page number sent as pageNo. Load-more adds one and refresh resets it to 0.
     */
    private var currentPage = 0

    /**
     * The same list object is handed to the adapter, so changing it and calling
     * notifyDataSetChanged updates the screen.
     */
    private lateinit var  carOrderList : MutableList<CarOrderModel>

    private  lateinit var adapter: OrderListAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_order_list_activitykt
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        findViewById<AppCompatTextView>(R.id.id_toolbar_title).text = ""
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener { finish() }

        carOrderList = ArrayList()
        // getOrderList uses adapter, which is assigned a few lines below, so this first response
        // must not be delivered before initView returns.
        presenter.getOrderList(orderList)
        findViewById<RecyclerView>(R.id.rcv_order).layoutManager = LinearLayoutManager(this)
        adapter = OrderListAdapter(R.layout.recycler_item_order_layout, carOrderList)
        adapter.setEmptyView(ToastUtils.getEmptyView(this, "", R.mipmap.icon_default_indent))
        findViewById<RecyclerView>(R.id.rcv_order).adapter = adapter
        adapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { quickAdapter, view, position ->
            val model = adapter.getItem(position) as CarOrderModel
            startActivity(OrderDetailActivityky.newIntent(model))
        })
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // The page is advanced before the request, because orderList reads currentPage at the
            // moment it is built.
            currentPage += 1
            presenter.getOrderList(orderList)
        }, findViewById<RecyclerView>(R.id.rcv_order))
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        findViewById<SwipeRefreshLayout>(R.id.refresh_fr_current).setOnRefreshListener(this)
    }

    override fun getOrderList(model: CommonListPageDataModel<Any, CarOrderModel>) {
        carOrderList.addAll(model.list)
        // When next is true, more pages exist and loadMoreComplete keeps load-more active. When it
        // is false, loadMoreEnd stops it. A null pageInfo or next makes the !! throw.
        if (model.pageInfo?.next!!)
            adapter.loadMoreComplete()
        else if (!model.pageInfo.next)
            adapter.loadMoreEnd()
        findViewById<SwipeRefreshLayout>(R.id.refresh_fr_current).isRefreshing = false
        adapter.notifyDataSetChanged()
    }

    override fun createPresenter(): OrderListPresenter {

        return newPresenter()
    }

    protected fun newPresenter(): OrderListPresenter {
        return OrderListPresenter()
    }

    override fun onRefresh() {
        currentPage = 0
        presenter.getOrderList(orderList)
        // The list is cleared after the request is sent, so the refreshed page fills an empty
        // list.
        carOrderList.clear()
    }


    /**
     * 构建历史订单请求参数
     */
    private val orderList: HashMap<String, Any>
        get() {
            val params = mapOf<Any, Any>("pageNo" to currentPage,
                    "pageSize" to 15,
                    "type" to 1)
            return URLHelper.getHistoryOrderList(Gson().toJson(params))
        }
}
