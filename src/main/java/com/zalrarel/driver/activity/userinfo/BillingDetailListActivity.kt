/*
 * Shows a paged list of billing records. init sets up the toolbar, the empty view and the list
 * adapter, then asks the presenter for page 0; each load-more event asks for the next page. The
 * presenter returns each page through getBillingDetailList, which appends it to billingList. The
 * adapter was built on that same list, so a refresh is all it needs to show the new rows.
 * buildQueryParams turns currentPage and a fixed page size into the request map.
 */
package com.zalrarel.driver.activity.userinfo

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.BillingDetailModel
import com.fendatix.base.model.CommonListPageDataModel
import com.fendatix.base.support.helper.URLHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.adapter.BillingDetailListAdapter
import com.zalrarel.driver.app.App
import com.zalrarel.driver.presenter.userinfo.BillingDetailListPresenter
import com.zalrarel.driver.view.userinfo.BillingDetailListView
import kotlinx.android.synthetic.main.activity_billing_detail.*

class BillingDetailListActivity : DkBaseActivity<BillingDetailListView, BillingDetailListPresenter>(), BillingDetailListView {

    companion object {
        @JvmStatic
        fun newIntent(): Intent = Intent(App.getCoreApplication(), BillingDetailListActivity::class.java)
    }

    // Starts at 0 for the first request and only the load-more listener raises it; nothing resets
    // it.
    private var currentPage: Int = 0
    // The same instance is handed to the adapter, so rows added here appear in the list; assigning
    // a new list after the adapter is built would detach it.
    private lateinit var billingList: MutableList<BillingDetailModel>

    override fun createPresenter(): BillingDetailListPresenter = newPresenter()

    override fun getLayoutId() = R.layout.activity_billing_detail

    protected fun newPresenter() = BillingDetailListPresenter()

    private lateinit var adapter: BillingDetailListAdapter

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // Created before the adapter is constructed, because the adapter keeps this exact
        // instance.
        billingList = ArrayList()
        // Inflated without a parent; the adapter shows it in place of rows while the list is
        // empty.
        val emptyView = LayoutInflater.from(rxContext).inflate(R.layout.common_empty_view, null)
        emptyView.findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE
        emptyView.findViewById<ImageView>(R.id.empty_img).setBackgroundResource(R.mipmap.icon_no_order)
        emptyView.findViewById<TextView>(R.id.empty_text).text = "目前还没有消费记录"
        findViewById<AppCompatImageView>(com.fendatix.base.R.id.id_toolbar_left).setOnClickListener {
            finish()
        }
        findViewById<AppCompatTextView>(com.fendatix.base.R.id.id_toolbar_title).text = "资金明细"
        presenter.requestBillingDetailList(buildQueryParams())

        rcv_billing_detail.layoutManager = LinearLayoutManager(rxContext)
        adapter = BillingDetailListAdapter(R.layout.recycler_item_billing_layout, billingList)
        adapter.emptyView = emptyView
        rcv_billing_detail.adapter = adapter
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // The page number is raised before the request because buildQueryParams() reads
            // currentPage when it is called, so each load-more asks for the next page after the
            // first request's page 0.
            currentPage++
            presenter.requestBillingDetailList(buildQueryParams())
        }, rcv_billing_detail)
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
    }


    // Adds the page's rows to the shared list. When pageInfo.next is true, loadMoreComplete keeps
    // load-more active, so reaching the end again requests the next page. When it is false,
    // loadMoreEnd stops further load-more calls. For example, page 0 with next true adds its rows
    // and leaves page 1 to be requested on scroll.
    override fun getBillingDetailList(model: CommonListPageDataModel<Any, BillingDetailModel>?) {
        billingList.addAll(model!!.list)
        if (model?.pageInfo?.next!!) {
            adapter.loadMoreComplete()
        } else if (!model.pageInfo.next) {
            adapter.loadMoreEnd()
        }
        adapter.notifyDataSetChanged()
    }

    private fun buildQueryParams(): HashMap<String, Any> {
        val param = HashMap<String, Any>()
        // Page number read at call time, 0 first and then raised once per load-more.
        param["pageNo"] = currentPage
        param["pageSize"] = 15
        // The map is serialized to JSON, giving something like {"pageNo":1,"pageSize":15} for the
        // second page. That string is then passed to URLHelper, which returns the map the
        // presenter sends.
        val completeData = Gson().toJson(param)
        return URLHelper.getBillingDetailList(completeData)
    }
}
