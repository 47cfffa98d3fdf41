/*
 * Shows the details of one invoice record that arrives as a serialized InvoiceListModel in the
 * launching Intent. newIntent puts the model under the "model" key, and initView reads it back
 * under that same key. initView then sets the toolbar title, makes the back icon finish the
 * activity, and copies the model's fields into the layout's text views. No presenter is created.
 */
package com.zalrarel.driver.kotlin.activity.user.invoice

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.TextView
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.InvoiceListModel
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.app.AppStatusText

class InvoiceDetailsActivitykt : DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>() {
    private lateinit var model: InvoiceListModel
    /**
     * Returns null because the screen only displays data it was given and makes no requests of its
     * own.
     */
    override fun createPresenter(): RxBasePresenter<RxBaseView>? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invoice_details_activitykt
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
    }

    private fun initView() {
        findViewById<AppCompatTextView>(R.id.id_toolbar_title).setText("开票详情")
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The extra must be present; newIntent stores it under this same key.
        model = intent.getSerializableExtra("model") as InvoiceListModel
        // type 0 has no tariff number row
        if (Integer.parseInt(model.tbi_type) == 0) {
            findViewById<View>(R.id.view7).setVisibility(View.GONE)
            findViewById<TextView>(R.id.txt9).setVisibility(View.GONE)
            findViewById<TextView>(R.id.txt_invoice_details_tariff_no).setVisibility(View.GONE)
        } else {
            findViewById<TextView>(R.id.txt_invoice_details_tariff_no).setText(model.tariff_no)
        }
        // The amount is shown with a yen sign and a non-breaking space in front of it, for example
        // "¥ 120".
        findViewById<TextView>(R.id.txt_invoice_details_money).setText("\u00a5 " + model.money)
        findViewById<TextView>(R.id.txt_invoice_details_title).setText(model.title)
        findViewById<TextView>(R.id.txt_invoice_details_address).setText(model.address)
        findViewById<TextView>(R.id.txt_invoice_details_name).setText(model.person)
        findViewById<TextView>(R.id.txt_invoice_details_phone).setText(model.phone)
        // The raw status value is turned into display text by AppStatusText.
        findViewById<TextView>(R.id.txt_invoice_details_status).setText(AppStatusText.getStatusText(model.status))
    }

    companion object {
        @JvmStatic
        fun newIntent(model: InvoiceListModel): Intent {
            // Uses the application context, so callers need not pass an Activity.
            val intent = Intent(App.getCoreApplication(),
                    InvoiceDetailsActivitykt::class.java)
            intent.putExtra("model", model)
            return intent
        }
    }
}
