/*
 * Shows the fee breakdown of a car order from the CarOrderModel that newIntent stores under the
 * "model" extra. init reads that model back, binds the views, and then fills in the time range,
 * rent, insurance, total, mileage and coupon. When total and consume differ, it also shows an
 * extra row. The screen is filled only from the passed model: a presenter is created, but
 * onGetOrderBilling leaves the views as they are.
 */
package com.zalrarel.driver.activity.order

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CarOrderModel
import com.fendatix.base.model.OrderBillingModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.common.utils.java.DateTimeUtils
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.presenter.order.OrderBillingPresenter
import com.zalrarel.driver.utils.ToastUtils
import com.zalrarel.driver.view.order.OrderBillingView
import java.math.BigDecimal

class OrderBillingActivity : DkBaseActivity<OrderBillingView, OrderBillingPresenter>(), OrderBillingView {

    companion object {
        @JvmStatic
        fun newIntent(model: CarOrderModel): Intent {
            return Intent(App.getCoreApplication(), OrderBillingActivity::class.java).apply {
                    putExtra("model", model)
            }
        }
    }

    private var toolbarLeft: AppCompatImageView? = null

    private var toolbarTitle: AppCompatTextView? = null

    private var toolbar: Toolbar? = null

    private var timeText: AppCompatTextView? = null

    private var timeMoneyText: AppCompatTextView? = null

    private var distanceText: AppCompatTextView? = null

    private var distanceMoneyText: AppCompatTextView? = null

    private var safeMoneyText: AppCompatTextView? = null

    private var totalMoneyText: AppCompatTextView? = null

    private var couponMoneyText: AppCompatTextView? = null

    private var orderId: Long = 0L

    private var model: CarOrderModel? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_order_billing
    }

    override fun createPresenter(): OrderBillingPresenter {
        return OrderBillingPresenter()
    }


    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // The key must match the one newIntent writes.
        model = intent.getSerializableExtra("model") as CarOrderModel

        // Must run before the assignments below, because they dereference the view fields with !!
        // and would throw while those fields are still null.
        bindViews()
        timeText!!.text = "${DateTimeUtils.getTimeInfo(model!!.take_time)}~${DateTimeUtils.getTimeInfo(model!!.end)}"

        // The rent, insurance and total rows are filled only when all three values are present;
        // otherwise those views keep whatever text the layout gives them.
        if (model!!.rent != null && model!!.insurance !=null && model!!.total != null){
            timeMoneyText!!.text = "\u00A5${ToastUtils.formatMoney(this,model!!.rent)}"
            safeMoneyText!!.text = "\u00A5${ToastUtils.formatMoney(this,model!!.insurance)}"
            // With a nonzero coupon and a nonzero discount, the total is consume minus payCoupon
            // in exact BigDecimal arithmetic. For example, consume "58.50" and payCoupon "10" give
            // "48.50", which is shown as is after the prefix and a space rather than through
            // formatMoney.
            if (!TextUtils.isEmpty(model?.payCoupon) && model?.payCoupon!!.toFloat() != 0f && model?.discount!!.toFloat() != 0f){
                totalMoneyText!!.text = "\u00A5 ${(BigDecimal(model?.consume) - BigDecimal(model?.payCoupon)).toString()}"
            }else{
                // Without a usable coupon, the total is consume formatted by formatMoney.
                totalMoneyText!!.text = "\uffE5${ToastUtils.formatMoney(this,model!!.consume)}"
            }
        }
        distanceText!!.text = "\u91CC\u7A0B\uFF08${model!!.mileage}\uFF09KM"
        // An empty coupon string or one that parses to zero, such as "0.00", shows a fixed zero
        // amount. Otherwise the raw payCoupon string is shown after the minus and the prefix.
        if(TextUtils.isEmpty(model!!.payCoupon) || model!!.payCoupon.toFloat() == 0f) {
            couponMoneyText!!.text = "-\uFFE50"
        } else {
            couponMoneyText!!.text = "-\uFFE5${model!!.payCoupon}"
        }

        // The values are compared as doubles, so "10" and "10.00" count as equal. The extra row
        // appears only when a total is present and it and consume really differ.
        if (model!!.total != null && model!!.total.toDouble()!=model!!.consume.toDouble()){
            findViewById(R.id.layout_cash_money).visibility = View.VISIBLE
            val cashPrice = findViewById(R.id.id_txt_billing_cashMoney) as AppCompatTextView
            // This row shows the discount value, not the difference between total and consume.
            cashPrice.text = "\uFFE5${model!!.discount}"
        }
    }

    /**
     * Wraps the order id in a single-entry map and serializes it with Gson to JSON such as
     * {"orderId":42}. It returns whatever map URLHelper.getOrderBilling builds from that string.
     */
    private fun fetchOrderBilling(orderId: Long): HashMap<String, Any> {
        val params: MutableMap<String, Any> = hashMapOf(
                Pair(
                        "orderId",
                        orderId

                ))
        return URLHelper.getOrderBilling(Gson().toJson(
                params
        ))
    }


    /**
     * Caches each billing text view in its field, sets the fixed toolbar title, and makes the back
     * icon finish the screen; init relies on this running before it writes any text.
     */
    fun bindViews() {
        (findViewById(R.id.id_toolbar_left) as AppCompatImageView).setOnClickListener{
            finish()
        }

        (findViewById(R.id.id_toolbar_title) as AppCompatTextView).text ="\u8D39\u7528\u660E\u7EC6"

        timeText = findViewById(R.id.id_txt_billing_time) as AppCompatTextView
        timeMoneyText = findViewById(R.id.id_txt_billing_timeMoney) as AppCompatTextView
        distanceText = findViewById(R.id.id_txt_billing_distance) as AppCompatTextView
        distanceMoneyText = findViewById(R.id.id_txt_billing_distanceMoney) as AppCompatTextView
        safeMoneyText = findViewById(R.id.id_txt_billing_safeMoney) as AppCompatTextView
        totalMoneyText = findViewById(R.id.id_txt_billing_totalMoney) as AppCompatTextView
        couponMoneyText = findViewById(R.id.id_txt_billing_couponMoney) as AppCompatTextView
    }


    // ------------------------------ interface ----------------------------------
    override fun onGetOrderBilling(model: OrderBillingModel?) {
    }

}
