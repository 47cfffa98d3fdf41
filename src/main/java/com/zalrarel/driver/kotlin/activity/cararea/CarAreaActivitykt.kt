/*
 * Shows the return-car areas for one order on an AMap map and lets the driver pick a service point
 * there. init sets up the map, the reverse geocoder and the walking route search, then asks the
 * presenter for areas using the orderId extra. onGetReturnCarAreaSuccess places the car marker, a
 * marker for each area with at least three points, and the area polygons, keeping the marker
 * options in markerList and the areas in carAreaList. A marker tap, or a search result that is a
 * point, clears the map, redraws it from those lists and opens a confirm popup whose walking route
 * query fills rangeText. When a camera move ends, the map centre is reverse-geocoded into the
 * address text.
 */
package com.zalrarel.driver.kotlin.activity.cararea

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.animation.Animation
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CommonListDataModel
import com.fendatix.base.model.LatLngModel
import com.fendatix.base.model.NetPointModel
import com.fendatix.base.model.ReturnCarAreaModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.base.support.utils.DensityUtils
import com.fendatix.base.support.utils.T
import com.fendatix.common.base.BasePresenter
import com.fendatix.common.support.WindowHelper
import com.fendatix.maplib.utils.AMapUtil
import com.fendatix.maplib.utils.MapUtil
import com.fendatix.maplib.utils.MarkerAnimationUtils
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.presenter.ReturnCarAreaPresenter
import com.zalrarel.driver.utils.ToastUtils
import com.zalrarel.driver.view.ReturnCarAreaView
import com.zalrarel.driver.kotlin.activity.home.AddressSearchActivitykt2
import com.zalrarel.driver.kotlin.activity.order.NetPointPicActivitykt

/**
 * 还车区域页面
 */
class CarAreaActivitykt : DkBaseActivity<ReturnCarAreaView, ReturnCarAreaPresenter>(), View.OnClickListener, AMap.OnMarkerClickListener, GeocodeSearch.OnGeocodeSearchListener, RouteSearch.OnRouteSearchListener, ReturnCarAreaView {

    /**
     * Set once in initMap. Every map call uses a safe call, so these calls do nothing while this
     * is null.
     */
    private var amap: AMap? = null
    /**
     * Options for the car marker, created in initMap and given a position and icon in
     * addLocationMarker. They are added again after each clear() when slat or slon is nonzero.
     */
    private var markerOptions: MarkerOptions? = null
    /**
     * A scale animation shared by all area markers, built on first use in initMarkerAnimation.
     */
    private var mMarkerAnimation: Animation? = null
    private var selMarker: Marker? = null
    /**
     * The car position from the server; the pair 0.0, 0.0 is read as "no car position" before the
     * car marker is re-added.
     */
    private var slat: Double = 0.0
    private var slon: Double = 0.0
    /**
     * The centre marker, pinned by screen pixels; addMarkerInScreenCenter removes the old one and
     * adds a new one each time it runs.
     */
    private var mLocationMarker: Marker? = null
    /**
     * Pixel position of the camera target, refreshed in addMarkerInScreenCenter.
     */
    private var screenPosition: Point? = null
    private var geoCoderSearch: GeocodeSearch? = null
    /**
     * Areas from the server, kept so polygons can be redrawn after clear(); each successful
     * response appends to it.
     */
    private val carAreaList = mutableListOf<ReturnCarAreaModel>()
    /**
     * Read from the "orderId" extra in initView, with -1 when the extra is absent.
     */
    private var orderId: Long? = null
    /**
     * Holds either the car position from the server, with only lat and lng set, or the point
     * picked in address search.
     */
    private var mSearchLatLonPoint: NetPointModel? = null

    /**
     * Options of every area marker added, in the order added. Their titles carry the fields that
     * clicks read, and redraws swap their icons in place.
     */
    private val markerList = ArrayList<MarkerOptions>()
    private var routeSearch: RouteSearch? = null
    /**
     * Assigned in showConfirmPop before searchWalkPath runs, and searchWalkPath is where the
     * walking query starts, so onWalkRouteSearched finds it set.
     */
    private lateinit var rangeText: TextView

    override fun getLayoutId(): Int {
        return R.layout.activity_car_area_activitykt
    }

    /**
     * Compares the clicked id with ids looked up from the layout. Request code 3 is the one
     * onActivityResult checks for.
     */
    override fun onClick(v: View?) {
        val vid = v?.id
        if (vid == findViewById<AppCompatImageView>(R.id.id_toolbar_left).id) {
            finish()
        } else if (vid == findViewById<RelativeLayout>(R.id.id_rl_search).id) {//搜索点击
            startActivityForResult(AddressSearchActivitykt2.newIntent(), 3)
        }
    }

    override fun createPresenter(): BasePresenter? {
        return newPresenter()
    }

    /**
     * MapView.onCreate runs before initMap reads its map. initView sends the area request, whose
     * result comes back asynchronously.
     */
    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        findViewById<MapView>(R.id.id_map).onCreate(savedInstanceState)
        initMap()
        initView()
        initRouteSearch()
        initGeoCoderSearch()
    }

    private fun initGeoCoderSearch() {
        geoCoderSearch = GeocodeSearch(this)
        geoCoderSearch?.setOnGeocodeSearchListener(this)
    }

    /**
     * Sets zoom 13 and hides the compass, zoom controls and location dot. The end of each camera
     * move starts a reverse geocode, and the centre marker is first placed once the map has
     * loaded.
     */
    private fun initMap() {
        if (amap == null) {
            amap = findViewById<MapView>(R.id.id_map).map
        }
        markerOptions = MarkerOptions()
        amap?.moveCamera(CameraUpdateFactory.zoomTo(13f))
        amap?.uiSettings?.isCompassEnabled = false// 不显示指南针
        amap?.uiSettings?.isZoomControlsEnabled = false// 不显示缩放控件
        amap?.isMyLocationEnabled = false// 　不显示小蓝点
        amap?.setOnMarkerClickListener(this)
        amap?.setOnCameraChangeListener(object :AMap.OnCameraChangeListener{
            override fun onCameraChangeFinish(position: CameraPosition?) {
                geoAddress();
            }

            override fun onCameraChange(position: CameraPosition?) {

            }

        })
        amap?.setOnMapLoadedListener(object :AMap.OnMapLoadedListener{
            override fun onMapLoaded() {
                addMarkerInScreenCenter();
            }

        })
    }

    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        // Any code other than success leaves the address text at the "searching" tip.
        if (AMapException.CODE_AMAP_SUCCESS == rCode) {
            // On success this shows formatAddress, or the without_results text when it is empty; a
            // result without an address gives a toast instead.
            if (result != null && result.regeocodeAddress != null
                    && result.regeocodeAddress.formatAddress != null) {
                val city = result.regeocodeAddress.city
                val proviceName = result.regeocodeAddress.province
                val addr = result.regeocodeAddress.formatAddress
                val key = proviceName + city
                findViewById<AppCompatTextView>(R.id.id_txt_selected_addr).text =
                        if (!TextUtils.isEmpty(addr)) addr else getStringResource(R.string.without_results)
            } else {
                ToastUtils.show(this,getStringResource(R.string.search_error))
            }
        }
    }

    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {

    }

    /**
     * Turns the camera target into screen pixels and pins a new centre-anchored marker there with
     * setPositionByPixels. screenPosition is unwrapped with !!, so amap must be set before this
     * runs.
     */
    private fun addMarkerInScreenCenter() {
        val latLng = amap?.cameraPosition?.target
        screenPosition = amap?.projection?.toScreenLocation(latLng)
        mLocationMarker?.remove()
        mLocationMarker = amap?.addMarker(
                MarkerOptions().anchor(0.5f, 0.5f).icon
                (BitmapDescriptorFactory
                        .fromView(LayoutInflater.from(this).inflate(R.layout.marker_for_map_search_layout, null))))
        // 设置Marker在屏幕上,不跟随地图移动
        mLocationMarker?.setPositionByPixels(screenPosition!!.x, screenPosition!!.y)
    }

    private fun geoAddress() {
        // The tip stays until onRegeocodeSearched overwrites it with a successful result.
        findViewById<AppCompatTextView>(R.id.id_txt_selected_addr).text = getStringResource(R.string.search_addr_tip)
        // This reverse-geocodes the camera target, which the centre marker stays pinned over.
        val target = amap?.cameraPosition?.target ?: return
        val point = LatLonPoint(target.latitude, target.longitude)
        // Searches within a 200 metre radius of the point, with AMap coordinates.
        val query = RegeocodeQuery(point, 200f, GeocodeSearch.AMAP)
        geoCoderSearch?.getFromLocationAsyn(query)
    }

    private fun initRouteSearch() {
        this.routeSearch = RouteSearch(this)
        routeSearch?.setRouteSearchListener(this)
    }

    private fun initView() {
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.id_toolbar_title).text = "还车区域"
        // Must be read before the request, because getReturnCarAreaMap unwraps orderId with !!.
        orderId = this.intent.getLongExtra("orderId", -1)
        presenter.requestReturnCarArea(getReturnCarAreaMap())
        findViewById<RelativeLayout>(R.id.id_rl_search).setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked; dealAddressSearchResult returns early when data is null.
        if (requestCode == 3) {
            dealAddressSearchResult(data)
        }
    }

    //处理地址搜索
    private fun dealAddressSearchResult(data: Intent?) {
        if (data != null) {
            mSearchLatLonPoint = data.getSerializableExtra("poi") as NetPointModel
            //移动地图
            if (mSearchLatLonPoint != null) {
                amap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(mSearchLatLonPoint!!.lat!!.toDouble()
                        , mSearchLatLonPoint!!.lng!!.toDouble()), 13f))

                // Re-pins the centre marker at the screen centre while the camera animates to the
                // picked point at zoom 13.
                addMarkerInScreenCenter()
                // A non-empty "ispoint" extra marks the result as a service point. The map is then
                // redrawn with that point's marker large and the others small.
                if (data.getStringExtra("ispoint") != null && !TextUtils.isEmpty(data.getStringExtra("ispoint"))) {
                    amap?.clear()
                    for (options in markerList) {
                        // The id is the first comma field of the title, for example "12" from
                        // "12,30.1,120.2,A,B".
                        val id = options.title.split(",").dropLastWhile { it.isEmpty() }[0]
                        if (id == mSearchLatLonPoint?.id) {
                            options.icon(BitmapDescriptorFactory
                                    .fromView(LayoutInflater.from(this).inflate(R.layout.icon_for_map_p_big, null)))
                            amap?.addMarker(options)
                        } else {
                            options.icon(BitmapDescriptorFactory
                                    .fromView(LayoutInflater.from(this).inflate(R.layout.icon_for_map_p, null)))
                            amap?.addMarker(options)
                        }
                    }
                    if (carAreaList.isNotEmpty()) {
                        updateArea(carAreaList)
                    }
                    // clear() also wiped the car marker and the centre marker, so both are put back.
                    if (slat != 0.0 || slon != 0.0) amap?.addMarker(markerOptions)
                    addMarkerInScreenCenter()
                    //检索出了网点
                    showConfirmPop(mSearchLatLonPoint!!.id!!, mSearchLatLonPoint!!.name!!, mSearchLatLonPoint!!.details!!, 0.0, 0.0, mSearchLatLonPoint!!.lat!!.toDouble(), mSearchLatLonPoint!!.lng!!.toDouble())
                }
            }
        }
    }

    /**
     * Any data.data here sets the car marker and position; an empty data.list leaves no area
     * markers.
     */
    override fun onGetReturnCarAreaSuccess(data: CommonListDataModel<LatLngModel, ReturnCarAreaModel>) {
        if (data.data != null) {
            val carLatLng = data.data
            addLocationMarker(LatLng(carLatLng.lat, carLatLng.lng))
            slat = carLatLng.lat
            slon = carLatLng.lng
            val netPoint = NetPointModel()
            netPoint.lat = carLatLng.lat.toString()
            netPoint.lng = carLatLng.lng.toString()
            // Later address search results replace this car position.
            mSearchLatLonPoint = netPoint
        }
        if (data.list != null && data.list.size != 0) {
            for (carAreas in data.list) {
                val list = carAreas.list
                // Areas with fewer than three points get no marker. updateArea skips them too, but
                // carAreaList still keeps them.
                if (list == null || list.size < 3) {
                    continue
                }
                val point = LatLngModel()
                point.lat = carAreas.lat.toDouble()
                point.lng = carAreas.lng.toDouble()
                // The "" prefixes turn id and address into strings for the marker title.
                initMarkerAnimation(addMarkerToMap(point, "" + carAreas.id, carAreas.name, "" + carAreas.address))
            }
            updateArea(data.list)
            carAreaList.addAll(data.list)
        }
    }

    /**
     * Keeps point lists of three or more, drops null points and converts the rest to LatLng.
     * drawPolygonsToMap checks the count again, so a list of 3 with one null ends as 2 points and
     * draws nothing.
     */
    private fun updateArea(data: MutableList<ReturnCarAreaModel>) {
        data.map { it.list }
                .filter { it != null && it.size >= 3 }
                .map { it -> it?.filterNotNull()?.map { LatLng(it.lat, it.lng) } }
                .forEach {
                    drawPolygonsToMap(it)
                }
    }

    //弹出地图选择pop
    private fun showMapChoicePop(title: String, slat: Double, slon: Double, elat: Double, elon: Double) {
        // The parameters slat and slon hide the fields of the same name. Each of the three text
        // views passes the same start, end and title to its MapUtil method and dismisses the
        // popup.
        val contentView = LayoutInflater.from(this).inflate(R.layout.pop_for_map_choice_layout, null)
        val window = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // 设置弹窗外可点击
        window.animationStyle = R.style.charging_pile_pop_anim_style
        window.isOutsideTouchable = true
        window.isFocusable = true
        contentView.findViewById<TextView>(R.id.id_txt_amap).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MapUtil.goToAmapActivity(rxContext, slat, slon, title, elat, elon, 0)
                window.dismiss()
            }

        })
        contentView.findViewById<TextView>(R.id.id_txt_bdmap).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MapUtil.goToBDmapActivity(rxContext, slat, slon, title, elat, elon, 0)
                window.dismiss()
            }

        })
        contentView.findViewById<TextView>(R.id.id_txt_txmap).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MapUtil.goToTXmapActivity(rxContext, slat, slon, title, elat, elon, 0)
                window.dismiss()
            }

        })
        contentView.findViewById<TextView>(R.id.id_txt_cancel).setOnClickListener { window.dismiss() }
        // 弹窗显示在底部
        window.showAtLocation(LayoutInflater.from(this).inflate(R.layout.activity_car_area_activitykt, null), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)

    }

    /**
     * Does nothing on error, so the map keeps whatever was drawn before.
     */
    override fun onGetReturnCarAreaError(t: Throwable?) {
    }

    /**
     * 初始化presenter
     */
    protected fun newPresenter(): ReturnCarAreaPresenter {
        return ReturnCarAreaPresenter()
    }

    override fun onMarkerClick(marker: Marker?): Boolean {
        // clear() wipes every marker and polygon on the map. The options in markerList, the areas
        // in carAreaList, the car marker and the centre marker are redrawn here, and the clicked
        // one gets the large icon.
        amap?.clear()
        for (markerOptions2 in markerList) {
            // === compares references, so only the markerList entry that is the same instance as
            // the tapped marker's options gets the big icon.
            if (markerOptions2 === marker?.options) {
                markerOptions2.icon(BitmapDescriptorFactory
                        .fromView(LayoutInflater.from(this).inflate(R.layout.icon_for_map_p_big, null)))
                amap?.addMarker(markerOptions2)
            } else {
                markerOptions2.icon(BitmapDescriptorFactory
                        .fromView(LayoutInflater.from(this).inflate(R.layout.icon_for_map_p, null)))
                amap?.addMarker(markerOptions2)
            }
        }
        if (carAreaList.isNotEmpty()) {
            updateArea(carAreaList)
        }
        // clear() also wiped the car marker and the centre marker, so both are put back.
        if (slat != 0.0 || slon != 0.0) amap?.addMarker(markerOptions)
        addMarkerInScreenCenter()
        // The car and centre markers carry no title, so a tap on them opens no popup.
        dealMarkerClick(marker!!.title ?: "")
        // Returning true consumes the tap.
        return true
    }

    private fun getReturnCarAreaMap(): HashMap<String, Any> {
        val hashMap = hashMapOf<String, Any>()
        // Builds {"orderid": id} as JSON, which URLHelper turns into the request map. orderId is
        // set in initView before this is called.
        hashMap["orderid"] = orderId!!
        return URLHelper.getReturnCarArea(Gson().toJson(hashMap))
    }

    private fun addLocationMarker(latLng: LatLng?): Marker? {
        // Skips only when both coordinates are zero. It then moves the camera to the car at zoom
        // 14.
        if (latLng != null && (latLng.longitude != 0.0 || latLng.latitude != 0.0)) {
            markerOptions?.position(latLng)
            val view = ImageView(this)
            view.setImageBitmap(BitmapFactory.decodeResource(resources, R.mipmap.icon_iconcar))
            markerOptions?.icon(BitmapDescriptorFactory.fromView(view))
            val marker = amap?.addMarker(markerOptions)
            amap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f))
            return marker
        }
        return null
    }

    private fun addMarkerToMap(point: LatLngModel, pointid: String, pointname: String, pointdetails: String): Marker? {
        // Unlike addLocationMarker, this needs both lat and lng nonzero, so an area at longitude 0
        // gets no marker.
        if (point.lng != 0.0 && point.lat != 0.0) {
            val latLng = LatLng(point.lat, point.lng)
            val markerOptions = MarkerOptions()
            markerOptions.position(latLng)
            markerOptions.icon(BitmapDescriptorFactory
                    .fromView(LayoutInflater.from(this).inflate(R.layout.icon_for_map_p, null)))
            // The title packs "id,lat,lng,name,details" into one string, and dealMarkerClick
            // splits it on commas. A comma inside the name or details shifts the fields, so the
            // part count is no longer 5 and the click opens no popup. It is set on the options, so
            // markers re-added from markerList keep it.
            markerOptions.title("$pointid,${point.lat},${point.lng},$pointname,$pointdetails")
            markerList.add(markerOptions)
            val marker = amap?.addMarker(markerOptions)
            return marker
        }
        return null
    }

    private fun dealMarkerClick(title: String) {
        if (!TextUtils.isEmpty(title)) {
            // dropLastWhile strips trailing empty fields. For example, "12,30.1,120.2,A," splits
            // into 5 parts, but the empty details field is dropped, leaving 4 parts, so the size
            // check fails.
            val fields = title.split(",").dropLastWhile { it.isEmpty() }
            if (fields.size == 5) {
                showConfirmPop(fields[0], fields[3], fields[4], URLHelper.lat, URLHelper.lng, fields[1].toDouble(), fields[2].toDouble())
            }
        }
    }

    //确认地点弹框
    private fun showConfirmPop(pointid: String, pointtitle: String, pointaddress: String, startLat: Double, startLng: Double, endLat: Double, endLng: Double) {
        // Shows the point name and address and dims the screen to 0.5 alpha until dismissal
        // restores 1. txtView1 opens pictures for pointid, and the bottom button hands off to the
        // map choice popup. Showing the popup starts the walking route search to the end point.
        val contentView = LayoutInflater.from(rxContext).inflate(R.layout.pop_for_car_area, null)
        val window = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        window.setOnDismissListener { WindowHelper.setBackgroundAlpha(this, 1f) }
        // 设置弹窗外可点击
        window.animationStyle = R.style.charging_pile_pop_anim_style
        window.isOutsideTouchable = true
        window.isFocusable = true
        contentView?.findViewById<TextView>(R.id.txt_car_area_adr)
                ?.text = "地址：$pointaddress"
        contentView?.findViewById<TextView>(R.id.txt_car_area_net_point)
                ?.text = "网点：$pointtitle"
        // Replaced on every popup, so a route result fills the text of the latest popup.
        rangeText = contentView?.findViewById<TextView>(R.id.txt_car_area_range)!!
        contentView?.findViewById<TextView>(R.id.txtView1)?.setOnClickListener { startActivity(NetPointPicActivitykt.newIntent(pointid)) }
        contentView?.findViewById<Button>(com.fendatix.evpop.R.id.btn_base_bottom)?.setOnClickListener {
            window.dismiss()
            showMapChoicePop(pointtitle, startLat, startLng, endLat, endLng)
        }
        // 弹窗显示在底部
        val rootView = LayoutInflater.from(this)
                .inflate(R.layout.activity_car_area_activitykt, null)
        window.showAtLocation(rootView,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        WindowHelper.setBackgroundAlpha(this, 0.5f)
        searchWalkPath(LatLonPoint(endLat, endLng))
    }

    private fun initMarkerAnimation(marker: Marker?) {
        if (marker != null) {
            if (mMarkerAnimation == null)
                // Scales from 0.5 to 1.0 on both axes over 300 ms at a constant rate.
                mMarkerAnimation = MarkerAnimationUtils.getScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, 300, LinearInterpolator())
            marker.setAnimation(mMarkerAnimation)
            marker.startAnimation()
        }
    }

    private fun drawPolygonsToMap(latLng: List<LatLng>?) {
        // Fewer than three points cannot form an area, so nothing is drawn.
        if (null != latLng && latLng.size >= 3) {
            val polygonOptions = PolygonOptions()
            for (lng in latLng) {
                polygonOptions.add(lng)
            }
            // Stroke width is 2 sp converted to pixels; fill alpha 127 of 255 is about half
            // transparent.
            polygonOptions.strokeWidth(DensityUtils.sp2px(this, 2f).toFloat()).fillColor(Color.argb(127, 252, 148, 145))
                    .strokeColor(Color.parseColor("#DD551B"))
            amap?.addPolygon(polygonOptions)
        }
    }

    /**
     * 开始搜索路径规划方案
     */
    private fun searchWalkPath(endPoint: LatLonPoint) {
        // Starts at the location held in URLHelper; the result arrives in onWalkRouteSearched.
        val fromAndTo = RouteSearch.FromAndTo(LatLonPoint(URLHelper.lat, URLHelper.lng), //  当前定位作为起点
                endPoint)// 终点
        val query = RouteSearch.WalkRouteQuery(fromAndTo)// 参数表示路径规划的起点和终点
        routeSearch?.calculateWalkRouteAsyn(query)
    }

    override fun onDriveRouteSearched(result: DriveRouteResult?, rCode: Int) {

    }

    override fun onBusRouteSearched(result: BusRouteResult?, rCode: Int) {

    }

    override fun onRideRouteSearched(result: RideRouteResult?, rCode: Int) {

    }

    /**
     * Only the first path is used. Its distance and duration go through AMapUtil formatting into
     * rangeText, and a failure or empty result gives a toast.
     */
    override fun onWalkRouteSearched(result: WalkRouteResult?, rCode: Int) {
        if (result != null && rCode == AMapException.CODE_AMAP_SUCCESS) {
            val paths = result.paths
            if (paths != null && paths.size != 0) {
                val path = paths[0]
                val distance = path.distance
                val duration = path.duration

                val dur = AMapUtil.getFriendlyTime(duration.toInt())
                val dis = AMapUtil.getFriendlyLength(distance.toInt())
                rangeText.text = "距离：距您" + dis + "  步行" + dur
            } else {
                T.showShort(this, getStringResource(R.string.cannot_find_route))
            }
        } else {
            T.showShort(this, getStringResource(R.string.cannot_find_route))
        }
    }

    override fun onResume() {
        super.onResume()
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        findViewById<MapView>(R.id.id_map).onResume()
    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        findViewById<MapView>(R.id.id_map).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // MapView needs its own onDestroy call alongside the activity's.
        findViewById<MapView>(R.id.id_map).onDestroy()
    }

    companion object {
        //传orderId
        @JvmStatic
        fun newIntent(orderId: Long): Intent {
            // The "orderId" key must match the one initView reads.
            val intent = Intent(App.getCoreApplication(), CarAreaActivitykt::class.java)
            intent.putExtra("orderId", orderId)
            return intent
        }
    }

}
