/*
 * Shows a read-only detail screen for one car order. The order model is put into the intent by
 * newIntent under the "model" key; init reads it back, sets up a date format and then calls
 * bindViews. bindViews looks up each view, fills in text from the order, sets disabled-style icons
 * on the car control buttons, makes the status button non-clickable and hides the countdown text.
 * A lazily created map from view id to view backs getCachedView until clearViewCache empties it.
 */
package com.zalrarel.driver.activity.order

import android.content.Intent
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.View

import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CarOrderModel
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.fendatix.common.utils.android.ImageLoaderUtil
import com.fendatix.common.utils.java.DateTimeUtils
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.app.AppStatusText

import java.text.DateFormat
import java.util.HashMap

class OrderDetailActivity : DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>() {

    private lateinit var carImage: AppCompatImageView  // 车型照片
    private lateinit var carNumText: AppCompatTextView  // 车型型号
    private lateinit var orderTimeText: AppCompatTextView  // 租车时间
    private lateinit var takeCarTimeText: AppCompatTextView  // 取车时间
    private lateinit var revertCarTimeText: AppCompatTextView  // 还车时间
    private lateinit var useTimeText: AppCompatTextView  // 用车时间
    private lateinit var useDistanceText: AppCompatTextView  // 用车距离
    private lateinit var moneyText: AppCompatTextView  // 消费费用

    private lateinit var singButton: AppCompatImageButton
    private lateinit var unlockButton: AppCompatImageButton
    private lateinit var lockDoorButton: AppCompatImageButton
    private lateinit var revertCarAreaButton: AppCompatImageButton
    private lateinit var orderDetailButton: AppCompatButton  // 订单状态
    private lateinit var orderPriceText: AppCompatTextView   // 订单价格含义
    private val intentDialog: Intent? = null
    private var historyOrder: CarOrderModel? = null
    private var dateFormat: DateFormat? = null;

    /**
     * No presenter is created; the screen only displays data passed in through the intent.
     */
    override fun createPresenter(): RxBasePresenter<RxBaseView>? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_detail
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // Requires the extra written by newIntent; if it is missing, this cast throws because the
        // target type is non-null.
        historyOrder = intent.getSerializableExtra("model") as CarOrderModel
        Log.e(TAG, historyOrder!!.toString() + "")
        dateFormat = DateTimeUtils.getDateTimeFormatByCustom("MM-dd hh:mm")
        // Must run after historyOrder is set, because bindViews reads it throughout.
        bindViews()
    }

    private fun bindViews() {
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener { finish() }
        (findViewById<AppCompatTextView>(R.id.id_toolbar_title)).text = "订单详情"

        carImage = findViewById(R.id.id_img_carImg)
        ImageLoaderUtil.getInstance(rxContext).displayImage(carImage, historyOrder?.car_img)

        carNumText = findViewById(R.id.id_txt_carNum)
        // The leading empty string makes the whole expression a String concatenation, so a null
        // model or number appears as the text null.
        carNumText.text = "" + historyOrder?.car_model + "/" + historyOrder?.car_no;

        orderTimeText = findViewById(R.id.id_txt_orderTime) //租车
        orderTimeText.text = (DateTimeUtils.getTimeInfo(historyOrder?.start_time))

        takeCarTimeText = findViewById(R.id.id_txt_takeCarTime) //取车
        takeCarTimeText.text = (DateTimeUtils.getTimeInfo(historyOrder?.take_time))

        revertCarTimeText = findViewById(R.id.id_txt_revertCarTime) //还车
        revertCarTimeText.text = (DateTimeUtils.getTimeInfo(historyOrder?.ret_time))

        useTimeText = findViewById(R.id.id_txt_useTime)
        // A null duration falls back to "0": a duration of 35 gives "/35分钟", a missing one gives
        // "/0分钟". Mileage below follows the same rule.
        useTimeText.text = (("/" + (historyOrder?.duration ?: "0")) + "分钟")
        useDistanceText = findViewById(R.id.id_txt_useDistance)
        useDistanceText.text = "/" + (historyOrder?.mileage ?: "0") + "公里"
        moneyText = findViewById(R.id.id_txt_money)
        // Unlike duration and mileage, consume has no fallback, so a null value is shown as "¥
        // null".
        moneyText.text = "¥ " + historyOrder?.consume


        // The control buttons only get images here and no click listeners, so they do nothing on
        // this screen.
        singButton = findViewById(R.id.id_but_sing)
        singButton.setImageResource(R.mipmap.icon_honking_disable)
        unlockButton = findViewById(R.id.id_but_unlock)
        unlockButton.setImageResource(R.mipmap.icon_unlock_car_disable)
        lockDoorButton = findViewById(R.id.id_but_lockDoor)
        lockDoorButton.setImageResource(R.mipmap.icon_lock_car_disable)
        revertCarAreaButton = findViewById(R.id.id_but_revertCarArea)
        revertCarAreaButton.setImageResource(R.mipmap.icon_return_area_disable)
        (getCachedView(R.id.id_btn_gps) as AppCompatImageButton).setImageResource(R.mipmap.icon_gps_pre)

        orderDetailButton = findViewById(R.id.id_but_orderDetail)
        orderDetailButton.text = AppStatusText.getStatusText(historyOrder?.status)
        orderDetailButton.setTextColor(resources.getColor(R.color.orange_minor))
        orderDetailButton.setBackgroundResource(R.drawable.rect_brown_white)
        // The status button only shows the status text; it cannot be pressed.
        orderDetailButton.isClickable = false

        orderPriceText = findViewById(R.id.id_txt_order_price) //价格含义
        orderPriceText.setText(historyOrder?.priceMinute)

        (getCachedView(R.id.id_txt_countDown) as AppCompatTextView).setVisibility(View.GONE) //计时

    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Creates the map on first use, then returns a stored view without a new lookup. If
     * findViewById returns null, that null is stored, but the next call finds null again and
     * repeats the lookup.
     */
    fun getCachedView(@IdRes id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view: View? = viewCache!!.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache!!.put(id, view)
        }
        return view
    }

    /**
     * Keeps the map and only empties it, so the next getCachedView call looks each view up again.
     */
    fun clearViewCache() {
        if (null != viewCache) {
            viewCache!!.clear()
        }
    }

    companion object {
        @JvmStatic
        fun newIntent(model: CarOrderModel): Intent {
            val intent = Intent(App.getCoreApplication(), OrderDetailActivity::class.java)
            intent.putExtra("model", model)
            return intent
        }
    }

}
