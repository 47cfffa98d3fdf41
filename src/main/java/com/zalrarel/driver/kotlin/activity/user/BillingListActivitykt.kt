/*
 * Shows the account's billing details as a paged list with pull-to-refresh and load-more. init
 * sets up the adapter and requests page 0. Load-more requests the next page, and refresh goes back
 * to page 0 and empties the list. Each response comes back through getBillingDetailList, which
 * appends the items and tells the adapter whether more pages exist. currentPage and billingList
 * are shared by all these paths.
 */
package com.zalrarel.driver.kotlin.activity.user

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.BillingDetailModel
import com.fendatix.base.model.CommonListPageDataModel
import com.fendatix.base.support.helper.URLHelper
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.adapter.BillingDetailListAdapter
import com.zalrarel.driver.presenter.userinfo.BillingDetailListPresenter
import com.zalrarel.driver.util.ToastUtils
import com.zalrarel.driver.view.userinfo.BillingDetailListView
import kotlinx.android.synthetic.main.activity_billing_list_activitykt.*

class BillingListActivitykt : DkBaseActivity<BillingDetailListView, BillingDetailListPresenter>(), SwipeRefreshLayout.OnRefreshListener, BillingDetailListView {
    // Zero-based page index sent as pageNo. It goes back to 0 on refresh and goes up by one on
    // each load-more.
    private var currentPage: Int = 0
    // The adapter holds this same list instance, so clearing or appending here changes what it
    // displays once notified.
    private lateinit var billingList: MutableList<BillingDetailModel>
    private lateinit var adapter: BillingDetailListAdapter

    companion object {
        @JvmStatic
        fun newIntent(): Intent {
            return Intent(App.getCoreApplication(), BillingListActivitykt::class.java)
        }
    }


    override fun createPresenter(): BillingDetailListPresenter {
        return BillingDetailListPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_billing_list_activitykt
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        billingList = ArrayList()
        id_toolbar_title.text = "账户明细"
        id_toolbar_left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        presenter.requestBillingDetailList(map())
        rcv_billing.layoutManager = LinearLayoutManager(getRxContext())
        adapter = BillingDetailListAdapter(R.layout.recycler_item_billing_layout, billingList)
        adapter.setEmptyView(ToastUtils.createEmptyView(this, "暂无账户明细", R.mipmap.icon_default_account))
        rcv_billing.adapter = adapter
        adapter.setOnLoadMoreListener({
            // The page number goes up before the request is built, so after page 0 the next
            // request carries pageNo 1.
            ++currentPage
            presenter.requestBillingDetailList((map()))
        }, rcv_billing)
        adapter.setPreLoadNumber(3)
        refresh.setOnRefreshListener(this)
    }

    // Builds a JSON body with pageNo set to currentPage and pageSize 15, then hands it to
    // URLHelper to get the request parameters.
    private fun map(): HashMap<String, Any> {
        var map: HashMap<String, Any> = HashMap()
        map.put("pageNo", currentPage)
        map.put("pageSize", 15)
        return URLHelper.getBillingDetailList(Gson().toJson(map))
    }

    override fun onRefresh() {
        currentPage = 0
        presenter.requestBillingDetailList(map())
        // The list is emptied after the request is sent, and the fresh page is appended when the
        // response arrives.
        billingList.clear()
    }

    override fun getBillingDetailList(model: CommonListPageDataModel<Any, BillingDetailModel>?) {
        // Appends rather than replaces, so pages pile up. Both model and pageInfo must be
        // non-null, or the !! throws.
        billingList.addAll(model!!.list)
        if (model.pageInfo?.next!!) {
            adapter.loadMoreComplete()
        } else if (!model.pageInfo.next) {
            adapter.loadMoreEnd()
        }
        // Stops the refresh indicator after every response, whether it came from init, load-more
        // or refresh.
        refresh.isRefreshing = false
        adapter.notifyDataSetChanged()
    }


}
