/*
 * Shows the user's invoice records as a paged list that InvoiceListPresenter fetches. Each request
 * sends a JSON body of pageNo and pageSize, built from currentPage at the moment of the call. The
 * base list activity drives loading through getAdapter, loadData and firstLoad. init starts the
 * first load without pull-to-refresh, and the presenter reports the page total back through
 * setTotalPage. Tapping a row opens InvoiceActivity for that record, and the submit button opens
 * InvoiceDetailActivity with the money and type given to newIntent.
 */
package com.fendatix.evpop.activity.invoice

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import com.fendatix.base.activity.RxLceeListActivity
import com.fendatix.base.model.InvoiceListModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.common.adapter.SuperAdapter
import com.fendatix.evpop.R
import com.fendatix.evpop.adapter.InvoiceListAdapter
import com.fendatix.evpop.app.App
import com.fendatix.evpop.presenter.userinfo.InvoiceListPresenter
import com.fendatix.evpop.view.userinfo.InvoiceListView
import com.google.gson.Gson

/**
 * 发票管理页面
 */
class InvoiceListActivity : RxLceeListActivity<InvoiceListModel, InvoiceListView, InvoiceListPresenter>(), InvoiceListView {


    override fun getLayoutId(): Int = R.layout.activity_invoice_list
    override fun getEmptyMessage(): String = getString(R.string.invoice_empty_list)
    override fun getEmptyImage(): Int = R.mipmap.icon_no_coupon
    override fun createPresenter(): InvoiceListPresenter = InvoiceListPresenter()
    override fun getAdapter(list: List<InvoiceListModel>?): SuperAdapter<InvoiceListModel> {
        // The adapter is kept in mAdapter so onItemClick can look up the tapped row, which
        // requires getAdapter to have run before any click because the field is lateinit.
        mAdapter = InvoiceListAdapter(viewContext, list, R.layout.recycler_item_invoice_layout)
        return mAdapter
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads from the first page as a pull-to-refresh when the user comes back, so the list
        // shows changes made on the screens opened from here.
        currentPage = 0
        presenter.getInvoiceList(true, invoiceList())
    }

    override fun setTotalPage(page: Int) {
        // Hands the total page count from the presenter to the base class, which uses it as the
        // limit for loading further pages.
        setMaxPage(page)
    }

    private lateinit var mAdapter: InvoiceListAdapter
    private var mMoney: String? = null
    private var mType: String? = null
    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        (findViewById<AppCompatImageView>(R.id.id_toolbar_left)).setOnClickListener { finish() }
        (findViewById<AppCompatTextView>(R.id.id_toolbar_title)).text = "发票管理"
        mMoney = intent.getStringExtra("money")
        mType = intent.getStringExtra("type")
        findViewById<View>(R.id.id_btn_submit).setOnClickListener {
            // Both extras are set only by the two-argument newIntent. If the screen is opened
            // through the no-argument newIntent, money and type are null and this click does
            // nothing.
            if (mMoney != null && mType != null)
                startActivity(InvoiceDetailActivity.newIntent(mMoney!!, mType!!))
        }
        firstLoad()
    }

    override fun firstLoad() {
        loadData(false)
    }

    override fun onItemClick(itemView: View, viewType: Int, position: Int) {
        super.onItemClick(itemView, viewType, position)
        // The item is taken as nullable, and a null result makes the tap do nothing.
        val invoiceListModel: InvoiceListModel? = mAdapter.getItem(position)
        if (invoiceListModel != null) {
            startActivity(InvoiceActivity.newIntent(invoiceListModel))
        }
    }

    override fun loadData(pullToRefresh: Boolean) {
        presenter.getInvoiceList(pullToRefresh, invoiceList())
    }

    private fun invoiceList(): HashMap<String, Any> {
        // Page size is fixed at 10 and pageNo is read from currentPage on each call, so right
        // after onRestart sets it to 0 the body is {"pageNo":0,"pageSize":10}.
        return URLHelper.getInvoiceList(Gson().toJson(mapOf("pageNo" to currentPage, "pageSize" to 10)))
    }

    companion object {
        @JvmStatic
        fun newIntent(type: String, money: String): Intent {
            val intent = Intent(App.getCoreApplication(), InvoiceListActivity::class.java)
            intent.putExtra("money", money)
            intent.putExtra("type", type)
            return intent
        }

        @JvmStatic
        fun newIntent(): Intent {
            // No extras are attached here, so mMoney and mType stay null in init.
            return Intent(App.getCoreApplication(), InvoiceListActivity::class.java)
        }
    }

}
