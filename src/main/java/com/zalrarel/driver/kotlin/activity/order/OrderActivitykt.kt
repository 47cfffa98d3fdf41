/*
 * Shows one car order passed in through the launching intent and switches its screen, main button
 * and car controls by order status: reserved, in use, or waiting for payment. Clicks go through
 * onClick, which builds JSON request maps and hands them to the presenter. The presenter answers
 * through the CarOrderView callbacks, which store the returned order in carOrderModel and call
 * updateView again. Two Rx subscriptions can run while the screen is open: a per-minute countdown
 * that cancels a reserved order, and a 50-second billing poll during use; onDestroy stops both.
 * Payment choice (payType, mcouponId, money) is set by the payment rows and the coupon result, and
 * is read when the pay button is pressed.
 */
package com.zalrarel.driver.kotlin.activity.order

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.format.DateUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.bumptech.glide.Glide
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CarOrderModel
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.model.CommonListDataModel
import com.fendatix.base.model.CouponModel
import com.fendatix.base.model.PayRequestModel
import com.fendatix.base.model.UserCompanyModel
import com.fendatix.base.model.UserModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.common.support.WindowHelper
import com.fendatix.common.utils.java.DateTimeUtils
import com.fendatix.common.utils.java.PreferenceUtils
import com.fendatix.maplib.utils.MapUtil
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.activity.failure.FailureActivity
import com.zalrarel.driver.activity.order.CarUsageTipActivity
import com.zalrarel.driver.activity.order.EvaluateActivity
import com.zalrarel.driver.activity.order.OrderBillingActivity
import com.zalrarel.driver.activity.pay.PayActivity
import com.zalrarel.driver.app.App
import com.zalrarel.driver.app.AppStatusText
import com.zalrarel.driver.presenter.kotlin.order.CarOrderPresenter
import com.zalrarel.driver.util.ToastUtils
import com.zalrarel.driver.view.kotlin.order.CarOrderView
import com.zalrarel.driver.kotlin.activity.cararea.CarAreaActivitykt
import com.zalrarel.driver.kotlin.activity.user.order.CouponListActivitykt

import java.text.MessageFormat
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class OrderActivitykt : DkBaseActivity<CarOrderView, CarOrderPresenter>(), View.OnClickListener, CarOrderView {
    /**
     * Current order. initView fills it from the "model" extra, and getOrderDetail and
     * onSubmitSuccess replace it. Every click branch reads it, so it must be set before any
     * listener can fire.
     */
    private lateinit var carOrderModel: CarOrderModel

    /**
     * Parsed from order_no, so order_no must be numeric. It is sent as "orderId" (or "order" when
     * paying) in every request map and passed to PayActivity, CarAreaActivitykt and
     * EvaluateActivity.
     */
    private var orderId: Long = 0L
    /**
     * Car position taken from car_lat and car_lng. It is the destination for the navigation popup.
     */
    private var latLngPoint: LatLonPoint? = null

    /**
     * Selected payment row: 0 personal account, 1 Alipay, 2 WeChat, 7 company account, as set by
     * the row clicks. It starts at 0, so the account path is used if the user picks nothing.
     */
    private var payType: Int = 0
    /**
     * Chosen coupon id, or null for no coupon. A null id is left out of payOrder and sent to
     * PayActivity as -1L.
     */
    private var mcouponId: Int? = null
    /**
     * Amount due. updateView resets it to consume, and payMoney recomputes it after a coupon
     * choice. A value of exactly 0.0 blocks the Alipay and WeChat paths.
     */
    private var money: Double = 0.0
    lateinit private var paymentTypeView: View

    /**
     * Set only by onGetUserInfoSuccess. While it is null, the coupon row does not apply its
     * zero-coupon check and shows "null" in its reset text.
     */
    private var userModel: UserModel? = null
    /**
     * Countdown that cancels a reserved order. It is stopped once the order leaves the reserved
     * state or the screen is destroyed.
     */
    private var countDownSubscription: Subscription? = null
    /**
     * Billing poll started while the car is in use.
     */
    private var billingSubscription: Subscription? = null


    override fun createPresenter(): CarOrderPresenter {
        return CarOrderPresenter()
    }

    /**
     * Single click handler for every view that registers this activity as its listener.
     */
    override fun onClick(v: View?) {
        if (null != v) {
            when (v.id) {
                R.id.txt_order_billingDetail -> {
                    startActivity(OrderBillingActivity.newIntent(carOrderModel))
                }
                // Navigation starts from URLHelper.lat and URLHelper.lng and ends at the car
                // position stored in latLngPoint.
                R.id.img_gps -> {
                    //跳转到具体门店
                    showOperPop(carOrderModel.outlet, URLHelper.lat, URLHelper.lng, latLngPoint?.latitude!!, latLngPoint?.longitude!!)
                }
                R.id.img_sing -> {
                    presenter.submitOperation(submitOperation(OrderControlType.whistle()))
                }
                // When the order is reserved, unlocking first asks for confirmation through a
                // popup. When it is in use, unlocking is sent at once. In any other status the tap
                // does nothing.
                R.id.img_unlock -> {
                    if (carOrderModel.status == OrderStatus.reserved()) {
                        unlock(true)
                    } else if (carOrderModel.status == OrderStatus.inUse()) {
                        presenter.submitOperation(submitOperation(OrderControlType.unlock()))
                    }
                }
                R.id.img_lock -> {
                    presenter.submitOperation(submitOperation(OrderControlType.lock()))
                }
                R.id.img_backcararea -> {
                    startActivity(CarAreaActivitykt.newIntent(orderId))
                }

                // The same button cancels, returns the car or pays, depending on the order status
                // at the moment it is tapped.
                R.id.btn_order -> {
                    when (carOrderModel.status) {
                        OrderStatus.reserved() -> showBaseDialog("确定取消当前订单？")
                        OrderStatus.inUse() -> showBaseDialog("确定到达还车区域并还车？")
                        OrderStatus.waitPay(), OrderStatus.waitPayExtra() -> when (payType) {
                            // Personal and company accounts are charged through the presenter.
                            // Alipay and WeChat open PayActivity with request codes 11 and 12,
                            // which onActivityResult handles.
                            0, 7 -> //账户余额支付
                                presenter.payOrder(payOrder(payType, mcouponId))
                            1 -> {
                                // A zero amount is shown a prompt instead of opening a third-party
                                // payment.
                                if (money == 0.0) {
                                    MaterialDialog.Builder(this)
                                            .title(getStringResource(R.string.prompt))
                                            .content("当支付金额为零时，只能使用众行账户EVPOP支付")
                                            .positiveText(getStringResource(R.string.sure)).build().show()
                                } else {
                                    // The package name is checked so that PayActivity only starts
                                    // when the Alipay app is installed.
                                    if (!MapUtil.isInstallByRead("com.eg.android.AlipayGphone")) {
                                        ToastUtils.showToast(this, "没有安装支付宝")
                                    } else {
                                        startActivityForResult(PayActivity.createIntent(money, 1, 2, orderId, if (mcouponId == null) -1L else mcouponId!!.toLong()), 11)
                                    }
                                }
                            }
                            2 -> {
                                if (money == 0.0) {
                                    MaterialDialog.Builder(this)
                                            .title(getStringResource(R.string.prompt))
                                            .content("当支付金额为零时，只能使用众行账户EVPOP支付")
                                            .positiveText(getStringResource(R.string.sure)).build().show()
                                } else {
                                    // Same check as the Alipay branch, using the WeChat package
                                    // name.
                                    if (!MapUtil.isInstallByRead("com.tencent.mm")) {
                                        ToastUtils.showToast(this, "没有安装微信")
                                    } else {
                                        startActivityForResult(PayActivity.createIntent(money, 2, 2, orderId, (if (mcouponId == null) -1L else mcouponId!!.toLong())), 12)
                                    }
                                }
                            }
                        }



                    }
                }
                // If the user has zero coupons, the tap is ignored.
                R.id.id_layout_pay_coupon -> {
                    val coupon = userModel?.coupon
                    if (coupon != null && coupon.toInt() == 0) return
                    // The flag passed to the coupon list is true when consume is above insurance.
                    // For example, consume 30 and insurance 10 give true; consume 10 and insurance
                    // 10 give false. Request code 1 brings the choice back to onActivityResult.
                    if (carOrderModel.consume.toDouble() > carOrderModel.insurance.toDouble())
                        startActivityForResult(CouponListActivitykt.newIntent(true), 1)
                    else
                        startActivityForResult(CouponListActivitykt.newIntent(false), 1)
                }
                R.id.id_toolbar_left -> finish()
                // The four payment rows act as a radio group. Each branch shows its own check
                // image and hides the other three.
                R.id.id_layout_pay_userAccount -> {
                    payType = 0
                    findViewById<ImageView>(R.id.id_img_seltAccout).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.id_img_seltWeixin).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.id_img_seltAliPay).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.id_img_companyPay).visibility = View.INVISIBLE
                }
                R.id.id_layout_pay_alipay -> {
                    payType = 1
                    findViewById<ImageView>(R.id.id_img_seltAccout).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.id_img_seltWeixin).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.id_img_seltAliPay).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.id_img_companyPay).visibility = View.INVISIBLE
                }
                R.id.id_layout_pay_weixin -> {
                    payType = 2
                    findViewById<ImageView>(R.id.id_img_seltAccout).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.id_img_seltWeixin).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.id_img_seltAliPay).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.id_img_companyPay).visibility = View.INVISIBLE
                }
                R.id.id_layout_pay_companypay -> {
                    payType = 7
                    findViewById<ImageView>(R.id.id_img_seltAccout).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.id_img_seltWeixin).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.id_img_seltAliPay).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.id_img_companyPay).visibility = View.VISIBLE
                }

            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_activitykt
    }

    /**
     * initView must run first. It reads the intent, sets orderId and draws the order before the
     * payment rows get their listeners.
     */
    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
        initPaymentType()
    }

    private fun initView() {
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_gps).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_sing).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_unlock).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_lock).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_backcararea).setOnClickListener(this)
        findViewById<Button>(R.id.btn_order).setOnClickListener(this)
        findViewById<TextView>(R.id.txt_order_billingDetail).setOnClickListener(this)
        // The launching intent must carry the "model" extra, as newIntent does, or this non-null
        // cast fails.
        carOrderModel = intent.getSerializableExtra("model") as CarOrderModel
        orderId = carOrderModel.order_no.toLong()

        val lat = carOrderModel.car_lat
        val lng = carOrderModel.car_lng
        val latLng = LatLng(lat, lng)
        latLngPoint = LatLonPoint(latLng.latitude, latLng.longitude)
        Log.e(TAG, carOrderModel.toString())
        // The initial draw may start the countdown, the billing poll or the user-info request,
        // depending on status.
        updateView(carOrderModel)
    }

    /**
     * Redraws the screen from model, but money is read from carOrderModel. Callers that receive a
     * new order therefore assign carOrderModel before calling this.
     */
    private fun updateView(model: CarOrderModel, orderType: String = "0") {
        Log.e("updateView--->", model.toString())
        money = carOrderModel.consume.toDouble()
        when {
            // Reserved: the lock button is disabled, and the auto-cancel countdown starts from
            // start_time.
            model.status == OrderStatus.reserved() -> {
                findViewById<Button>(R.id.btn_order).text = "取消用车"
                findViewById<TextView>(R.id.txt_order_cuntDown).visibility = View.VISIBLE
                findViewById<View>(R.id.include_car_control).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_lock).setImageResource(R.mipmap.icon_btn_lock_disabled)
                findViewById<ImageView>(R.id.img_lock).isClickable = false
                countDown(carOrderModel.start_time)
            }
            // In use: the countdown is stopped so it cannot cancel a running order. The controls
            // are enabled and billing polling starts.
            model.status == OrderStatus.inUse() -> {
                if (countDownSubscription != null) {
                    if (!countDownSubscription!!.isUnsubscribed) {
                        countDownSubscription!!.unsubscribe()
                    }
                }
                // The usage tip is shown only while the preference is missing. Writing "yes" right
                // after keeps it from showing again.
                if (PreferenceUtils.getString(rxContext, "isFirstUseCar") == null) {
                    startActivity(CarUsageTipActivity.launcher.newIntent())
                    PreferenceUtils.putString(rxContext, "isFirstUseCar", "yes")
                }
                findViewById<TextView>(R.id.txt_order_cuntDown).visibility = View.GONE
                findViewById<View>(R.id.include_car_control).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_lock).setImageResource(R.mipmap.icon_btn_lock_normal)
                findViewById<ImageView>(R.id.img_lock).isClickable = true
                findViewById<Button>(R.id.btn_order).text = "还车"
                getOrderBillingLoop()
            }
            // Waiting for payment: the payment section appears only after onGetUserInfoSuccess
            // returns the balances.
            model.status == OrderStatus.waitPay() || model.status == OrderStatus.waitPayExtra() -> {
                findViewById<TextView>(R.id.txt_order_cuntDown).visibility = View.GONE
                presenter.getUserInfo(getUserInfoMap())
            }
        }
        findViewById<AppCompatTextView>(R.id.id_toolbar_title).text = AppStatusText.getStatusText(model.status)

        Glide.with(this).load(model.car_img).into(findViewById<ImageView>(R.id.img_order_carImg))

        findViewById<TextView>(R.id.txt_order_orderTime).text = DateTimeUtils.getTimeInfo(model.start_time)
        findViewById<TextView>(R.id.txt_order_takeCarTime).text = DateTimeUtils.getTimeInfo(model.take_time)
        findViewById<TextView>(R.id.txt_order_backCarTime).text = DateTimeUtils.getTimeInfo(model.ret_time)
        //判断计算的原始金额是否等于应付金额
        if (model.total.toDouble() != model.consume.toDouble()) {
            findViewById<TextView>(R.id.txt_order_total).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt_order_total).text = "￥" + model.total
            findViewById<TextView>(R.id.txt_order_total).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        }
        findViewById<TextView>(R.id.txt_order_money).text = "¥ " + model.consume
        findViewById<TextView>(R.id.txt_order_status).text = AppStatusText.getStatusText(model.status)
        // Builds the price breakdown. For example, priceMinute 0.5, duration 20, priceMile 1 and
        // mileage 10 give "￥0.5*20分钟+￥1*10公里". A null duration or mileage is shown as 0.
        findViewById<TextView>(R.id.txt_order_useTimeAndMileage).text = (
                "￥" + model.priceMinute + '*' + (if (model.duration == null) "0" else model.duration) + "分钟" + "+￥"
                        + model.priceMile + '*' + (if (model.mileage == null) "0" else model.mileage) + "公里")
        findViewById<TextView>(R.id.txt_order_carNum).text = "车型：" + model.car_model + "  车牌：" + model.car_no
    }

    /**
     * Registers the payment and coupon rows. Their clicks only change payType or open the coupon
     * list; nothing is charged until the main button is pressed.
     */
    private fun initPaymentType() {
        paymentTypeView = findViewById<View>(com.fendatix.evpop.R.id.include_order_payment_type)
        findViewById<LinearLayout>(R.id.id_layout_pay_userAccount).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.id_layout_pay_weixin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.id_layout_pay_alipay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.id_layout_pay_companypay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.id_layout_pay_coupon).setOnClickListener(this)
    }

    /**
     * Stores the new order before redrawing, because updateView takes money from carOrderModel. A
     * toast appears only when the response reports success.
     */
    override fun getOrderDetail(model: CommonDataModel<CarOrderModel>) {
        carOrderModel = model.data
        updateView(model.data)
        if (model.success) {
            ToastUtils.showToast(this, model.message)
        } else {
            model.message

        }
    }

    /**
     * The countdown is stopped so that its onCompleted cannot send a second cancel after this one
     * succeeded.
     */
    override fun onCancelSuccess(model: CarOrderModel) {
        if (countDownSubscription != null) {
            if (!countDownSubscription!!.isUnsubscribed) {
                countDownSubscription!!.unsubscribe()
            }
        }
        ToastUtils.showToast(this, "订单已取消")
        finish()
    }

    /**
     * Result of the account and company payment path. A failed payment keeps the screen open and
     * shows the server message.
     */
    override fun onPaySuccess(model: CommonDataModel<PayRequestModel>) {
        if (model.success) {
            ToastUtils.showToast(this, "支付成功")
            finish()
        } else {
            ToastUtils.showToast(this, "支付失败" + model.message)
        }
    }

    /**
     * Result of the whistle, lock, unlock and return operations. The returned order may have a new
     * status, so the countdown is stopped and the screen is redrawn.
     */
    override fun onSubmitSuccess(model: CommonDataModel<CarOrderModel>) {
        carOrderModel = model.data
        if (countDownSubscription != null) {
            if (!countDownSubscription!!.isUnsubscribed) {
                countDownSubscription!!.unsubscribe()
            }
        }
        updateView(model.data)
    }

    override fun onGetUserInfoSuccess(model: CommonListDataModel<UserModel, UserCompanyModel>) {
        if (model.success) {
            findViewById<TextView>(R.id.id_txt_account).text = "个人账户可用余额：￥" + model.data.remain
            // The company row appears only when the list is non-empty, and only the first entry's
            // balance is shown.
            if (!model.list.isEmpty()) {
                findViewById<TextView>(R.id.txt_company_money).text = "企业账户可用余额：￥" + model.list[0].person_money
                findViewById<LinearLayout>(R.id.id_layout_pay_companypay).visibility = View.VISIBLE
                findViewById<View>(R.id.company_line).visibility = View.VISIBLE
            }
            // Switches the screen to payment mode: the payment choices are shown, the car controls
            // are hidden and the button becomes pay.
            findViewById<View>(R.id.include_order_payment_type).visibility = View.VISIBLE
            findViewById<View>(R.id.include_car_control).visibility = View.GONE
            findViewById<Button>(R.id.btn_order).text = "立即支付"
            // coupon is a numeric string. It is parsed for the zero check and otherwise shown with
            // a count suffix.
            if (model.data.coupon.toInt() == 0)
                findViewById<TextView>(R.id.id_txt_coupon).text = "暂无优惠券"
            else
                findViewById<TextView>(R.id.id_txt_coupon).text = model.data.coupon + "张"
            // Stored last. The coupon row and payMoney read it afterward.
            userModel = model.data
        } else
            ToastUtils.showToast(this, model.message)
    }

    //倒计时结束后自动取消订单
    private fun countDown(date: String) {

        // Parses start_time as "yyyy-MM-dd HH:mm:ss", turns it into relative time text, and takes
        // the number from that text as the minutes elapsed since the order started.
        val target_time = ToastUtils.extractNumber(DateUtils.getRelativeTimeSpanString(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).time).toString())

        // Minutes left out of 15. For example, 3 elapsed minutes give 15 - 1 - 3 = 11. At 15 or
        // more elapsed minutes the value is negative and no countdown or cancel is set up.
        val cuntNum = 15 - 1 - target_time.toInt()
        if (cuntNum < 0) {
            return
        }
        // Emits right away and then every 60 s, and take(cuntNum + 1) limits the run. With cuntNum
        // 11 it shows 11, 10, ... 0 over 11 minutes and then completes. With cuntNum 0 it shows 0
        // and completes at once.
        countDownSubscription = Observable.interval(0, 60, TimeUnit.SECONDS).take(cuntNum + 1).map { aLong -> cuntNum - aLong }.observeOn(AndroidSchedulers.mainThread()).subscribe(object : Subscriber<Long>() {
            // Reaching the end of the countdown sends the cancel request. Stopping the
            // subscription earlier prevents it.
            override fun onCompleted() {
                if (presenter != null) {
                    presenter.cancelOrder(cancelOrder())
                }
            }

            override fun onError(e: Throwable) {

            }

            override fun onNext(aLong: Long?) {
                findViewById<TextView>(R.id.txt_order_cuntDown).text = "$aLong 分钟后取消"
                Log.e(TAG, MessageFormat.format("{0}分钟后取消", aLong))
            }
        })
    }

    /**
     * Confirmation dialog for the main button. The action is chosen from the status at the moment
     * of confirmation: reserved cancels the order, and any other status returns the car.
     */
    private fun showBaseDialog(msg: String) {
        val inflate = LayoutInflater.from(this).inflate(R.layout.dialog_base, null)
        (inflate.findViewById<TextView>(R.id.txt_dialog_base_msg)).text = msg
        val dialog = MaterialDialog.Builder(this).customView(inflate, false).build()
        // The dialog window is drawn at 90% opacity.
        dialog.window.attributes.alpha = 0.9f
        dialog.show()
        inflate.findViewById<TextView>(R.id.txt_dialog_base_enter).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                        if (carOrderModel.status == OrderStatus.reserved()) {
                            presenter.cancelOrder(cancelOrder())
                        } else {
                            presenter.submitOperation(submitOperation(OrderControlType.returnCar()))
                        }
                    }
                })
        inflate.findViewById<TextView>(R.id.txt_dialog_base_cancel).setOnClickListener { dialog.dismiss() }
    }

    /**
     * Bottom popup that confirms an unlock (true) or a lock (false). onClick passes true. The
     * activity background is dimmed to 0.5 while the popup is shown and restored to 1.0 in the
     * dismiss listener.
     */
    private fun unlock(isunlock: Boolean) {
        val inflate = LayoutInflater.from(rxContext).inflate(R.layout.pop_for_order_layout, null)
        val popTitle = inflate.findViewById<TextView>(R.id.txt_msg)
        val mPopButton = inflate.findViewById<TextView>(R.id.txt_btn_msg)
        if (isunlock) {
            popTitle.text = getText(R.string.car_unlock_dialogMsg)
            mPopButton.text = getText(R.string.car_unlock_btnMsg)
        } else {
            popTitle.text = getText(R.string.car_revertCar)
            mPopButton.text = getText(R.string.car_confirmBack)
        }

        val pop = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        pop.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        pop.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                WindowHelper.setBackgroundAlpha(this@OrderActivitykt, 1.0f)
            }
        })
        pop.animationStyle = R.style.charging_pile_pop_anim_style
        pop.isOutsideTouchable = true
        pop.isFocusable = true




        // The confirm button sends the chosen operation and closes the popup. The result comes
        // back through onSubmitSuccess.
        inflate?.findViewById<TextView>(R.id.txt_btn_msg)?.setOnClickListener {
            if (isunlock) {
                presenter.submitOperation(submitOperation(OrderControlType.unlock()))
                pop.dismiss()
            } else {
                presenter.submitOperation(submitOperation(OrderControlType.lock()))
                pop.dismiss()
            }
        }

        inflate?.findViewById<TextView>(R.id.id_txt_cancel)?.setOnClickListener { pop.dismiss() }

        val rootView = LayoutInflater.from(this).inflate(R.layout.activity_user_info_layout, null)
        pop.showAtLocation(rootView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        WindowHelper.setBackgroundAlpha(this, 0.5f)
    }

    /**
     * Each request builder puts its fields in a map, serializes it to JSON with Gson, and returns
     * the map that URLHelper builds from that string for the presenter.
     */
    private fun getOrderBilling(id: Long): HashMap<String, Any> {
        val param = HashMap<String, Any>()
        param.put("orderId", id)
        return URLHelper.getOrderBilling(Gson().toJson(param))
    }

    /**
     * The request body is an empty JSON object, "{}".
     */
    private fun getUserInfoMap(): HashMap<String, Any> {
        val param = HashMap<String, Any>()
        return URLHelper.getUserInfo(Gson().toJson(param))
    }

    /**
     * Sends the keys order, type and coupon. The coupon key is left out when no coupon is chosen,
     * so the request is built from orderId and the selected payType alone.
     */
    private fun payOrder(type: Int, coupon: Int?): HashMap<String, Any> {
        val param = HashMap<String, Any>()
        param.put("order", orderId)
        param.put("type", type)
        if (coupon != null)
            param.put("coupon", coupon)
        val json = Gson().toJson(param)
        Log.e("----->", json.toString())
        return URLHelper.payOrder(json)
    }

    private fun cancelOrder(): HashMap<String, Any> {
        val param = HashMap<String, Any>()
        param.put("orderId", orderId)
        return URLHelper.cancelOrder(Gson().toJson(param))
    }

    /**
     * controlType is one of the OrderControlType values chosen in onClick, showBaseDialog or
     * unlock.
     */
    private fun submitOperation(controlType: String): HashMap<String, Any> {
        val param = HashMap<String, Any>()
        param.put("orderId", orderId)
        param.put("controlType", controlType)
        return URLHelper.submitOperation(Gson().toJson(param))
    }


    /**
     * Handles results from the coupon list (request 1) and from PayActivity (requests 11 and 12).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 2 with extras carries the chosen coupon. Result code 2 or 0 without extras
        // clears the coupon and resets the amount.
        if (requestCode == 1 && resultCode == 2 && data?.extras != null) {
            val couponModel = data.getSerializableExtra("coupon") as CouponModel
            mcouponId = if (couponModel.id == null) null else couponModel.id.toInt()
            // amount must be present on a returned coupon. limit is passed on as the coupon type
            // that payMoney switches on.
            val couponMoney = couponModel.amount!!.toDouble()
            payMoney(couponMoney, couponModel.limit)
        } else if (requestCode == 1 && resultCode == 2 && data?.extras == null) {
            payMoney(0.0, null)
            mcouponId = null
        } else if (requestCode == 1 && resultCode == 0 && data?.extras == null) {
            payMoney(0.0, null)
            mcouponId = null
        }
        // A successful external payment goes to the evaluation screen and closes this one. A
        // cancelled one opens the failure screen and leaves this activity underneath.
        if (requestCode == 12 || requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e(TAG, "pay success")
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show()
                startActivity(EvaluateActivity.createIntent(orderId))
                finish()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                startActivity(FailureActivity.newIntent())
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * Stops both timers so that no cancel or billing request fires after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (countDownSubscription != null) {
            if (!countDownSubscription!!.isUnsubscribed) {
                countDownSubscription!!.unsubscribe()
            }
        }
        if (billingSubscription != null) {
            if (!billingSubscription!!.isUnsubscribed) {
                billingSubscription!!.unsubscribe()
            }
        }
    }

    companion object {

        @JvmStatic()
        public fun newIntent(carOrderModel: CarOrderModel): Intent {
            val intent = Intent(App.getCoreApplication(), OrderActivitykt::class.java)
            intent.putExtra("model", carOrderModel)
            return intent
        }
    }

    /**
     * Recomputes money and the price texts for a coupon of couponMoney. couponType is the coupon
     * limit, "0" or "1"; any other non-null value leaves money unchanged.
     */
    private fun payMoney(couponMoney: Double, couponType: String?) {
        // The local insurance holds consume, the amount after discounts, and is the base that the
        // coupon is subtracted from.
        val insurance = carOrderModel.consume//优惠后原始金额
        if (carOrderModel.total.toDouble() != carOrderModel.consume.toDouble()) {
            findViewById<TextView>(R.id.txt_order_total).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt_order_total).text = "￥" + carOrderModel.total
            findViewById<TextView>(R.id.txt_order_total).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        }
        // A null limit means no coupon. The display and money are reset to consume, and the coupon
        // row shows the count again.
        if (couponType == null) {
            if (carOrderModel.total.toDouble() != carOrderModel.consume.toDouble()) {

                money = carOrderModel.consume.toDouble()
                findViewById<TextView>(R.id.txt_order_money).text = "￥ " + carOrderModel.consume

                findViewById<TextView>(R.id.txt_order_total).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txt_order_total).text = "￥" + carOrderModel.total
                findViewById<TextView>(R.id.txt_order_total).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                findViewById<TextView>(R.id.id_txt_coupon).setText("" + userModel?.coupon + '张')
            } else {
                findViewById<TextView>(R.id.txt_order_total).visibility = View.GONE
                money = carOrderModel.total.toDouble()
                findViewById<TextView>(R.id.txt_order_money).setText("￥ " + carOrderModel.consume)
                findViewById<TextView>(R.id.id_txt_coupon).setText("" + userModel?.coupon + '张')
            }
            return
        }
        // "0" floors the result at zero. For example, consume 30 with a 10 coupon gives 20.0, and
        // consume 20 with a 25 coupon gives 0.0.
        when (couponType) {
            "0" -> {
                findViewById<TextView>(R.id.txt_order_total).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txt_order_total).paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                findViewById<TextView>(R.id.txt_order_total).text = "￥" + carOrderModel.total
                money = if (insurance.toDouble() - couponMoney > 0)
                    insurance.toDouble() - couponMoney
                else
                    0.0
                findViewById<TextView>(R.id.txt_order_money).text = "￥ " + money.toFloat()
                findViewById<TextView>(R.id.id_txt_coupon).text = "￥ " + couponMoney
            }
            "1" -> {
                findViewById<TextView>(R.id.txt_order_total).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txt_order_total).paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                findViewById<TextView>(R.id.txt_order_total).text = "￥" + carOrderModel.total
                money = if (insurance.toDouble() - couponMoney > carOrderModel.insurance.toDouble())
                    insurance.toDouble() - couponMoney
                else
                    carOrderModel.insurance.toDouble()
                findViewById<TextView>(R.id.txt_order_money).text = "￥ " + money.toFloat()
                findViewById<TextView>(R.id.id_txt_coupon).text = "￥ " + couponMoney
            }
        }
    }

    //每50秒刷新一次计费信息
    fun getOrderBillingLoop() {
        // Any earlier poll is stopped first, so repeated updateView calls while in use leave only
        // one poll running.
        if (billingSubscription != null) {
            if (!billingSubscription!!.isUnsubscribed) {
                billingSubscription!!.unsubscribe()
            }
        }
        // The first request is sent after 50 s, not immediately, and one follows every 50 s until
        // the subscription is stopped.
        billingSubscription = Observable.interval(50, TimeUnit.SECONDS).subscribe { aLong ->
            if (presenter != null) {
                presenter.getOrderBilling(getOrderBilling(orderId))
            }
        }
    }

    /**
     * The navigation popup view is inflated once and reused. The PopupWindow itself is rebuilt on
     * each call.
     */
    private var mPopView: View? = null
    private var pop: PopupWindow? = null
    /**
     * Offers AMap, Baidu Maps and Tencent Maps navigation from the start point to the end point,
     * labelled with name. Any previous popup is dismissed first, and every choice closes the
     * popup.
     */
    private fun showOperPop(name: String, slat: Double, slon: Double, endlat: Double, endlon: Double) {
        if (mPopView == null) {
            mPopView = LayoutInflater.from(this@OrderActivitykt).inflate(R.layout.pop_for_map_choice_layout, null)
        }
        if (pop != null) {
            pop?.dismiss()
            pop = null
        }
        pop = PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        pop?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        pop?.animationStyle = R.style.charging_pile_pop_anim_style
        pop?.isOutsideTouchable = true
        pop?.isFocusable = true
        mPopView?.findViewById<TextView>(R.id.id_txt_amap)?.setOnClickListener {
            MapUtil.goToAmapActivity(rxContext, slat, slon, name, endlat, endlon, 0)
            pop?.dismiss()
        }
        mPopView?.findViewById<TextView>(R.id.id_txt_bdmap)?.setOnClickListener {
            MapUtil.goToBDmapActivity(rxContext, slat, slon, name, endlat, endlon, 0)
            pop?.dismiss()
        }


        mPopView?.findViewById<TextView>(R.id.id_txt_txmap)?.setOnClickListener {
            MapUtil.goToTXmapActivity(rxContext, slat, slon, name, endlat, endlon, 0)
            pop?.dismiss()
        }

        mPopView?.findViewById<TextView>(R.id.id_txt_cancel)?.setOnClickListener {
            pop?.dismiss()
        }
        val rootView = LayoutInflater.from(this).inflate(R.layout.activity_return_car_area_layout, null)
        pop?.showAtLocation(rootView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }
}
