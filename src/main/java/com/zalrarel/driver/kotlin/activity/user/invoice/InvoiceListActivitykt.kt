/*
 * Shows a paged list of invoice records, fetched through InvoiceListPresenter, with
 * pull-to-refresh and load-more. Each page request is built from currentPage, and each result
 * arrives in getInvoiceList, which appends it to invoiceList. invoiceList is the same list object
 * the adapter displays, so changes made to it show up after notifyDataSetChanged. Refresh resets
 * currentPage to 0 and clears the list, and load-more increments currentPage before requesting.
 * Tapping a row opens InvoiceDetailsActivitykt for that record.
 */
package com.zalrarel.driver.kotlin.activity.user.invoice

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CommonListPageDataModel
import com.fendatix.base.model.InvoiceListModel
import com.fendatix.base.support.helper.URLHelper
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.adapter.kotlin.InvoiceListAdapter
import com.zalrarel.driver.presenter.kotlin.invoice.InvoiceListPresenter
import com.zalrarel.driver.util.ToastUtils
import com.zalrarel.driver.view.kotlin.invoice.InvoiceListView
import java.util.HashMap

class InvoiceListActivitykt : DkBaseActivity<InvoiceListView, InvoiceListPresenter>(), SwipeRefreshLayout.OnRefreshListener,InvoiceListView {
    private lateinit var adapter: InvoiceListAdapter
    /**
     * The adapter holds this same instance, so the list is only mutated in place and never
     * reassigned.
     */
    private lateinit var invoiceList:MutableList<InvoiceListModel>
    /**
     * Pages are counted from zero: the first request and every refresh send pageNo 0.
     */
    private var currentPage: Int = 0
    override fun createPresenter(): InvoiceListPresenter {
        return InvoiceListPresenter()
    }

    override fun getLayoutId(): Int {
        return  R.layout.activity_invoice_list_activitykt
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
    }

    private fun initView() {
        findViewById<AppCompatTextView>(R.id.id_toolbar_title).setText("开票记录")
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        invoiceList=ArrayList()
        presenter.getInvoiceList(requestInvoiceList())
        findViewById<RecyclerView>(R.id.rcv_invoice).layoutManager = LinearLayoutManager(this)
        adapter = InvoiceListAdapter(R.layout.recycler_item_invoice_layout, invoiceList)
        adapter.setEmptyView(ToastUtils.createEmptyView(this, "暂无开票记录", R.mipmap.icon_default_invoice))
        findViewById<RecyclerView>(R.id.rcv_invoice).adapter=adapter
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // position indexes the adapter's data, which is invoiceList.
                var model = adapter.getItem(position) as InvoiceListModel
                startActivity(InvoiceDetailsActivitykt.newIntent(model))
            }
        })
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // currentPage is incremented before the request is built, so the first load-more
                // asks for pageNo 1.
                currentPage++
                presenter.getInvoiceList(requestInvoiceList())
            }
        }, findViewById(R.id.rcv_invoice))
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        findViewById<SwipeRefreshLayout>(R.id.refresh_fr_current).setOnRefreshListener(this)
    }

    override fun getInvoiceList(model: CommonListPageDataModel<Any, InvoiceListModel>) {
        // Each response is appended after the rows already loaded. For example, with pageSize 10,
        // after two pages the list holds 20 rows.
        invoiceList.addAll(model.list)
        // The !! throws if pageInfo or its next flag is null. When next is true, load-more stays
        // enabled; when it is false, loadMoreEnd stops further load-more requests.
        val hasNext = model.pageInfo?.next!!
        if (hasNext) {
            adapter.loadMoreComplete()
        } else if (!hasNext) {
            adapter.loadMoreEnd()
        }
        findViewById<SwipeRefreshLayout>(R.id.refresh_fr_current).isRefreshing=false
        // A full refresh is needed because the backing list was changed directly rather than
        // through adapter methods.
        adapter.notifyDataSetChanged()
    }

    override fun onRefresh() {
        currentPage = 0
        presenter.getInvoiceList(requestInvoiceList())
        // Emptying the list means the page 0 response fills an empty list instead of being
        // appended to the old rows.
        invoiceList.clear()
    }

    /**
     * Serialises the paging values to JSON, for example {"pageNo":2,"pageSize":10} after two
     * load-mores. URLHelper then wraps that JSON into the parameter map the presenter sends.
     */
    private fun requestInvoiceList(): HashMap<String, Any> {
        return URLHelper.getInvoiceList(Gson().toJson(mapOf(
                "pageNo" to currentPage,
                "pageSize" to 10
        )))
    }

    companion object {
        @JvmStatic
        fun newIntent(): Intent {
            return Intent(App.getCoreApplication(), InvoiceListActivitykt::class.java)
        }
    }
}
