/*
 * Shows a paged list of integral records in a RecyclerView, with pull-to-refresh and
 * load-on-scroll. initView sets up the adapter over a mutable list and requests page 0. The
 * presenter then calls getIntegralList, which appends the results and tells the adapter whether
 * more pages exist. Scrolling to the bottom increments currentPage before requesting, while
 * onRefresh resets it to 0 and clears the list. Both paths read currentPage when building the
 * request parameters, so it must change before the request call.
 */
package com.zalrarel.driver.kotlin.activity.user

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CommonListPageDataModel
import com.fendatix.base.model.IntegralModel
import com.fendatix.base.support.helper.URLHelper
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.adapter.kotlin.IntegralListAdapter
import com.zalrarel.driver.app.App
import com.zalrarel.driver.helper.EmptyViewHelper
import com.zalrarel.driver.presenter.kotlin.integral.IntegralPresenter
import com.zalrarel.driver.view.kotlin.integral.IntegralView

class IntegralListActivitykt : DkBaseActivity<IntegralView, IntegralPresenter>(), SwipeRefreshLayout.OnRefreshListener, IntegralView {
    /**
     * The adapter is built on this same list object, so adding to it or clearing it, then calling
     * notifyDataSetChanged, is how the screen updates.
     */
    private lateinit var integralList: MutableList<IntegralModel>
    private lateinit var adapter:IntegralListAdapter
    /**
     * Zero-based page index sent as pageNo; after two load-more events it is 2.
     */
    private var currentPage = 0;
    companion object {
        @JvmStatic
        fun newIntent(): Intent {
            return Intent(App.getCoreApplication(), IntegralListActivitykt::class.java)
        }
    }
    override fun createPresenter(): IntegralPresenter {
        return IntegralPresenter()
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_integral_list_activitykt
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
    }

    private fun initView(){
        //重写返回键的监听
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener { this@IntegralListActivitykt.finish() }
        findViewById<AppCompatTextView>(R.id.id_toolbar_title).setText("")
        integralList = ArrayList<IntegralModel>()
        presenter.requestIntegralList((buildIntegralListParams()))
        findViewById<RecyclerView>(R.id.rcv_integral).layoutManager = LinearLayoutManager(this)
        adapter = IntegralListAdapter(R.layout.item_integral_list,integralList)
        // Shown by the adapter whenever the list has no items, for example after a refresh clears
        // it.
        adapter.setEmptyView((EmptyViewHelper.createEmptyView(this, "", R.mipmap.icon_default_integral)))
        findViewById<RecyclerView>(R.id.rcv_integral).adapter = adapter
        //滑到底部时加载下一页
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Incremented before the request so the parameters ask for the following page, for
                // example moving from 0 to 1.
                currentPage++
                presenter.requestIntegralList((buildIntegralListParams()))
            }
        }, findViewById<RecyclerView>(R.id.rcv_integral))
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        findViewById<SwipeRefreshLayout>(R.id.refresh_fr_current).setOnRefreshListener(this)
    }

    override fun getIntegralList(model: CommonListPageDataModel<Any?, IntegralModel>) {
        integralList!!.addAll(model.list)
        //还有下一页则结束本次加载，否则标记已全部加载
        if (model.pageInfo?.next!!) {
            adapter.loadMoreComplete()
        } else {
            if (!model.pageInfo.next) {
                adapter.loadMoreEnd()
            }
        }
        // Stops the pull-to-refresh spinner whether this response came from a refresh or a
        // load-more.
        findViewById<SwipeRefreshLayout>(R.id.refresh_fr_current).setRefreshing(false)
        //刷新数据
        adapter.notifyDataSetChanged()
    }

    override fun onRefresh() {
        //重置页数为第零页
        currentPage = 0
        presenter.requestIntegralList(buildIntegralListParams())
        // Empties what the adapter shows until getIntegralList appends the page-0 results.
        integralList.clear()
        adapter.notifyDataSetChanged()
    }

    private fun buildIntegralListParams(): HashMap<String, Any> {
        // Serializes the current page and a fixed page size of 20 as JSON, for example
        // {"pageNo":1,"pageSize":20}, and passes that string to URLHelper to build the request
        // map.
        return URLHelper.getIbtegralList(Gson().toJson(mapOf(Pair("pageNo", currentPage ),Pair("pageSize",20))))
    }

}
