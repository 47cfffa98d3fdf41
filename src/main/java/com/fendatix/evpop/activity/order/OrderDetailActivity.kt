/*
 * Shows a read-only detail screen for one past car order. A caller builds the launch intent with
 * newIntent, which stores a CarOrderModel under the "model" extra. init reads that extra back and
 * then calls initViews, which looks up each view and fills it from the order once. The car-control
 * buttons get disabled images, and the status button is made non-clickable. No presenter is
 * created, so everything shown comes from the intent.
 */
package com.fendatix.evpop.activity.order

import android.content.Intent
import android.os.Bundle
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
import com.fendatix.evpop.R
import com.fendatix.evpop.app.App
import com.fendatix.evpop.app.OrderStatus
import kotlinx.android.synthetic.main.activity_order_detail.*
import java.text.DateFormat

class OrderDetailActivity:DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>(){
        private lateinit var carImage: AppCompatImageView
        private lateinit var carNumText: AppCompatTextView
        private lateinit var orderTimeText: AppCompatTextView
        private lateinit var takeCarTimeText: AppCompatTextView
        private lateinit var revertCarTimeText: AppCompatTextView
        private lateinit var useTimeText: AppCompatTextView
        private lateinit var useDistanceText: AppCompatTextView
        private lateinit var moneyText: AppCompatTextView
        private lateinit var singButton: AppCompatImageButton
        private lateinit var unlockButton: AppCompatImageButton
        private lateinit var lockDoorButton: AppCompatImageButton
        private lateinit var revertCarAreaButton: AppCompatImageButton
        private lateinit var orderDetailButton: AppCompatButton
        private lateinit var orderPriceText: AppCompatTextView
        private val dialogIntent: Intent? = null
        private var historyOrder: CarOrderModel? = null
        private var dateFormat: DateFormat? = null

        /**
         * Returning null means no presenter exists, so no data is fetched here; the order passed
         * in the intent is the only source.
         */
        override fun createPresenter(): RxBasePresenter<RxBaseView>? = null

        override fun getLayoutId(): Int = R.layout.activity_order_detail

        override fun init(savedInstanceState: Bundle?) {
                super.init(savedInstanceState)
                // Precondition: the activity must be started with a "model" extra, as newIntent
                // does. A missing extra yields null, and this non-null cast then throws.
                historyOrder = intent.getSerializableExtra("model") as CarOrderModel
                Log.e(TAG, "$historyOrder")
                dateFormat = DateTimeUtils.getDateTimeFormatByCustom("MM-dd hh:mm")
                initViews()
        }


        /**
         * Must run after historyOrder is set in init, because every text below is read from it.
         */
        private fun initViews() {
                (findViewById<AppCompatImageView>(R.id.id_toolbar_left)).setOnClickListener { finish() }
                (findViewById<AppCompatTextView>(R.id.id_toolbar_title)).text = "订单详情"
                carImage = findViewById<AppCompatImageView>(R.id.id_img_carImg)
                ImageLoaderUtil.getInstance(rxContext).displayImage(carImage, historyOrder?.car_img)
                carNumText = findViewById<AppCompatTextView>(R.id.id_txt_carNum)
                // The text joins model and plate with a slash, e.g. car_model "X" and car_no
                // "A123" give "X/A123".
                carNumText.text = "${historyOrder?.car_model}/${historyOrder?.car_no}"
                orderTimeText = findViewById<AppCompatTextView>(R.id.id_txt_orderTime)
                // The order, pick-up and return times each go through the same
                // DateTimeUtils.getTimeInfo conversion.
                orderTimeText.text = DateTimeUtils.getTimeInfo(historyOrder?.start_time)
                takeCarTimeText = findViewById<AppCompatTextView>(R.id.id_txt_takeCarTime)
                takeCarTimeText.text = DateTimeUtils.getTimeInfo(historyOrder?.take_time)
                revertCarTimeText = findViewById<AppCompatTextView>(R.id.id_txt_revertCarTime)
                revertCarTimeText.text = DateTimeUtils.getTimeInfo(historyOrder?.ret_time)
                useTimeText = findViewById<AppCompatTextView>(R.id.id_txt_useTime)
                // A null duration falls back to "0", so the text reads "/0分钟". A duration of 35
                // gives "/35分钟".
                useTimeText.text = "/" + (historyOrder?.duration ?: "0") + "分钟"
                useDistanceText = findViewById<AppCompatTextView>(R.id.id_txt_useDistance)
                // The fallback works the same way as for duration: a null mileage shows "/0公里".
                useDistanceText.text = "/" + (historyOrder?.mileage ?: "0") + "公里"
                moneyText = findViewById<AppCompatTextView>(R.id.id_txt_money)
                // There is no fallback here, so the value is shown exactly as the template renders
                // it. A consume of 12.5 gives "¥ 12.5".
                moneyText.text = "¥ ${historyOrder?.consume}"
                // Car controls are shown disabled for a finished order
                singButton = findViewById<AppCompatImageButton>(R.id.id_but_sing)
                singButton.setImageResource(R.mipmap.icon_honking_disable)
                unlockButton = findViewById<AppCompatImageButton>(R.id.id_but_unlock)
                unlockButton.setImageResource(R.mipmap.icon_unlock_car_disable)
                lockDoorButton = findViewById<AppCompatImageButton>(R.id.id_but_lockDoor)
                lockDoorButton.setImageResource(R.mipmap.icon_lock_car_disable)
                revertCarAreaButton = findViewById<AppCompatImageButton>(R.id.id_but_revertCarArea)
                revertCarAreaButton.setImageResource(R.mipmap.icon_return_area_disable)
                // This view is reached through the synthetic import rather than findViewById, and
                // it gets the pressed-style icon instead of a disabled one.
                id_btn_gps.setImageResource(R.mipmap.icon_gps_pre)

                orderDetailButton = findViewById<AppCompatButton>(R.id.id_but_orderDetail)
                // The button shows the status as text from the OrderStatus mapping instead of
                // offering an action.
                orderDetailButton.text = OrderStatus.getOrderStatusText(historyOrder?.status)
                orderDetailButton.setTextColor(resources.getColor(R.color.orange_minor))
                orderDetailButton.setBackgroundResource(R.drawable.rect_brown_white)
                // No click listener is set on this button, and clicking is turned off, so taps on
                // the status do nothing.
                orderDetailButton.isClickable = false
                orderPriceText= findViewById<AppCompatTextView>(R.id.id_txt_order_price)
                orderPriceText.text=historyOrder?.priceMinute
                // The countdown view in this layout is hidden on this screen.
                findViewById<View>(R.id.id_txt_countDown).visibility = View.GONE
        }
        companion object {
                @JvmStatic
                fun newIntent( model:CarOrderModel):Intent
                {
                        // The application context is used, so callers only need to supply the
                        // order model.
                        val intent=Intent(App.getCoreApplication(),OrderDetailActivity::class.java)
                        // The key must match the one read in init. The model travels as a
                        // Serializable extra and is read back with getSerializableExtra.
                        intent.putExtra("model",model)
                        return intent
                }
        }
}
