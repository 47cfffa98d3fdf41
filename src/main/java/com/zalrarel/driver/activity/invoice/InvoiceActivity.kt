/*
 * Shows the details of one invoice passed in through the intent. newIntent stores an
 * InvoiceListModel under the "model" extra; init sets up the toolbar with a back button and title,
 * reads that model back and then calls initView, which looks up the text views and fills each with
 * a fixed label plus the matching model field. The status field is shown through
 * AppStatusText.getInvoiceStatusText rather than as its raw value. No presenter is created.
 */
package com.zalrarel.driver.activity.invoice

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.TextView
import com.fendatix.base.model.InvoiceListModel
import com.fendatix.common.base.RxBaseActivity
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.app.AppStatusText

class InvoiceActivity : RxBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>() {

    companion object {
        @JvmStatic
        fun newIntent(model:InvoiceListModel):Intent{
            var intent : Intent =  Intent(App.getCoreApplication(),InvoiceActivity::class.java)
            // Stored as an extra, so the model has to survive intent serialization; init reads it
            // back with getSerializableExtra.
            intent.putExtra("model",model)
            return intent
        }
    }

    private var mIdEditInvoiceMoney: TextView? = null
    private var mIdEditInvoiceTitleName: TextView? = null
    private var mIdEditInvoiceAddress: TextView? = null
    private var mIdEditInvoicePersonName: TextView? = null
    private var mIdEditInvoicePhoneNum: TextView? = null
    private var mModel : InvoiceListModel? = null
    private var mIdEditInvoiceStatus:TextView? = null

    override fun createPresenter(): RxBasePresenter<RxBaseView>? {
        return null
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_invoice
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        var leftView: AppCompatImageView = findViewById(com.fendatix.base.R.id.id_toolbar_left)
        leftView.setBackgroundResource(R.drawable.selector_nav_icon_back)
        leftView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        var title: AppCompatTextView = findViewById(com.fendatix.base.R.id.id_toolbar_title)
        title.setText("发票详情")
        title.setTextColor(ContextCompat.getColor(rxContext, R.color.black_bar_title))

        // The cast is to a non-null type, so starting this activity without the "model" extra
        // throws here rather than showing empty fields.
        mModel = intent.getSerializableExtra("model") as InvoiceListModel
        // Must follow the assignment above, since initView reads mModel to fill the fields.
        initView()

    }
    private fun initView() {
        mIdEditInvoiceMoney = findViewById<TextView>(R.id.id_edit_invoice_money)
        mIdEditInvoiceTitleName = findViewById<TextView>(R.id.id_edit_invoice_titleName)
        mIdEditInvoiceAddress = findViewById<TextView>(R.id.id_edit_invoice_address)
        mIdEditInvoicePersonName = findViewById<TextView>(R.id.id_edit_invoice_personName)
        mIdEditInvoicePhoneNum = findViewById<TextView>(R.id.id_edit_invoice_phoneNum)
        mIdEditInvoiceStatus = findViewById<TextView>(R.id.id_edit_invoice_status)
        // Each line prepends a fixed label to the model value by string concatenation, so a null
        // field prints as "null" after its label.
        if (mModel != null) {
            mIdEditInvoiceAddress!!.setText("快递地址：" + mModel!!.address)
            mIdEditInvoiceMoney!!.setText("开票金额：" + mModel!!.money)
            mIdEditInvoicePersonName!!.setText("联系人：" + mModel!!.person)
            mIdEditInvoiceTitleName!!.setText("开票名称：" + mModel!!.title)
            mIdEditInvoicePhoneNum!!.setText("联系电话：" + mModel!!.phone)
            mIdEditInvoiceStatus!!.setText("开票状态：" + AppStatusText.getInvoiceStatusText(mModel!!.status))
        }
    }
}
