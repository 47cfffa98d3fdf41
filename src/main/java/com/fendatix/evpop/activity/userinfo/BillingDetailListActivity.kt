/*
 * Shows a paged list of billing records, fetching 15 rows per page through the presenter and
 * appending each page to one shared list that backs the adapter. init requests page 0 and wires
 * the RecyclerView. The adapter's load-more callback advances currentPage and requests the next
 * page. The presenter answers through showBillingDetailList, which appends the rows and tells the
 * adapter whether further pages remain.
 */
package com.fendatix.evpop.activity.userinfo

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.BillingDetailModel
import com.fendatix.base.model.CommonListPageDataModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.evpop.R
import com.fendatix.evpop.adapter.BillingDetailListAdapter
import com.fendatix.evpop.app.App
import com.fendatix.evpop.presenter.userinfo.BillingDetailListPresenter
import com.fendatix.evpop.view.userinfo.BillingDetailListView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson

class BillingDetailListActivity:DkBaseActivity<BillingDetailListView, BillingDetailListPresenter>(),BillingDetailListView {

    override fun createPresenter(): BillingDetailListPresenter {
        return providePresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_billing_detail
    }

    protected fun providePresenter(): BillingDetailListPresenter {
        return BillingDetailListPresenter()
    }

    /**
     * The adapter is given this same list object, so rows appended to it appear after
     * notifyDataSetChanged; the list is never replaced.
     */
    private lateinit var billingList: MutableList<BillingDetailModel>
    private lateinit var adapter: BillingDetailListAdapter
    /**
     * Zero-based page index sent as pageNo. It only ever increases and is never reset.
     */
    private var currentPage = 0

    override fun init(bundle: Bundle?) {
        super.init(bundle)
        billingList= ArrayList<BillingDetailModel>()

        // The adapter shows this view while billingList has no rows.
        var emptyView = LayoutInflater.from(getRxContext()).inflate(R.layout.common_empty_view,null)
        emptyView.findViewById<View>(R.id.emptyView).visibility = View.VISIBLE
        emptyView.findViewById<View>(R.id.empty_img).setBackgroundResource(R.mipmap.icon_no_order)
        (emptyView.findViewById<TextView>(R.id.empty_text)).text = "目前还没有消费记录"

        (findViewById<AppCompatImageView>(R.id.id_toolbar_left)).setOnClickListener{finish()}
        (findViewById<AppCompatTextView>(R.id.id_toolbar_title)).text = "资金明细"

        // Requests page 0; later pages come only from the load-more listener.
        presenter.getBillingDetailList(buildQueryParams())

        val rcvBillingDetail = findViewById<RecyclerView>(R.id.rcv_billing_detail)
        rcvBillingDetail.layoutManager = LinearLayoutManager(getRxContext())
        adapter = BillingDetailListAdapter(R.layout.recycler_item_billing_layout,billingList)
        adapter.emptyView = emptyView
        (findViewById<RecyclerView>(R.id.rcv_billing_detail)).adapter = adapter
        // For example, once page 0 has loaded, scrolling to the end makes currentPage 1 and
        // requests pageNo 1.
        adapter.setOnLoadMoreListener({
            currentPage += 1
            presenter.getBillingDetailList(buildQueryParams())
        }, findViewById<RecyclerView>(R.id.rcv_billing_detail))
        //打开过场动画
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)


    }

    /**
     * model and pageInfo.next must be non-null because of the !! operators; a null row list adds
     * nothing. A next value of true re-arms load-more, and false ends it.
     */
    override fun showBillingDetailList(model: CommonListPageDataModel<Any, BillingDetailModel>?) {
        billingList.addAll(model!!.list.orEmpty())
        if (model.pageInfo?.next!!) {
            adapter.loadMoreComplete()
        } else {
            if (!model.pageInfo.next) {
                adapter.loadMoreEnd()
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Puts pageNo and pageSize into a map, turns it into JSON, and passes that to URLHelper, whose
     * returned map goes to the presenter; with currentPage 2 the JSON holds pageNo 2 and pageSize
     * 15.
     */
    private fun buildQueryParams(): HashMap<String,Any> {
        val params = HashMap<String,Any>()
        params.put("pageNo", currentPage)
        params.put("pageSize", 15)
        return URLHelper.getBillingDetailList(Gson().toJson(params))
    }

    companion object {
        /**
         * The intent carries no extras, because the screen builds its own query from currentPage.
         */
        @JvmStatic fun newIntent() : Intent {
            var intent = Intent(App.getCoreApplication(),BillingDetailListActivity::class.java)

            return intent
        }
    }

}
