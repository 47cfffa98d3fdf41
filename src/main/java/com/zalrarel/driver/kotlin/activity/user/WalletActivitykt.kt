/*
 * Shows the driver's wallet: settlement balance, deposit paid, a pay button, and rows that open
 * coupons, invoicing, invoice history and billing detail. On start, initView wires every click
 * target and initData asks the presenter for user info. The presenter answers through
 * onGetUserInfoSuccess, which stores userModel and runs setData to fill the text and decide
 * whether the button pays a deposit or tops up the balance. Every activity result fetches the user
 * info again, so figures refresh after paying or invoicing. The deposit refund runs from
 * showConfirmPop to depositReturn to onReturnDepositSuccess, which opens the bank-info screen,
 * resubmits and closes, or shows a failure popup.
 */
package com.zalrarel.driver.kotlin.activity.user

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CerCountModel
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.model.CommonListDataModel
import com.fendatix.base.model.RefundModel
import com.fendatix.base.model.UserCompanyModel
import com.fendatix.base.model.UserModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.common.support.WindowHelper
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.presenter.userinfo.UserInfoPresenter
import com.zalrarel.driver.utils.ToastUtils
import com.zalrarel.driver.view.userinfo.UserInfoView
import com.zalrarel.driver.kotlin.activity.DepositActivitykt
import com.zalrarel.driver.kotlin.activity.coupon.CouponActivitykt
import com.zalrarel.driver.kotlin.activity.user.deposit.BackDepositActivitykt
import com.zalrarel.driver.kotlin.activity.user.invoice.InvoiceActivitykt
import com.zalrarel.driver.kotlin.activity.user.invoice.InvoiceListActivitykt
import kotlinx.android.synthetic.main.activity_wallet_activitykt.*

class WalletActivitykt : DkBaseActivity<UserInfoView, UserInfoPresenter>(), View.OnClickListener, UserInfoView {

    // Left empty; this screen uses nothing from the certificate count.
    override fun ongGetUserCerCount(model: CommonDataModel<CerCountModel>?) {
    }


    // Each of these is the clickable row inside its included layout, assigned once in initView
    // before any click can reach it.
    private lateinit var couponLayout: LinearLayout
    private lateinit var invoiceLayout: LinearLayout
    private lateinit var invoiceListLayout: LinearLayout


    // Holds the latest user-info response, or null until the first onGetUserInfoSuccess; setData
    // and the invoice row read it.
    private var userModel: UserModel? = null
    // Deposit still owed, set only by setData when the deposit differs from margin_system; for
    // example 500 required and 200 paid gives 300.0.
    private var needMargin: Double = 0.0
    // Stays true with needMargin 0.0 until setData runs, so a tap before data arrives takes the
    // deposit path.
    private var isNeedMargin = true//是否需要缴纳保证金 true为需要，false为余额充值
    // Holds "0" until setData copies the user's mobile number; it is passed to the deposit screen.
    private var userPhone: String = "0"

    override fun createPresenter(): UserInfoPresenter {
        return UserInfoPresenter()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            id_toolbar_right.id -> showConfirmPop()
            btn_wallet_payment.id -> {
                if (isNeedMargin) {
                    // Request codes 2 and 1 are not told apart; onActivityResult refreshes on
                    // either.
                    startActivityForResult(DepositActivitykt.newIntent(needMargin, userPhone), 2)
                } else {
                    // Formats the balance to two decimals, so 12.5 becomes "12.50".
                    val payAmount = String.format("%.2f", userModel?.remain?.toDouble())
                    startActivityForResult(BillingActivitykt.newIntent(payAmount), 1)
                }
            }
            layout_wallet_detail.id -> startActivity(BillingListActivitykt.createIntent())
            id_toolbar_left.id -> finish()
        }
    }

    override fun getLayoutId() = R.layout.activity_wallet_activitykt

    // initView runs before initData so listeners and row labels exist before the asynchronous
    // user-info reply calls setData.
    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)

        initView()
        initData()
    }

    private fun initData() {
        presenter.getUserInfo(getUserInfoMap())
    }

    // Runs after every user-info fetch and overwrites all wallet figures and the button mode.
    private fun setData() {
        userPhone = userModel?.mobile!!
        txt_user_billing.text = "¥" + String.format("%.2f", userModel?.remain?.toDouble())//结算余额
        txt_user_deposit.text = "已缴纳保证金：¥" + String.format("%.2f", userModel?.margin?.toDouble())//已缴纳保证金

        //判断是否需要显示退款图标，如果保证金大于0显示
        if (userModel?.margin!!.toInt() > 0) {
            id_toolbar_right.visibility = View.VISIBLE
            id_toolbar_right.setOnClickListener(this)
        }
        // Deposit and required deposit are compared as Int values; when equal, the button becomes
        // a balance top-up.
        if (userModel?.margin!!.toInt() == userModel?.margin_system?.toInt()) {
            btn_wallet_payment.text = "余额充值"
            isNeedMargin = false
        } else {
            btn_wallet_payment.text = "缴纳保证金"
            isNeedMargin = true
            needMargin = userModel?.margin_system!!.toDouble() - userModel?.margin!!.toDouble()
        }
        // Re-registers the same listener initView already set.
        btn_wallet_payment.setOnClickListener(this)
    }

    // Serializes an empty map with Gson to "{}" and lets URLHelper.getUserInfo build the request
    // parameters.
    private fun getUserInfoMap(): HashMap<String, Any?> {
        val map = hashMapOf<String, Any?>()

        return URLHelper.getUserInfo(Gson().toJson(map))
    }

    private fun initView() {
        id_toolbar_title.text = "我的钱包"
        id_toolbar_left.setOnClickListener(this)
        btn_wallet_payment.setOnClickListener(this)
        // All three included rows share the inner ids layout, txt and img, so each lookup starts
        // from its include id.
        couponLayout = findViewById<View>(R.id.include_wallet_coupon).findViewById<View>(R.id.layout) as LinearLayout
        couponLayout.setOnClickListener {
            startActivity(CouponActivitykt.newIntent())
        }
        findViewById<View>(R.id.include_wallet_coupon).findViewById<TextView>(com.fendatix.evpop.R.id.txt).text = "优惠券"
        findViewById<View>(R.id.include_wallet_coupon).findViewById<ImageView>(com.fendatix.base.R.id.img).setImageResource(R.mipmap.icon_coupon_normal)

        invoiceLayout = findViewById<View>(R.id.include_wallet_invoice).findViewById<View>(R.id.layout) as LinearLayout
        invoiceLayout.setOnClickListener {
            // Passes invioceMoney and "2"; the !! throws if the row is tapped before the first
            // user-info response.
            startActivityForResult(InvoiceActivitykt.newIntent(userModel?.invioceMoney!!, "2"), 1)
        }
        findViewById<View>(R.id.include_wallet_invoice).findViewById<TextView>(com.fendatix.evpop.R.id.txt).text = "我要开票"
        findViewById<View>(R.id.include_wallet_invoice).findViewById<ImageView>(com.fendatix.base.R.id.img).setImageResource(R.mipmap.icon_invoice_normal)

        invoiceListLayout = findViewById<View>(R.id.include_wallet_invoice_list).findViewById<View>(R.id.layout) as LinearLayout
        invoiceListLayout.setOnClickListener {
            startActivityForResult(InvoiceListActivitykt.newIntent(), 1)
        }
        findViewById<View>(R.id.include_wallet_invoice_list).findViewById<TextView>(com.fendatix.evpop.R.id.txt).text = "开票记录"
        findViewById<View>(R.id.include_wallet_invoice_list).findViewById<ImageView>(com.fendatix.base.R.id.img).setImageResource(R.mipmap.icon_invoice_record_normal)
        layout_wallet_detail.setOnClickListener(this)
    }

    // Presenter callback: keeps the data and renders it.
    override fun onGetUserInfoSuccess(model: CommonListDataModel<UserModel, UserCompanyModel>?) {
        userModel = model?.data
        setData()
    }

    override fun onUpdateUserInfoSuccess(model: CommonDataModel<*>?) {
    }


    // Fetches again for every request code and result, even cancelled ones.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.getUserInfo(getUserInfoMap())
    }

    //退款回调
    override fun onReturnDepositSuccess(model: CommonDataModel<RefundModel>?) {
        // A non-success reply shows its message in the failure popup instead.
        if (model!!.success) {
            // When bank details are needed the user goes to that screen; otherwise the return is
            // sent again with mode 0, confirmed by toast, and the screen closes right after
            // sending.
            if (model.data.needBankInfo) {
                startActivity(BackDepositActivitykt.newIntent())
            } else {

                presenter.depositReturn(getDepositReturnMap(0))
                ToastUtils.show(this, "提交成功，请耐心等待客服人员审核")
                finish()

            }
        } else {
            showFailedPop(model!!.message)
        }
    }

    // Bottom popup asking to confirm the refund; it dims the window to 0.5 and the dismiss
    // listener restores 1.0. Confirm sends mode 1 and closes it.
    private fun showConfirmPop() {
        val view = LayoutInflater.from(getRxContext()).inflate(R.layout.pop_for_deposit_back_layout, null)
        val popup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        popup.setOnDismissListener { WindowHelper.setBackgroundAlpha(this@WalletActivitykt, 1.0f) }
        popup.animationStyle = R.style.charging_pile_pop_anim_style
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        view?.findViewById<TextView>(R.id.txt_enter)?.setOnClickListener {
            presenter.depositReturn(getDepositReturnMap(1))
            popup.dismiss()
        }
        view?.findViewById<TextView>(R.id.id_txt_cancel)?.setOnClickListener { popup.dismiss() }

        val parent = LayoutInflater.from(this)
        val layout = parent.inflate(R.layout.activity_user_info_layout, null)
        popup.showAtLocation(layout, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        WindowHelper.setBackgroundAlpha(this, 0.5f)
    }

    // Reuses the refund popup layout, puts the server message in txt_msg and turns the confirm
    // button into a call to customer service.
    private fun showFailedPop(msg: String) {
        val view = LayoutInflater.from(getRxContext()).inflate(R.layout.pop_for_deposit_back_layout, null)
        view.findViewById<TextView>(R.id.txt_msg).text = msg
        view.findViewById<TextView>(R.id.txt_enter).text = "致电客服"

        val popup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        popup.setOnDismissListener { WindowHelper.setBackgroundAlpha(this@WalletActivitykt, 1.0f) }
        popup.animationStyle = R.style.charging_pile_pop_anim_style
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        // Dialling does not dismiss the popup; only cancel or an outside touch closes it.
        view?.findViewById<TextView>(R.id.txt_enter)?.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        view?.findViewById<TextView>(R.id.id_txt_cancel)?.setOnClickListener { popup.dismiss() }
        val parent = LayoutInflater.from(this)
        val layout = parent.inflate(R.layout.activity_user_info_layout, null)
        popup.showAtLocation(layout, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        WindowHelper.setBackgroundAlpha(this, 0.5f)
    }

    // Wraps the mode in JSON, for example {"mode":1} from the confirm popup or {"mode":0} after a
    // reply without bank info, for URLHelper.depositReturn.
    private fun getDepositReturnMap(type: Int): HashMap<String, Any?> {
        val map = hashMapOf<String, Any?>()
        map.put("mode", type)
        return URLHelper.depositReturn(Gson().toJson(map))
    }

    companion object {

        /**
         * Builds the launch intent from the application context; the screen takes no extras.
         */
        @JvmStatic
        fun newIntent(): Intent {
            return Intent(App.getCoreApplication(), WalletActivitykt::class.java)
        }
    }
}
