/*
 * Shows the details of one invoice record that arrives as a Serializable "model" extra in the
 * launch intent. newIntent packs the record, init sets up the toolbar with a back icon, a fixed
 * title and a title colour, then reads the record back into mModel. initView then looks up six
 * text views and writes one labelled field into each, turning the status value into readable text
 * through OrderStatus. The order matters: mModel must be assigned before initView runs, because
 * initView reads it.
 */
package com.fendatix.evpop.activity.invoice

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.widget.TextView
import com.fendatix.base.model.InvoiceListModel
import com.fendatix.common.base.RxBaseActivity
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.fendatix.evpop.R
import com.fendatix.evpop.app.App
import com.fendatix.evpop.app.OrderStatus

class InvoiceActivity : RxBaseActivity() {
    override fun createPresenter(): RxBasePresenter<RxBaseView>? = null

    companion object Companion {
        @JvmStatic
        fun newIntent(model: InvoiceListModel): Intent {
            // The record is stored under "model", the same key that init reads back with
            // getSerializableExtra.
            return Intent(App.getCoreApplication(), InvoiceActivity::class.java).putExtra("model", model)
        }
    }

    /**
     * These six views are assigned in initView and written once, only when a model is present.
     */
    private var mIdEditInvoiceMoney: TextView? = null
    private var mIdEditInvoiceTitleName: TextView? = null
    private var mIdEditInvoiceAddress: TextView? = null
    private var mIdEditInvoicePersonName: TextView? = null
    private var mIdEditInvoicePhoneNum: TextView? = null
    private var mIdEditInvoiceStatus: TextView? = null

    override fun getLayoutId(): Int = R.layout.activity_invoice

    /**
     * Assigned in init from the intent extra, before initView reads it.
     */
    private var mModel: InvoiceListModel? = null

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        val toolbarLeft = findViewById<AppCompatImageView>(R.id.id_toolbar_left)
        toolbarLeft.setBackgroundResource(R.drawable.selector_nav_icon_back)
        toolbarLeft.setOnClickListener { finish() }
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.id_toolbar_title)
        toolbarTitle.text = "发票详情"
        toolbarTitle.setTextColor(ContextCompat.getColor(getRxContext(), R.color.black_bar_title))
        // The plain as cast throws if the extra is missing or has another type, so mModel is never
        // left null by this line.
        mModel = intent.getSerializableExtra("model") as InvoiceListModel
        // Must come after the assignment above, since initView fills its views from mModel.
        initView()
    }

    private fun initView() {
        mIdEditInvoiceMoney = findViewById<TextView>(R.id.id_edit_invoice_money)
        mIdEditInvoiceTitleName = findViewById<TextView>(R.id.id_edit_invoice_titleName)
        mIdEditInvoiceAddress = findViewById<TextView>(R.id.id_edit_invoice_address)
        mIdEditInvoicePersonName = findViewById<TextView>(R.id.id_edit_invoice_personName)
        mIdEditInvoicePhoneNum = findViewById<TextView>(R.id.id_edit_invoice_phoneNum)
        mIdEditInvoiceStatus = findViewById<TextView>(R.id.id_edit_invoice_status)
        // Each view gets a fixed label followed by the model's field. For example, a money value
        // of 100 is shown as the money label followed by 100.
        if (mModel != null) {
            mIdEditInvoiceAddress!!.text = "快递地址：${mModel!!.address}"
            mIdEditInvoiceMoney!!.text = "开票金额：${mModel!!.money}"
            mIdEditInvoicePersonName!!.text = "联系人：${mModel!!.person}"
            mIdEditInvoiceTitleName!!.text = "开票名称：${mModel!!.title}"
            mIdEditInvoicePhoneNum!!.text = "联系电话：${mModel!!.phone}"
            // The raw status is not shown; OrderStatus.getInvoiceStatusText maps it to display
            // text.
            mIdEditInvoiceStatus!!.text = "开票状态：${OrderStatus.getInvoiceStatusText(mModel!!.status)}"
        }
    }
}
