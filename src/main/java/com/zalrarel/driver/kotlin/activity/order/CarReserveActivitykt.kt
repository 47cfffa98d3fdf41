/*
 * Shows the cars parked at one outlet, lets the user swipe through them, and places a pick-up
 * order for the car on screen. The intent's point array fills the outlet labels and picks the
 * outlet whose cars are fetched. Each car shown through showCarDetail becomes the order target and
 * starts a walking-route search from the user to its outlet. The confirm button first checks the
 * login token, then fetches user info. It then checks the account step by step (certification,
 * deposit, refund state) and only then submits the order. Presenter results come back through the
 * OrderReserveView callbacks.
 */
package com.zalrarel.driver.kotlin.activity.order

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CarModel
import com.fendatix.base.model.CarOrderModel
import com.fendatix.base.model.CerCountModel
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.model.CommonListDataModel
import com.fendatix.base.model.CommonListPageDataModel
import com.fendatix.base.model.UserCompanyModel
import com.fendatix.base.model.UserModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.base.support.utils.T
import com.fendatix.base.widget.snappingrecyclerview.SnappingRecyclerView
import com.fendatix.maplib.utils.AMapUtil
import com.fendatix.maplib.utils.MapUtil
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.activity.userinfo.UploadLicenceActivity
import com.zalrarel.driver.adapter.CarListAdapter
import com.zalrarel.driver.app.App
import com.zalrarel.driver.kotlin.activity.DepositActivitykt
import com.zalrarel.driver.kotlin.activity.login.LoginActivitykt
import com.zalrarel.driver.kotlin.activity.user.AuthenActivity
import com.zalrarel.driver.presenter.kotlin.order.OrderReservePresenter
import com.zalrarel.driver.utils.ToastUtils
import com.zalrarel.driver.view.kotlin.order.OrderReserveView

import java.util.HashMap

//  选车-立即取车  car reserve
class CarReserveActivitykt : DkBaseActivity<OrderReserveView, OrderReservePresenter>(), View.OnClickListener, RouteSearch.OnRouteSearchListener, OrderReserveView {

    /**
     * Callers build the launch intent here instead of filling extras themselves, so the
     * "pointInfo" key read in initView stays in one place.
     */
    companion object {
        @JvmStatic
        fun newIntent(pointInfo: Array<String>): Intent {
            val intent = Intent(App.getCoreApplication(), CarReserveActivitykt::class.java)
            intent.putExtra("pointInfo", pointInfo)
            return intent
        }
    }

    /**
     * Stays null until a non-empty car list arrives, so the swipe listener ignores selections made
     * before then.
     */
    private var carList: List<CarModel>? = null
    private var carListAdapter: CarListAdapter? = null
    private var routeSearch: RouteSearch? = null
    private lateinit var pointId: String
    /**
     * Certification quota from getUserCerCount, kept for the un-authenticated dialog; while it is
     * still null that dialog shows a failure toast instead of opening the auth flow.
     */
    private var countModel: CerCountModel? = null
    /**
     * Id of the car currently shown, read by orderSubmitMap when the order is sent; it is -1 until
     * showCarDetail has run once.
     */
    private var selectedCarId: Long = -1
    /**
     * The car on screen; its outlet name and coordinates feed the navigation popup.
     */
    private var carModel = CarModel()

    override fun createPresenter(): OrderReservePresenter {
        return newPresenter()
    }

    /**
     * Each branch compares the clicked id with the id of a view looked up by its resource id,
     * which is how the four registered buttons are told apart.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            findViewById<View>(R.id.btn_car_reserve_net_point_img).id -> {
                startActivity(NetPointPicActivitykt.newIntent(pointId))
            }
            findViewById<View>(R.id.btn_car_reserve_gps).id -> {
                // The navigation popup opens only once a car with an outlet name has been shown;
                // otherwise the tap does nothing.
                if (!TextUtils.isEmpty(carModel.outletName)) {
                    val outletName = carModel.outletName
                    showGpsPop(outletName, URLHelper.lat, URLHelper.lng, carModel.outletLat.toDouble(), carModel.outletLon.toDouble())
                }
            }
            findViewById<View>(R.id.btn_base_bottom).id -> {
                submitOrder()
            }
            findViewById<View>(R.id.id_toolbar_left).id -> {
                finish()
            }
        }
    }

    protected fun newPresenter(): OrderReservePresenter {
        return OrderReservePresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_car_reserve_activitykt
    }

    /**
     * Builds the views and fires the presenter requests before the route search object exists, so
     * walking routes work only if initRouteSearch has run before the first car list result comes
     * back.
     */
    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
        initRouteSearch()
    }

    private fun initView() {
        // Expected layout when it has seven entries: index 2 outlet name, 3 address, 6 remark.
        // Index 4 is read whatever the length, so the array needs at least five entries.
        val pointInfo = intent.getStringArrayExtra("pointInfo")
        // Index 4 is used twice: as the id passed to NetPointPicActivitykt, and, parsed with
        // toLong below, as the outlet filter for the car list. A non-numeric value throws
        // NumberFormatException there.
        pointId = pointInfo[4]
        Log.e("---------", pointId)
        findViewById<View>(R.id.include_car_info).findViewById<TextView>(R.id.txt_info).text = "车辆信息"
        findViewById<View>(R.id.include_location_info).findViewById<TextView>(R.id.txt_info).text = "位置信息"
        findViewById<View>(R.id.include_use_info).findViewById<TextView>(R.id.txt_info).text = "计费信息"
        findViewById<View>(R.id.include_btn_bottom).findViewById<TextView>(com.fendatix.evpop.R.id.btn_base_bottom).text = "立即取车"
        findViewById<Button>(R.id.btn_base_bottom).text = "确认用车"
        findViewById<Button>(R.id.btn_base_bottom).setOnClickListener(this)
        findViewById<Button>(R.id.btn_car_reserve_net_point_img).setOnClickListener(this)
        findViewById<Button>(R.id.btn_car_reserve_gps).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener(this)

        // Any length other than seven shows dash placeholders for all three outlet labels.
        if (pointInfo.size != 7) {
            findViewById<TextView>(R.id.txt_car_reserve_net_point).text = "网点：--"
            findViewById<TextView>(R.id.txt_car_reserve_adr).text = "地址：--"
            findViewById<TextView>(R.id.txt_car_reserve_tip).text = "备注：--"
        } else {
            findViewById<TextView>(R.id.txt_car_reserve_net_point).text = "网点：" + ToastUtils.formatText(this, pointInfo[2])
            findViewById<TextView>(R.id.txt_car_reserve_adr).text = "地址：" + ToastUtils.formatText(this, pointInfo[3])
            findViewById<TextView>(R.id.txt_car_reserve_tip).text = "备注：" + ToastUtils.formatText(this, pointInfo[6])
        }
        // Three requests go out at once and their results arrive in separate callbacks: the
        // certification count in ongGetUserCerCount, the car list in onGetCarListSuccess, and the
        // OCR count, which has no handler in this class.
        presenter.getUserCerCount()
        presenter.getCarList(getCarListMap(pointInfo[4].toLong()))
        presenter.getOcrCount(countMap)
        findViewById<SnappingRecyclerView>(R.id.snapping_recycler_view).enableViewScaling(true)
        // Swiping the carousel makes the snapped item the selected car; showCarDetail then updates
        // the labels, selectedCarId and the walking route.
        findViewById<SnappingRecyclerView>(R.id.snapping_recycler_view).setOnViewSelectedListener(object : SnappingRecyclerView.OnViewSelectedListener {
            override fun onSelected(view: View?, position: Int) {
                if (null != carList && carList!!.size >= position && position != -1)
                    showCarDetail(if (null != carList) carList!![position] else null)
            }
        })
    }

    /**
     * The activity itself is the route listener, so every route callback below runs here.
     */
    private fun initRouteSearch() {
        routeSearch = RouteSearch(this)
        routeSearch?.setRouteSearchListener(this)
    }

    /**
     * The start point is the user position held in URLHelper. The result arrives later in
     * onWalkRouteSearched, not as a return value.
     */
    private fun searchWalkPath(endLatLng: LatLonPoint) {
        val fromAndTo = RouteSearch.FromAndTo(LatLonPoint(URLHelper.lat, URLHelper.lng), endLatLng)
        val query = RouteSearch.WalkRouteQuery(fromAndTo)
        routeSearch?.calculateWalkRouteAsyn(query)
    }

    /**
     * A null car only shows a retry toast and leaves the previous selection and selectedCarId
     * unchanged.
     */
    private fun showCarDetail(detail: CarModel?) {
        if (null == detail) {
            ToastUtils.showToast(this, "数据获取失败，请重试")
            return
        }
        // Set before the labels, so a submit made after this point orders this car.
        selectedCarId = detail.id
        carModel = detail
        findViewById<TextView>(R.id.txt_car_reserve_model).text = "车型：" + ToastUtils.formatText(this, detail.modelName)
        findViewById<TextView>(R.id.txt_car_reserve_color).text = ToastUtils.formatText(this, detail.color)
        findViewById<TextView>(R.id.txt_car_reserve_number).text = "车牌：" + ToastUtils.formatText(this, detail.carNo)
        findViewById<TextView>(R.id.txt_car_reserve_power).text = ToastUtils.formatText(this, detail.battery) + "%"
        findViewById<TextView>(R.id.txt_car_reserve_mileage).text = ToastUtils.formatText(this, detail.endurance) + "KM"
        findViewById<TextView>(R.id.txt_car_reserve_type).text = "方式：￥" + ToastUtils.formatText(this, detail.priceMinute) + "*分钟+￥" + ToastUtils.formatText(this, detail.priceMile) + "*公里"
        findViewById<TextView>(R.id.txt_car_reserve_sel).text = "优惠：整日租：" + ToastUtils.formatText(this, detail.priceDay) + "元 夜间价格：" + ToastUtils.formatText(this, detail.priceNight) + "元"
        findViewById<TextView>(R.id.txt_car_reserve_safe).text = "保险：无忧畅行保险费￥" + ToastUtils.formatText(this, detail.priceInsurance) + "/单"

        // Every selection starts a new walking search, so the distance label always follows the
        // most recently shown car.
        searchWalkPath(LatLonPoint(detail.outletLat.toDouble(), detail.outletLon.toDouble()))
    }

    /**
     * Reached after the confirm button fetches user info. It decides between submitting the order
     * and showing a deposit dialog, a toast or the certification dialog.
     */
    override fun getUserInfoSuccess(model: CommonListDataModel<UserModel, UserCompanyModel>) {
        if (null != model.data && model.success) {
            val mUserModel = model.data
            //头像
            App.setHeaderUrl(mUserModel.header_img)
            // certify "1" means certified and may go on to ordering, "3" means under review, and
            // any other value falls through to the certification dialog.
            if (!TextUtils.isEmpty(mUserModel.certify) && mUserModel.certify == "1") {
                //交押金的地方
                if (mUserModel.type != "1") {
                    // An empty margin counts as 0.0. For example, margin "200" with margin_system
                    // "500" gives 300.0, which is passed to the deposit dialog.
                    val currentMargin = if (!TextUtils.isEmpty(mUserModel.margin)) java.lang.Double.parseDouble(mUserModel.margin) else 0.0
                    val certMargin = if (!TextUtils.isEmpty(mUserModel.margin_system)) java.lang.Double.parseDouble(mUserModel.margin_system) else 0.0
                    // An equal or higher margin passes; a shortfall stops the order here and
                    // offers the top-up.
                    if (currentMargin < certMargin) {
                        showDepositChargingDialog(mUserModel.mobile, certMargin - currentMargin)
                        return
                    }
                }
                // A user with a deposit refund in progress cannot order even when certified and
                // fully paid up.
                if (mUserModel.refunding) {
                    ToastUtils.showToast(this, "正在申请退保证金，无法下单")
                } else {
                    presenter.orderSubmit(orderSubmitMap)
                }
            } else if (mUserModel.certify == "3") {
                ToastUtils.showToast(this, "证件信息正在审核中，暂无法下单！")
            } else {
                showUnAuthDialog(mUserModel)
            }
        } else {
            ToastUtils.showToast(this, model.message)
        }
    }

    /**
     * Only stores the quota; the auth button in showUnAuthDialog reads it later.
     */
    override fun ongGetUserCerCount(model: CommonDataModel<CerCountModel>) {
        Log.e("--------->", model.toString())
        countModel = model.data
    }

    /**
     * Only walking routes are requested, so the driving, bus and ride callbacks stay empty.
     */
    override fun onDriveRouteSearched(driveRouteResult: DriveRouteResult?, rCode: Int) {

    }

    override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {

    }

    override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {

    }

    /**
     * Only the first returned path is used. Its distance and duration are cast to Int and
     * formatted by AMapUtil for the distance label.
     */
    override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {
        // A failed search, a null result and an empty path list all show the same "cannot find
        // route" toast.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (walkRouteResult != null && walkRouteResult.paths != null) {
                if (walkRouteResult.paths.size > 0) {
                    val walkPath = walkRouteResult.paths[0]
                    val dis = walkPath.distance
                    var des = AMapUtil.getFriendlyTime(walkPath.duration.toInt())
                    val disPlay = AMapUtil.getFriendlyLength(dis.toInt())
                    findViewById<TextView>(R.id.txt_car_reserve_range).text = "距离：距您" + disPlay + "  步行" + des
                } else {
                    T.showShort(this, getStringResource(R.string.cannot_find_route))
                }
            } else {
                T.showShort(this, getStringResource(R.string.cannot_find_route))
            }
        } else {
            T.showShort(this, getStringResource(R.string.cannot_find_route))
        }
    }

    /**
     * On success the order screen opens and this screen finishes, so Back does not return to car
     * selection.
     */
    override fun orderSubmitSuccess(model: CommonDataModel<CarOrderModel>) {
        if (model.success && model.data != null) {
            startActivity(OrderActivitykt.newIntent(model.data))
            finish()
        } else {
            ToastUtils.showToast(this, model.message)
        }
    }

    /**
     * Loading is resolved either way: the progress bar is hidden by showEmpty or by showCars.
     */
    override fun onGetCarListSuccess(model: CommonListPageDataModel<Any, CarModel>) {
        // An empty list shows a blank CarModel, so selectedCarId becomes that model's id rather
        // than a listed car.
        if (model.list == null || model.list.size == 0) {
            showEmpty()
            showCarDetail(CarModel())
        } else {
            // The first car is selected before the adapter is attached, so the labels and the
            // order target are filled even before any swipe.
            carList = model.list
            showCarDetail(if (null != carList) carList!![0] else null)
            showCars()
            findViewById<SnappingRecyclerView>(R.id.snapping_recycler_view).setInitialized(true)
            carListAdapter = CarListAdapter(rxContext, carList, R.layout.recycler_item_for_outlets_info_layout)
            findViewById<SnappingRecyclerView>(R.id.snapping_recycler_view).adapter = carListAdapter
        }
    }

    /**
     * Requests page 0 with a size of 200, so at most 200 cars of the outlet are fetched in one
     * request. The JSON is wrapped by URLHelper into the request map.
     */
    private fun getCarListMap(outletId: Long): HashMap<String, Any> {
        val params = hashMapOf<String, Any>(
                "pageNo" to 0,
                "pageSize" to 200,
                "outlets" to outletId
        )
        return URLHelper.getCarList(Gson().toJson(params))
    }

    /**
     * A getter, so each access builds a fresh request map.
     */
    private val countMap: HashMap<String, Any>
        get() {
            val params = HashMap<String, Any>()
            params["bCounter"] = false
            return URLHelper.getorcCount(Gson().toJson(params))
        }

    /**
     * Sends an empty JSON object, so the request carries no filters.
     */
    private val userInfoMap: HashMap<String, Any>
        get() {
            val params = HashMap<String, Any>()
            return URLHelper.getUserInfo(Gson().toJson(params))
        }

    /**
     * Built at the moment the order is submitted, so it carries whatever car was selected last.
     */
    private val orderSubmitMap: HashMap<String, Any>
        get() {
            val params = HashMap<String, Any>()
            // Holds -1 if no car was ever shown.
            params["carId"] = selectedCarId
            return URLHelper.orderSubmit(Gson().toJson(params))
        }

    /**
     * Ends the loading state by swapping the progress bar for the car carousel.
     */
    private fun showCars() {
        findViewById<ProgressBar>(R.id.outlets_progress_bar).visibility = View.GONE
        findViewById<SnappingRecyclerView>(R.id.snapping_recycler_view).visibility = View.VISIBLE
    }

    /**
     * Clears the adapter as well as hiding the carousel, so no stale cars stay attached.
     */
    private fun showEmpty() {
        findViewById<ProgressBar>(R.id.outlets_progress_bar).visibility = View.GONE
        findViewById<SnappingRecyclerView>(R.id.snapping_recycler_view).adapter = null
        findViewById<SnappingRecyclerView>(R.id.snapping_recycler_view).visibility = View.GONE
    }

    /**
     * With no token the user is sent to login and no order request is made; otherwise the
     * user-info request continues in getUserInfoSuccess.
     */
    private fun submitOrder() {
        if (TextUtils.isEmpty(App.getToken())) {
            goLogin()
        } else {
            presenter.getUserInfo(userInfoMap, true)
        }
    }

    // 未认证弹窗
    private fun showUnAuthDialog(userModel: UserModel?) {
        // "Know" only closes the dialog; "auth now" routes by the user's certify value.
        val v = LayoutInflater.from(this).inflate(R.layout.dialog_none_auth_layout, null)
        val mNoneAuthDialog = MaterialDialog.Builder(this)
                .customView(v, false).build()
        mNoneAuthDialog.show()
        v.findViewById<AppCompatTextView>(R.id.id_know).setOnClickListener(View.OnClickListener { mNoneAuthDialog.dismiss() })
        v.findViewById<AppCompatTextView>(R.id.id_auth_now).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // certify 0 (or empty, as for a user never certified) starts the auth flow, and
                // certify 2 or 4 opens the licence upload with the current user. Any other value
                // only dismisses the dialog. toInt throws if certify is not numeric.
                val certify = userModel?.certify?.ifEmpty { "0" }?.toInt()
                if (null != certify && certify == 0) {
                    // When the quota has not arrived, the toast shows and the method returns
                    // before the dismiss below, so the dialog stays open.
                    if (null == countModel) {
                        ToastUtils.showToast(this@CarReserveActivitykt, "获取信息失败，请退出应用重试")
                        return
                    }
                    // With attempts left the auth screen opens for a result under request code 20;
                    // with none left the licence upload opens without a user.
                    if (countModel?.remainCertifyCount?.toInt()!! > 0) {
                        startActivityForResult(AuthenActivity.newIntent(countModel!!), 20)
                    } else {
                        startActivity(UploadLicenceActivity.newIntent())
                    }
                } else if (null != certify && certify == 2 || null != certify && certify == 4) {
                    startActivity(UploadLicenceActivity.newIntent(userModel!!))
                }
                mNoneAuthDialog.dismiss()
            }
        })
    }

    /**
     * The missing amount goes into the tip text and, together with the account mobile, into the
     * deposit screen if the user accepts.
     */
    private fun showDepositChargingDialog(account: String, margin: Double) {
        val v = LayoutInflater.from(this).inflate(R.layout.dialog_deposit_charging_layout, null)
        (v.findViewById(R.id.id_txt_deposit_tip) as AppCompatTextView).text = "您的信征认证通过啦！只需要缴纳\n¥" + margin + "保证金就可以使用我们的服务啦！"
        val mDepositChargingDialog = MaterialDialog.Builder(this)
                .customView(v, false).build()
        mDepositChargingDialog.show()
        v.findViewById<AppCompatTextView>(R.id.id_thinking_more).setOnClickListener(View.OnClickListener { mDepositChargingDialog.dismiss() })
        v.findViewById<AppCompatTextView>(R.id.id_deposit_charging).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(DepositActivitykt.newIntent(margin, account))
                mDepositChargingDialog.dismiss()
            }
        })
    }

    /**
     * Offers three map apps; each option opens navigation from the start to the outlet coordinates
     * through MapUtil and then closes the popup.
     */
    private fun showGpsPop(name: String, slat: Double, slon: Double, endlat: Double, endlon: Double) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.pop_for_map_choice_layout, null)
        val mPopupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        mPopupWindow.animationStyle = R.style.charging_pile_pop_anim_style
        // Outside touches and focus let a tap outside or Back dismiss the popup.
        mPopupWindow.isOutsideTouchable = true
        mPopupWindow.isFocusable = true
        contentView.findViewById<TextView>(R.id.id_txt_amap).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MapUtil.goToAmapActivity(rxContext, slat, slon, name, endlat, endlon, 0)
                mPopupWindow.dismiss()
            }
        })
        contentView.findViewById<TextView>(R.id.id_txt_bdmap).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MapUtil.goToBDmapActivity(rxContext, slat, slon, name, endlat, endlon, 0)
                mPopupWindow.dismiss()
            }
        })
        contentView.findViewById<TextView>(R.id.id_txt_txmap).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MapUtil.goToTXmapActivity(rxContext, slat, slon, name, endlat, endlon, 0)
                mPopupWindow.dismiss()
            }
        })
        contentView.findViewById<TextView>(R.id.id_txt_cancel).setOnClickListener(View.OnClickListener { mPopupWindow.dismiss() })
        // A freshly inflated layout serves only as the anchor for showAtLocation; the popup sits
        // at the bottom, centred horizontally.
        val rootView = LayoutInflater.from(this).inflate(R.layout.activity_return_car_area_layout, null)
        mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }

    /**
     * Clears the stored avatar and token before opening login, so the next submit needs a new
     * token.
     */
    private fun goLogin() {
        App.setHeaderUrl(null)
        App.clearToken()
        startActivityForResult(LoginActivitykt.LoginIntents.newIntent(), 1)
    }
}
