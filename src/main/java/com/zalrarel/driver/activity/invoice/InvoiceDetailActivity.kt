/*
 * Collects an invoice request: the amount and type arrive as string extras on the Intent from
 * newIntent, and init calls bindViews, which binds the fields, shows the available amount as a
 * hint and wires the submit button. submit checks the form in a fixed order, converts the fields
 * into a map, serializes it with Gson, passes it through URLHelper.uploadInvoice and hands the
 * result to the presenter's upload. The outcome comes back through onSubmitSuccess, which either
 * shows the returned message or posts a refresh command and closes the screen.
 */
package com.zalrarel.driver.activity.invoice

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.model.InvoiceModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.common.support.EventBusHelper
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.presenter.invoice.InvoicePresenter
import com.zalrarel.driver.util.ToastUtils
import com.zalrarel.driver.view.invoice.InvoiceView

class InvoiceDetailActivity : DkBaseActivity<InvoiceView, InvoicePresenter>(), InvoiceView {

    private val toolbarLeftIcon: AppCompatImageView? = null
    private val toolbarTitleView: AppCompatTextView? = null
    private val toolbar: Toolbar? = null

    private var moneyInput: AppCompatEditText? = null
    private var titleNameInput: AppCompatEditText? = null
    private var addressInput: AppCompatEditText? = null
    private var personNameInput: AppCompatEditText? = null
    private var phoneInput: AppCompatEditText? = null
    private var submitButton: AppCompatButton? = null

    /**
     * Raw "money" extra holding the available amount; submit reads it as this.money because its
     * local money shadows it.
     */
    private var money: String? = null
    private var type: String? = null

    override fun createPresenter(): InvoicePresenter {
        return InvoicePresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invoice_detail
    }

    /**
     * The base init runs before bindViews.
     */
    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        bindViews()
    }

    private fun bindViews() {
        moneyInput = findViewById(R.id.id_edit_invoice_money) as AppCompatEditText
        titleNameInput = findViewById(R.id.id_edit_invoice_titleName) as AppCompatEditText
        addressInput = findViewById(R.id.id_edit_invoice_address) as AppCompatEditText
        personNameInput = findViewById(R.id.id_edit_invoice_personName) as AppCompatEditText
        phoneInput = findViewById(R.id.id_edit_invoice_phoneNum) as AppCompatEditText

        submitButton = findViewById(R.id.id_btn_invoice_submit) as AppCompatButton

        val toolbarLeft = findViewById(com.fendatix.base.R.id.id_toolbar_left) as AppCompatImageView
        toolbarLeft.setBackgroundResource(R.drawable.selector_nav_icon_back)
        toolbarLeft.setOnClickListener {
            finish()
        }

        val toolbarTitle = findViewById(com.fendatix.base.R.id.id_toolbar_title) as AppCompatTextView
        toolbarTitle.text = "开发票"
        toolbarTitle.setTextColor(ContextCompat.getColor(rxContext, R.color.black_bar_title))

        // Both keys must match those written by newIntent; a missing "money" extra makes the !!
        // below throw, and a non-numeric one makes toFloat throw.
        money = intent.getStringExtra("money")
        type = intent.getStringExtra("type")

        // Negative amounts show as 0 in the hint; "25" is shown as 25.0 because the Float is
        // printed, not the original string.
        var availableMoney = money!!.toFloat()
        if(availableMoney < 0){
            moneyInput!!.setHint("输入开发票金额(可开金额¥：" + 0 + ")")
        }else {
            moneyInput!!.setHint("输入开发票金额(可开金额¥：" + availableMoney + ")")
        }

        submitButton!!.setOnClickListener {
            submit()
        }
    }

    /**
     * Checks run top to bottom and only the first failing one shows a toast. Example: available
     * "10" and input "12" passes the first three checks, then 12.0 > 10.0 shows the cannot-exceed
     * message.
     */
    private fun submit() {
        val money = moneyInput!!.text.toString()
        val titleName = titleNameInput!!.text.toString()
        val address = addressInput!!.text.toString()
        val personName = personNameInput!!.text.toString()
        val phoneNumber = phoneInput!!.text.toString()

        if(TextUtils.isEmpty(money)) ToastUtils.show(this, "请输入开票金额")
        else if((this.money).toString().toFloat() == 0.0f) ToastUtils.show(this, "您的可开金额是0哦，请消费后再开票吧")
        else if((money).toFloat() == 0.0f) ToastUtils.show(this, "开票金额异常")
        else if((money).toDouble() > (this.money).toString().toDouble()) {
            ToastUtils.show(this, "开票金额不能大于可开金额哦")
        } else if(TextUtils.isEmpty(titleName)) ToastUtils.show(this, "请输入开票名称（个人/公司）")
        else if(TextUtils.isEmpty(address)) ToastUtils.show(this, "请输入快递地址")
        else if(TextUtils.isEmpty(personName)) ToastUtils.show(this, "请输入联系人")
        else if(TextUtils.isEmpty(phoneNumber)) ToastUtils.show(this, "请输入联系电话")
        else {

            // Keys here are the JSON field names; type is sent as an integer, so Integer.parseInt
            // throws if the extra is not numeric.
            val params = HashMap<String, Any>()
            params.put("title", titleName)
            params.put("type", Integer.parseInt(type))
            // The amount is sent as the same decimal the checks above compared, so "12.5" stays
            // 12.5.
            params.put("money", money.toDouble())
            params.put("address", address)
            params.put("phone", phoneNumber)
            params.put("name", personName)

            presenter.upload(uploadInvoice(params))

        }

    }

    /**
     * The Gson JSON string is what URLHelper.uploadInvoice receives, and the map it returns is
     * what upload gets.
     */
    private fun uploadInvoice(params: HashMap<String, Any>): HashMap<String, Any>
        = URLHelper.uploadInvoice(Gson().toJson(params))

    /**
     * A null model is ignored and the screen stays open; a failed one shows the returned message
     * and also stays open. On success, "REFRESH_COMMAND" is posted before finish so other
     * subscribers can reload.
     */
    override fun onSubmitSuccess(model: CommonDataModel<InvoiceModel>?) {
        if(null != model){
            if (!model.success) {
                ToastUtils.show(this, model.message)
            } else {
                ToastUtils.show(this, "申请成功")

                EventBusHelper.post("REFRESH_COMMAND")
                finish()
            }
        }
    }

    //------------------- Companion -----------------//
    companion object {

        @JvmStatic
        fun newIntent(money: String, type: String): Intent {
            // Built on the application context; the extra keys must match the ones bindViews
            // reads.
            val intent = Intent(App.getCoreApplication(), InvoiceDetailActivity::class.java)
            intent.putExtra("money", money)
            intent.putExtra("type", type)
            return intent
        }
    }

}
