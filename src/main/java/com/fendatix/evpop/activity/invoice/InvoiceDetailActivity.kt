/*
 * Shows an invoice request form, checks the entered amount against the available amount passed in
 * by the caller, and hands the request to the presenter. A caller builds the launch intent with
 * newIntent, and initViews reads its "money" and "type" extras back. submitInvoice checks the
 * fields in a fixed order and serializes them for the presenter only when every check passes. The
 * presenter's answer comes back through onSubmitSuccess, which closes the screen on success.
 */
package com.fendatix.evpop.activity.invoice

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
import com.fendatix.evpop.R
import com.fendatix.evpop.app.App
import com.fendatix.evpop.invoice.InvoiceUploadPresenter as InvoicePresenter
import com.fendatix.evpop.util.toast
import com.fendatix.evpop.view.invoice.InvoiceView
import com.google.gson.Gson

class InvoiceDetailActivity : DkBaseActivity<InvoiceView, InvoicePresenter>(),InvoiceView {

    override fun createPresenter(): InvoicePresenter = createInvoicePresenter()

    override fun getLayoutId(): Int {
        return R.layout.activity_invoice_detail
    }

    protected fun createInvoicePresenter(): InvoicePresenter {
        return InvoicePresenter()
    }
    private val toolbarLeft: AppCompatImageView? = null
    private val toolbarTitle: AppCompatTextView? = null
    private val toolbar: Toolbar? = null
    private var moneyEdit: AppCompatEditText? = null
    private var titleNameEdit: AppCompatEditText? = null
    private var addressEdit: AppCompatEditText? = null
    private var personNameEdit: AppCompatEditText? = null
    private var phoneNumEdit: AppCompatEditText? = null
    private var submitButton: AppCompatButton? = null

    /**
     * Available amount from the intent's "money" extra. submitInvoice declares a local money that
     * hides this field, so its checks reach this one through this.money.
     */
    private var money: String? = null
    /**
     * Raw "type" extra. submitInvoice parses it with Integer.parseInt, so it must hold a whole
     * number written as text.
     */
    private var type: String? = null

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initViews()
    }
    /**
     * Reads views by id, so the layout must already be in place when init calls this.
     */
    private fun initViews() {
        moneyEdit = findViewById<AppCompatEditText>(R.id.id_edit_invoice_money)
        titleNameEdit = findViewById<AppCompatEditText>(R.id.id_edit_invoice_titleName)
        addressEdit = findViewById<AppCompatEditText>(R.id.id_edit_invoice_address)
        personNameEdit = findViewById<AppCompatEditText>(R.id.id_edit_invoice_personName)
        phoneNumEdit = findViewById<AppCompatEditText>(R.id.id_edit_invoice_phoneNum)
        submitButton = findViewById<AppCompatButton>(R.id.id_btn_invoice_submit)
        val leftView = findViewById<AppCompatImageView>(R.id.id_toolbar_left)
        leftView.setBackgroundResource(R.drawable.selector_nav_icon_back)
        leftView.setOnClickListener { finish() }
        val titleView = findViewById<AppCompatTextView>(R.id.id_toolbar_title)
        titleView.text = "开发票"
        titleView.setTextColor(ContextCompat.getColor(getRxContext(), R.color.black_bar_title))

        money = intent.getStringExtra("money")
        type = intent.getStringExtra("type")
        // The available amount goes through Float before it is shown, so an extra of "50" appears
        // in the hint as 50.0.
        moneyEdit!!.hint = "输入开发票金额(可开金额\u00a5："+money?.toFloat()+")"

        submitButton!!.setOnClickListener { submitInvoice() }
    }

    /**
     * The checks run in order, and the first one that fails shows a toast and stops: empty amount,
     * zero available, zero entered, entered above available, then title, address, contact name and
     * phone. Example: with 50 available, entering 60 passes the first three checks and fails the
     * fourth, since 60.0 > 50.0.
     */
    private fun submitInvoice() {
        val money = moneyEdit!!.text.toString()
        val titleName = titleNameEdit!!.text.toString()
        val address = addressEdit!!.text.toString()
        val personName = personNameEdit!!.text.toString()
        val phoneNum = phoneNumEdit!!.text.toString()
        if(TextUtils.isEmpty(money)){
            toast(this,"请输入开票金额")
        }else if(this.money.toString().toFloat()==0F){
            toast(this,"您的可开金额是0哦，请消费后再开票吧")
        }else if (money.toFloat()==0F){
            toast(this,"开票金额异常")
        }else if(money.toDouble()>this.money.toString().toDouble()){
            toast(this,"开票金额不能大于可开金额哦")
        }else if(TextUtils.isEmpty(titleName)){
            toast(this,"请输入开票名称（个人/公司）")
        }else if(TextUtils.isEmpty(address)){
            toast(this,"请输入快递地址")
        }else if(TextUtils.isEmpty(personName)){
            toast(this,"请输入联系人")
        }else if(TextUtils.isEmpty(phoneNum)){
            toast(this,"请输入联系电话")
        }else{
            // "type" goes out as an integer, "money" as the decimal the checks above compared and
            // the rest as strings. The map is turned into JSON by Gson before URLHelper builds the
            // request.
            val map = hashMapOf<String, Any>(
                    "title" to titleName,
                    "type" to Integer.parseInt(type),
                    "money" to money.toDouble(),
                    "address" to address,
                    "phone" to phoneNum,
                    "name" to personName)
            presenter.uploadInvoice(uploadInvoice(map))
        }
    }

    /**
     * Serializes the map with a new Gson instance and returns the parameter map that URLHelper
     * builds from that JSON.
     */
    private fun uploadInvoice(map: HashMap<String, Any>): HashMap<String, Any> =
            URLHelper.uploadInvoice(Gson().toJson(map))





    /**
     * A null model is ignored without any feedback. On success the screen posts REFRESH_COMMAND on
     * the event bus and then closes. Otherwise it shows the model's message and leaves the form
     * open with its entries.
     */
    override fun onSubmitSuccess(model: CommonDataModel<InvoiceModel>?) {
        if(model!=null){
            if(model.success){
                toast(this,"申请成功")
                EventBusHelper.post("REFRESH_COMMAND")
                finish()
            }else{
                val message = model.message
                toast(this,message)
            }
        }

    }
    companion object {
        @JvmStatic
        fun newIntent(money: String,type:String): Intent {
            val intent = Intent(App.getCoreApplication(),InvoiceDetailActivity::class.java)
            intent.putExtra("money",money)
            intent.putExtra("type",type)
            return intent
        }
    }
}
