/*
 * Shows one finished car order. The order arrives as a serialized CarOrderModel under "model",
 * usually built by newIntent. initView fills every view from that model once, with no network
 * calls. It shows times, outlets, car details, status and a usage breakdown. The total is struck
 * through when a coupon, a discount or a gap between total and consume applies. The billing link
 * opens OrderBillingActivity with the same model.
 */
package com.zalrarel.driver.kotlin.activity.user.order

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fendatix.base.model.CarOrderModel
import com.fendatix.common.utils.java.DateTimeUtils
import com.zalrarel.driver.R
import com.zalrarel.driver.activity.order.OrderBillingActivity
import com.zalrarel.driver.app.App
import com.zalrarel.driver.app.getStatusText
import com.zalrarel.driver.utils.formatMoney
import com.zalrarel.driver.utils.formatText
import java.math.BigDecimal

/**
 * Describe:订单详情页面
 */
class OrderDetailActivityky : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail_activityky)
        initView()
    }

    private fun initView() {
        findViewById<AppCompatTextView>(R.id.id_toolbar_title).text="订单详情"
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener { finish() }
        // The cast fails if the intent carries no CarOrderModel under "model", so this screen must
        // be started with such an extra.
        val model=intent.getSerializableExtra("model") as CarOrderModel
        Log.e("----->",model.toString())
        Glide.with(this).load(model.car_img).into(findViewById<ImageView>(R.id.img_order_carImg))
        findViewById<TextView>(R.id.txt_order_orderTime).text=DateTimeUtils.getTimeInfo(model.start_time)
        findViewById<TextView>(R.id.txt_order_takeCarTime).text=DateTimeUtils.getTimeInfo(model.take_time)
        findViewById<TextView>(R.id.txt_order_backCarTime).text=(DateTimeUtils.getTimeInfo(model.ret_time))
        findViewById<TextView>(R.id.txt_takeCarPoint).text=model.outlet
        findViewById<TextView>(R.id.txt_backCarPoint).text=model.outlet_ret
        findViewById<TextView>(R.id.txt_order_carNum).text="车型：${formatText(this,model.car_model)}   车牌：${formatText(this,model.car_no)}"
        // && binds tighter than ||, so this reads as (payCoupon non-null and non-zero) or discount
        // non-zero.
        if (model.payCoupon != null && model.payCoupon.toFloat() != 0f || model.discount.toFloat() != 0f) {
            // Subtracts the coupon from consume with BigDecimal, using 0 when payCoupon is null.
            // For example, consume "30.00" and payCoupon "5" shows "¥ 25.00", because the scale of
            // consume is kept.
            findViewById<TextView>(R.id.txt_order_money).text="¥ ${BigDecimal(model.consume).subtract(BigDecimal(model.payCoupon ?: "0"))}"
            findViewById<TextView>(R.id.txt_order_total).text="￥"+formatMoney(this,model.total)
            // Assigning paintFlags sets the flags to strike-through alone rather than adding it to
            // the existing ones.
            findViewById<TextView>(R.id.txt_order_total).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
            findViewById<TextView>(R.id.txt_order_total).visibility = View.VISIBLE
        } else
            findViewById<TextView>(R.id.txt_order_money).text="￥"+formatMoney(this,model.consume)
        // This check is independent of the one above. If total and consume differ, it overwrites
        // the struck-through text with the raw total. For example, total 40 and consume 30 shows
        // "￥40".
        if (model.total.toDouble() != model.consume.toDouble()) {
            findViewById<TextView>(R.id.txt_order_total).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt_order_total).text="￥" + model.total
            findViewById<TextView>(R.id.txt_order_total).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        }

        findViewById<TextView>(R.id.txt_order_billingDetail).setOnClickListener { startActivity(OrderBillingActivity.newIntent(model)) }//计费详情
        // The countdown view is always hidden on this page.
        findViewById<TextView>(R.id.txt_order_cuntDown).visibility=View.GONE
        findViewById<TextView>(R.id.txt_order_status).text=getStatusText(model.status)
        // A null duration or mileage prints as 0. For example, priceMinute 0.5, duration 20,
        // priceMile 1.2 and mileage 8 give "￥0.5*20分钟+￥1.2*8公里".
        findViewById<TextView>(R.id.txt_order_useTimeAndMileage).text="￥${model.priceMinute}*${model.duration?:"0"}分钟+￥${model.priceMile}*${model.mileage?:"0"}公里"
    }

    companion object {
        /**
         * Stores the model as an intent extra, which initView reads back with
         * getSerializableExtra.
         */
        @JvmStatic
        fun newIntent(model: CarOrderModel): Intent {
            val intent = Intent(App.getCoreApplication(), OrderDetailActivityky::class.java)
            intent.putExtra("model", model)
            return intent
        }
    }
}
