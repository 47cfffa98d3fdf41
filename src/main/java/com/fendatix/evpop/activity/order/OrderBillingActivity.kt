/*
 * Shows an order's billing breakdown from an OrderBillingModel carried in the launching intent.
 * newIntent stores the model under the "model" extra. init reads the model back, binds the views
 * through initToolbar, and fills in the time range, rent, insurance, total and mileage.
 * initToolbar must run before those assignments because it binds every lateinit view, including
 * the billing text views. onGetOrderBilling lets the presenter replace the stored model.
 */
package com.fendatix.evpop.activity.order

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.OrderBillingModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.common.utils.java.DateTimeUtils
import com.fendatix.evpop.R
import com.fendatix.evpop.app.App
import com.fendatix.evpop.order.OrderBillingPresenter
import com.fendatix.evpop.view.payment.OrderBillingView
import com.google.gson.Gson
import java.io.Serializable

class OrderBillingActivity : DkBaseActivity<OrderBillingView, OrderBillingPresenter>(), OrderBillingView {

    /**
     * All the Views bind here
     */

    private lateinit var toolbarLeft: AppCompatImageView
    private lateinit var toolbarTitle: AppCompatTextView
    private lateinit var toolbar: Toolbar
    private lateinit var txtBillingTime: AppCompatTextView
    private lateinit var txtBillingTimeMoney: AppCompatTextView
    private lateinit var txtBillingDistance: AppCompatTextView
    private lateinit var txtBillingDistanceMoney: AppCompatTextView
    private lateinit var txtBillingSafeMoney: AppCompatTextView
    private lateinit var txtBillingTotalMoney: AppCompatTextView

    /**
     * All the params declared here
     */
    private var orderId: Long = 0
    /**
     * Set in init from the intent extra, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var model: OrderBillingModel


    override fun getLayoutId(): Int {
        return R.layout.activity_order_billing
    }

    override fun createPresenter(): OrderBillingPresenter {
        return OrderBillingPresenter()
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // The non-null cast throws if the extra is missing or has another type, so launch this
        // activity through newIntent.
        model = intent.getSerializableExtra("model") as OrderBillingModel

        initToolbar()

        // Joins take_time and end with a tilde, each formatted by DateTimeUtils.getTimeInfo.
        txtBillingTime.text = "" + DateTimeUtils.getTimeInfo(model.take_time) + "~" +
                DateTimeUtils.getTimeInfo(model.end)
        // Amounts are printed with toString after the yuan sign, so no rounding or decimal
        // formatting is applied here.
        txtBillingTimeMoney.text = "¥" + model.rent.toString()
        txtBillingSafeMoney.text = "¥" + model.insurance.toString()
        txtBillingTotalMoney.text = "¥" + model.total.toString()
        txtBillingDistance.text = "里程（" + model.mileage + "）KM"
    }

    fun initToolbar() {
        toolbarLeft = findViewById<AppCompatImageView>(R.id.id_toolbar_left)
        toolbarTitle = findViewById<AppCompatTextView>(R.id.id_toolbar_title)
        toolbar = findViewById<Toolbar>(R.id.id_toolbar)


        toolbarLeft.setBackgroundResource(R.drawable.selector_nav_icon_back)
        toolbarLeft.setOnClickListener { finish() }

        toolbarTitle.text = "计费"
        toolbarTitle.setTextColor(ContextCompat.getColor(rxContext, R.color.black_bar_title))

        txtBillingTime = findViewById<AppCompatTextView>(R.id.id_txt_billing_time)
        txtBillingTimeMoney = findViewById<AppCompatTextView>(R.id.id_txt_billing_timeMoney)
        txtBillingDistance = findViewById<AppCompatTextView>(R.id.id_txt_billing_distance)
        txtBillingDistanceMoney = findViewById<AppCompatTextView>(R.id.id_txt_billing_distanceMoney)
        txtBillingSafeMoney = findViewById<AppCompatTextView>(R.id.id_txt_billing_safeMoney)
        txtBillingTotalMoney = findViewById<AppCompatTextView>(R.id.id_txt_billing_totalMoney)

    }

    /**
     * Puts orderId into a one-entry map and serializes it with Gson, giving {"orderId":42} for 42.
     * It then returns whatever URLHelper.getOrderBilling builds from that JSON.
     */
    private fun fetchOrderBilling(orderId: Long): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map.put("orderId", orderId)
        return URLHelper.getOrderBilling(Gson().toJson(map))
    }

    /**
     * A null result is ignored and the intent's model is kept. A non-null one only replaces the
     * field; the text views are not rewritten here.
     */
    override fun onGetOrderBilling(model: OrderBillingModel?) {
        if (model != null) {
            this.model = model
        }
    }

    companion object {
        /**
         * All the input params declared here
         */

        @JvmStatic
        fun newIntent(model: OrderBillingModel): Intent {
            val intent = Intent(App.getCoreApplication(), OrderBillingActivity::class.java)
            // The explicit Serializable cast picks the putExtra overload that init reads back with
            // getSerializableExtra.
            intent.putExtra("model", model as Serializable)
            return intent
        }
    }
}
