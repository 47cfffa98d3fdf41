/*
 * Runs the home map screen: it locates the user, turns the map centre into an address and a city,
 * loads that city's outlets as map markers, and lets the user pick an outlet, see a walking route
 * to it, and order a car from it. Location fixes move the camera; when the camera stops, the
 * centre is reverse-geocoded; the city id found in the cached city list schedules a debounced
 * outlets load; and the presenter answers through the CarOrderView callbacks. A marker tap or the
 * nearest-outlet search parses a comma-joined marker title, starts a walk-route query from the
 * last map centre and anchors the bottom panel. Ordering first reloads user info and submits only
 * after deposit and certification checks pass. Flags such as panelAnchored, zoomChanged,
 * ignoreCameraChange and awaitingOrderCheck carry state between these asynchronous callbacks, and
 * delayed work runs through one static Handler.
 */
package com.fendatix.evpop.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.fendatix.base.activity.DkBasePermissionActivity;
import com.fendatix.base.event.ReLoginEvent;
import com.fendatix.base.model.AdModel;
import com.fendatix.base.model.CarOrderModel;
import com.fendatix.base.model.CityModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.OutletsModel;
import com.fendatix.base.model.UserCompanyModel;
import com.fendatix.base.model.UserModel;
import com.fendatix.base.support.helper.ApiLevelHelper;
import com.fendatix.base.support.helper.OrderStatusHelper;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.base.support.utils.DensityUtils;
import com.fendatix.base.support.utils.NetUtils;
import com.fendatix.base.support.utils.T;
import com.fendatix.base.widget.slidinguppanel.SlidingUpPanelLayout;
import com.fendatix.common.base.BasePresenter;
import com.fendatix.common.utils.android.ImageLoaderUtil;
import com.fendatix.common.utils.java.PreferenceUtils;
import com.fendatix.evpop.R;
import com.fendatix.evpop.activity.ad.AdSmallDialogActivity;
import com.fendatix.evpop.activity.login.LoginActivity;
import com.fendatix.evpop.activity.order.OrderActivity;
import com.fendatix.evpop.activity.userinfo.AccountActivity;
import com.fendatix.evpop.activity.userinfo.UploadLicenceActivity;
import com.fendatix.evpop.activity.userinfo.UserInfoActivity;
import com.fendatix.evpop.app.App;
import com.fendatix.evpop.fragment.HomeDragFragment;
import com.fendatix.evpop.view.car.CarOrderView;
import com.fendatix.evpop.presenter.car.HomePresenter;
import com.fendatix.maplib.overlay.CustomWalkRouteOverlay;
import com.fendatix.maplib.utils.AMapUtil;
import com.fendatix.maplib.utils.LatLngUtil;
import com.fendatix.maplib.utils.MarkerAnimationUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity acts as the map's LocationSource, as the geocode and route-search listener, and as
 * the HomePresenter's view: results come back through showOutlets, showOrders, showOrder, showAds
 * and showUserCompanies.
 */
public class HomeActivity extends DkBasePermissionActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        View.OnClickListener, AMapLocationListener, AMap.OnMarkerClickListener, LocationSource,
        GeocodeSearch.OnGeocodeSearchListener, RouteSearch.OnRouteSearchListener, CarOrderView {


    /**
     * onActivityResult routes this code to onLoginResult. The location permission request also
     * uses 1, but its answer arrives through onRequestPermissionsResult instead, so the two do not
     * meet.
     */
    public static final int REQUEST_CODE_LOGIN = 1;//登录的请求码
    /**
     * The address search screen returns a LatLonPoint under the "poi" extra, which handlePoiResult
     * reads.
     */
    private static final int REQUEST_CODE_ADDRESS_SEARCH = 2;

    /***********************************变量区***********************************/
    private AMapLocationClient locationClient = null;//定位客户端
    private AMapLocationClientOption locationOption = null;//定位参数
    private LatLng currentLatLng = null;//当前定位的LatLng
    /**
     * Every delayed task here (ad display, debounced outlet load, order polling, panel
     * re-anchoring) is posted to this handler. onDestroy removes all of its callbacks and
     * messages, and because the field is static, that also drops tasks posted by any other
     * instance of this class.
     */
    static Handler handler = new Handler();
    /**
     * Set from the camera target when the camera stops, or from the address-search result. It is
     * both the reverse-geocode query point and the origin of every walk route.
     */
    private LatLonPoint startPoint;//当前地址输入框逆地址解析出来的点
    /**
     * Read by animateToCenter to snap back after a tap, and by findNearestOutlet on a worker
     * thread as the point that distances are measured from.
     */
    private LatLng centerLatLng;//地图中心点
    private MyLocationStyle myLocationStyle;//设置我的位置的风格
    private String currentCity;//当前定位城市
    /**
     * While true, an outlet panel is open: zoom changes return early and camera stops do not
     * reverse-geocode, so the address bar keeps the value it had when the panel opened.
     * collapseBottomPanel resets it.
     */
    private boolean panelAnchored = false;//网点信息面板是否处于锚定点
    private String currentCityName;
    private String lastAddress;//上一次逆地址解析得到的省市
    /**
     * The first successful fix zooms and centres the camera once. onResume clears this again after
     * the ad screen returns, so the next fix recentres.
     */
    private boolean locationInitialized = false;//定位是否已初始
    /**
     * Keeps at most one walk-route query in flight. planWalkRoute skips requests while it is
     * false, and onWalkRouteSearched sets it back on every outcome.
     */
    private boolean canCalculateRoute = true;//是否可以计算路径
    /**
     * Inverted meaning: false marks that the next camera stop comes from animateToCenter's own
     * animation. That stop is swallowed once and the flag returns to true.
     */
    private boolean ignoreCameraChange = true;//地址图放大缩小，如果自己点的 则还原
    private Marker centerMarker;//中心位置的Maker
    /**
     * Separates a user-info load made for ordering (set by submitOrderCheck) from the plain
     * refresh. showUserCompanies consumes and clears it before deciding whether to submit.
     */
    private boolean awaitingOrderCheck = false;//下单前是否需要检测用户信息
    /**
     * Compared with the camera-stop time: a stop under 200 ms after touch-down, with no zoom
     * change, is treated as a tap rather than a pan.
     */
    private long touchDownTime;//按下的时间,用于精确判断点击事件
    /**
     * Holds only outlets whose count is not "0", so the nearest-outlet search never offers an
     * empty outlet. findNearestOutlet iterates it on a worker thread while holding its monitor.
     */
    private List<OutletsModel> outlets = new ArrayList<>();//网点信息
    /**
     * Screen pixel of the camera target at the moment the centre marker was last created;
     * collapseBottomPanel pins the marker back to this point.
     */
    private Point centerScreenPoint;//屏幕上地图中心点的point
    private CarOrderModel currentOrder;//本地缓存的当前订单
    private OutletsModel nearestOutlet = null;//距离最近的可用网点
    /**
     * Stays 0 until the first fix sets it to 15, and onCameraChangeFinish skips zoom-change
     * detection while it is 0.
     */
    private float lastZoom;//地图缩放索引
    /**
     * At most one outlets load is pending. A newer geocode result removes the older task before
     * its 300 ms delay ends, so fast pans load only the final city.
     */
    private OutletsLoadTask pendingCityLoad;//等待装载的outlets
    /**
     * Set when the camera stops at a new zoom level. It suppresses the tap snap-back and skips one
     * outlet reload, and onRegeocodeSearched clears it after a city match.
     */
    private boolean zoomChanged = false;//地图缩放是否更改
    /**
     * deactivate releases the location client only once this is true, so the pause-time call to
     * deactivate leaves location running.
     */
    private boolean destroyed = false;//是否销毁
    /**
     * Kept until the ad screen is actually launched, so onResume can try again when an earlier
     * attempt found the activity paused.
     */
    private CommonListDataModel<Object, AdModel> pendingAd;//等待显示的广告
    /**
     * The ad screen and the order-poll rescheduling both require this to be true.
     */
    private boolean resumed = false;//activity当前的resumed状态
    private Animation scaleAnimation;//放大缩小的Marker动画
    private Marker outletMarker;//最后添加的网点marker
    /**
     * Every outlet marker currently on the map; clearOutlets removes each of them before a reload.
     */
    private List<Marker> outletMarkers = new ArrayList<>();//网点marker
    /**
     * The most recently scheduled poll. refreshOrderState and showOrders remove it from the
     * handler so that only one poll is pending.
     */
    private OrderPollTask orderPollTask;//轮询获取订单信息
    private RouteSearch routeSearch;//路线规划
    private MaterialDialog reLoginDialog;//重新登录的Dialog
    /**
     * True from the moment the ad screen is started until the next onResume. It blocks a second ad
     * launch while it is true.
     */
    private boolean adDialogShowing;//广告弹窗是否已展示

    /***********************************高德杂货铺***********************************/
    private MapView mapView;
    private AMap aMap;//地图
    private OnLocationChangedListener locationChangedListener;//位置变更的Listener
    private GeocodeSearch geocodeSearch;//逆地址匹配
    /**
     * Only the latest route overlay is kept, and clearWalkRoute removes just that one.
     */
    private CustomWalkRouteOverlay walkRouteOverlay;//路径计算

    /***********************************控件声明区***********************************/
    private RelativeLayout topBarLayout;
    private RelativeLayout searchLayout;//地址选择面板
    private AppCompatTextView selectedAddressText;//地址描述
    private RelativeLayout orderLayout;//订单信息面板
    private AppCompatTextView orderCarNameText, orderStatusText, orderPriceText;//订单车名,状态文本,价格文本
    private AppCompatImageButton locationButton;//定位按钮
    private AppCompatButton usingCarButton;//立即用车按钮
    private AppCompatImageView closeHomeButton;//关闭查看最近网点时显示出来的按钮
    private AppCompatButton usingCarConfirmButton;//立即用车确认按钮
    HomeDragFragment dragFragment;//底部信息面板Fragment
    SlidingUpPanelLayout slidingPanel;//控制上下拉的控件


    @Override
    protected BasePresenter createPresenter() {
        // Delegates to buildPresenter. Every call site casts presenter to HomePresenter, so an
        // override of buildPresenter still has to return one.
        return buildPresenter();
    }

    public static Intent newIntent() {
        // Built against the application context, so a caller needs no Context of its own to open
        // this screen.
        return new Intent(App.getCoreApplication(), HomeActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_layout;
    }

    protected HomePresenter buildPresenter() {
        return new HomePresenter();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initViews();//初始化视图
        // The MapView needs the lifecycle forwarded to it; onResume, onPause and onDestroy forward
        // the rest.
        mapView.onCreate(savedInstanceState);
        setEnableDoubleClickExitApplication(true);//点击两次返回退出App
        checkLocationPermission();
        initGeocodeSearch();
        initRouteSearch();
        initDragPanel();
        loadUserInfoIfLogged();//加载网络的用户信息,用以更新当前的管理公司信息
        loadCityListIfMissing();//加载城市列表,用其中的ID作为查询网点的参数
        loadAdPicIfConnected();//在有网络的情况下,加载广告图片
    }

    private void initViews() {
        mapView = (MapView) findViewById(R.id.id_map);
        topBarLayout = (RelativeLayout) findViewById(R.id.id_top_bar_layout);
        ((AppCompatImageView) topBarLayout.findViewById(R.id.id_toolbar_left)).setOnClickListener(this::onHeaderClick);
        selectedAddressText = (AppCompatTextView) findViewById(R.id.id_txt_selected_addr);
        searchLayout = (RelativeLayout) findViewById(R.id.id_rl_search);
        searchLayout.setAlpha(0.9f);
        searchLayout.setOnClickListener(this);
        orderLayout = (RelativeLayout) findViewById(R.id.id_rl_order);
        orderLayout.setOnClickListener(this);
        orderCarNameText = (AppCompatTextView) findViewById(R.id.id_txt_order_car_name);
        orderPriceText = (AppCompatTextView) findViewById(R.id.id_txt_order_car_price);
        orderStatusText = (AppCompatTextView) findViewById(R.id.id_txt_order_car_status);
        locationButton = (AppCompatImageButton) findViewById(R.id.id_img_init_location);
        locationButton.setOnClickListener(this);
        usingCarButton = (AppCompatButton) findViewById(R.id.id_btn_using_car);
        usingCarButton.setOnClickListener(this);
        // Below Lollipop the button gets a selector drawable as its background in place of its
        // default one.
        if (ApiLevelHelper.isLowerThan(Build.VERSION_CODES.LOLLIPOP))
            usingCarButton.setBackgroundResource(R.drawable.selector_using_car);
        closeHomeButton = (AppCompatImageView) findViewById(R.id.id_img_close_home);
        closeHomeButton.setOnClickListener(this);
        usingCarConfirmButton = (AppCompatButton) findViewById(R.id.id_btn_using_car_confirm);
        usingCarConfirmButton.setOnClickListener(this);
    }

    void onHeaderClick(View view) {
        if (ensureLoggedIn())
            startActivity(UserInfoActivity.newIntent());
    }

    /**
     * With the permission already granted, the map and the location client start immediately.
     * Otherwise a request with code 1 is made, directly or after the rationale dialog, and
     * onRequestPermissionsResult repeats initMap and initLocationClient on grant. Until then aMap
     * stays null.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            //请求获取定位权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionRationale();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        } else {
            initMap();
            initLocationClient();
        }
    }

    private void initGeocodeSearch() {
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    private void initRouteSearch() {
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    private void initDragPanel() {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager restores the fragment by container id; reusing it
        // here avoids adding a second copy.
        dragFragment = (HomeDragFragment) fm.findFragmentById(R.id.id_dragView);
        if (dragFragment == null) {
            dragFragment = new HomeDragFragment();
            fm.beginTransaction().add(R.id.id_dragView, dragFragment).commit();
        }

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.id_sliding_layout);

        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // anchorPanel sets the exact literal 0.6f, so this equality holds only for the
                // first state change after an outlet opens. 200 ms later the anchor is raised to
                // 0.75 and re-applied, so the check fails from then on.
                if (((SlidingUpPanelLayout) panel).getAnchorPoint() == 0.6f) {
                    //首次锚定后再抬高锚点
                    handler.postDelayed(() -> {
                        slidingPanel.setAnchorPoint(0.75f, false);
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                    }, 200L);
                }

                // The fragment shows its own close control only when fully expanded, and the
                // slide-up icon in every other state.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED)
                    dragFragment.showCloseButton();
                else
                    dragFragment.showSlideUpIcon();
                // The activity's close button appears for ANCHORED or DRAGGING, but
                // showCloseButton adds a further check on panelAnchored.
                if (newState == SlidingUpPanelLayout.PanelState.ANCHORED || newState == SlidingUpPanelLayout.PanelState.DRAGGING)
                    showCloseButton();
                else
                    hideCloseButton();
            }
        });
    }

    private void loadUserInfoIfLogged() {
        // An empty token is the logged-out test used throughout this class. On success the
        // presenter answers through showUserCompanies.
        if (!TextUtils.isEmpty(App.getToken()))
            ((HomePresenter) presenter).loadUserInfo(buildUserInfoParams(), false);
    }

    private void loadCityListIfMissing() {
        // The city list is cached application-wide, and findCityId needs it to map a geocoded city
        // to an outlet host id.
        if (App.getCityList() == null)
            ((HomePresenter) presenter).loadCityList(URLHelper.getMapForCityList());
    }

    private void loadAdPicIfConnected() {
        if (NetUtils.isConnected(this))
            ((HomePresenter) presenter).loadAgreement(buildAdParams());
    }

    /**
     * The gate on panelAnchored keeps the button hidden when the panel is dragged before any
     * outlet has been chosen.
     */
    final void showCloseButton() {
        if (panelAnchored)
            closeHomeButton.setVisibility(View.VISIBLE);
    }

    final void hideCloseButton() {
        closeHomeButton.setVisibility(View.GONE);
    }

    /**
     * Clears the order panel, the avatar URL and the token before opening login. On return,
     * onActivityResult runs before onResume, so user info is reloaded with the new token.
     */
    private void gotoLogin() {
        clearCurrentOrder();
        App.setHeaderUrl(null);
        App.clearToken();
        startActivityForResult(LoginActivity.Companion.newIntent(), REQUEST_CODE_LOGIN);
    }

    /**
     * Can run more than once (permission grant, location button). The camera first jumps to the
     * last saved fix and then zooms to 15, so the map opens near the previous position before a
     * new fix arrives.
     */
    private void initMap() {
        /**********************初始化地图历史数据**********************************/
        if (aMap == null)
            aMap = mapView.getMap();
        aMap.setLocationSource(this);//设置定位监听
        // Reads the point that onLocationChanged stores under "userLatLng" on every successful
        // fix.
        LatLng savedLatLng = PreferenceUtils.getObject(getRxContext(), "userLatLng", LatLng.class);
        if (savedLatLng != null) {
            Log.e("CameraUpdateFactory", savedLatLng.toString());
            aMap.moveCamera(CameraUpdateFactory.newLatLng(savedLatLng));
        }
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.getUiSettings().setCompassEnabled(false);//隐藏指南针
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//隐藏定位按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放按钮
        aMap.getUiSettings().setRotateGesturesEnabled(false);//禁止地图旋转
        aMap.setOnMarkerClickListener(this);
        // With this activity set as the location source above, enabling my-location makes the map
        // call activate, which supplies the listener that fixes are forwarded to.
        aMap.setMyLocationEnabled(true);//显示我的位置,此数据设为true
        /**********************默认以自定义View作为自己的位置***********************/
        View myLocationView = createLocationView();
        setLocationStyle(myLocationView);
        //地图手势监听
        aMap.setOnMapTouchListener(this::handleMapTouch);
        //地图相机移动监听
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {//相机变更回调
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {//相机变更结束回调
                // Example: lastZoom 15 and the user pinches to 16, so lastZoom becomes 16 and
                // zoomChanged becomes true. With a panel open the method returns; otherwise the
                // stop goes on to reverse-geocode the new centre, and onRegeocodeSearched then
                // skips reloading outlets for that zoom.
                if (lastZoom != 0 && cameraPosition.zoom != lastZoom) {
                    lastZoom = cameraPosition.zoom;
                    zoomChanged = true;
                    if (panelAnchored) return;
                }
                // A false flag means this stop was caused by animateToCenter; it is consumed with
                // no geocoding, and the flag is restored.
                if (!ignoreCameraChange)
                    ignoreCameraChange = true;
                else {
                    // Example: touch-down at 1000 ms and camera stop at 1150 ms gives 150 < 200,
                    // so the camera snaps back to the previous centre and the selected address
                    // stays the same. A stop at 1300 ms counts as a pan.
                    if (System.currentTimeMillis() - touchDownTime < 200L && !zoomChanged)
                        animateToCenter();
                    else {
                        // After a pan the new target becomes both the geocode point and the route
                        // origin. The address bar is refreshed only while no outlet panel is open.
                        startPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                        centerLatLng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                        if (!panelAnchored)
                            regeocodeCenter();
                    }
                }
            }
        });

        // The centre marker is first added only once the map has loaded, because it needs a
        // working projection to convert the camera target to pixels.
        aMap.setOnMapLoadedListener(this::refreshCenterMarker);
    }

    /**
     * Only ACTION_DOWN matters; every other action falls through with no effect.
     */
    void handleMapTouch(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                break;

        }
    }

    final void refreshCenterMarker() {
        addCenterMarker();
    }

    /**
     * 创建自己定位时的自己的View
     *
     * @return 定位时的View
     */
    private View createLocationView() {
        View view = LayoutInflater.from(this).inflate(R.layout.icon_location_layout, null);
        CircleImageView headerView = (CircleImageView) view.findViewById(R.id.id_img_location_header);
        loadHeader(headerView, view);
        return view;
    }

    /**
     * BitmapDescriptorFactory.fromView snapshots the view as it is at call time, so this must run
     * after the avatar image is set. Stroke and fill use alpha 0, so no accuracy circle is drawn.
     */
    private void setLocationStyle(View view) {
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(view));
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        // Can be reached from image callbacks before initMap has assigned aMap, so the map is
        // fetched here when needed.
        if (aMap == null)
            aMap = mapView.getMap();
        aMap.setMyLocationStyle(myLocationStyle);
    }

    private void animateToCenter() {
        // Skipped when no centre is known or the centre is exactly (0, 0).
        if (centerLatLng != null && (centerLatLng.latitude != 0 || centerLatLng.longitude != 0)) {
            // Cleared before the animation starts so that the camera stop it causes is ignored
            // rather than geocoded.
            ignoreCameraChange = false;
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(centerLatLng));
        }
    }

    /**
     * 搜索中心点的周边地址
     */
    public void regeocodeCenter() {
        selectedAddressText.setText(getStringResource(R.string.search_addr_tip));
        //构造搜索器的查询请求，第一个参数为搜索的中心点的经纬度，第二个参数为搜索范围，第三个参数表示坐标系
        RegeocodeQuery query = new RegeocodeQuery(startPoint, 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);//异步搜索
    }

    /**
     * 初始化定位
     */
    private void initLocationClient() {
        // A client that activate has already started is stopped and released before it is
        // replaced, and the replacement is started, so one client runs.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        locationOption.setOnceLocation(false);
        locationOption.setNeedAddress(true);
        locationOption.setInterval(20000);
        locationOption.setHttpTimeOut(15000);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置高精度定位
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 显示长对话框提示定位Permission
     */
    private void showPermissionRationale() {
        new MaterialDialog.Builder(this)
                .title(getStringResource(R.string.prompt))
                .content(getStringResource(R.string.location_permission_tip))
                .positiveText(getStringResource(R.string.sure))
                .onPositive(this::requestLocationPermission)
                .build()
                .show();
    }

    /**
     * The dialog and action parameters are there only to match the onPositive callback signature;
     * the request is the same code-1 request that checkLocationPermission makes.
     */
    void requestLocationPermission(MaterialDialog dialog, DialogAction which) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * 激活定位
     *
     * @param onLocationChangedListener 传入onLocationChangedListener
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            //设置定位监听
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        if (destroyed) {
            locationChangedListener = null;
            if (locationClient != null) {
                locationClient.stopLocation();
                locationClient.onDestroy();
            }
            locationClient = null;
        }
    }

    /**
     * 定位回调接口
     *
     * @param aMapLocation location
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes arriving before activate has supplied a listener, or carrying a nonzero error
        // code, are dropped without any other effect.
        if (locationChangedListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                locationChangedListener.onLocationChanged(aMapLocation);
                // Each good fix moves the map's location icon, persists the point for the next
                // launch, publishes latitude and longitude to URLHelper's static fields, and
                // updates currentCity, which the address search requires.
                currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                PreferenceUtils.putObject(getRxContext(), "userLatLng", currentLatLng);
                URLHelper.lat = currentLatLng.latitude;
                URLHelper.lng = currentLatLng.longitude;
                currentCity = aMapLocation.getCity();
                // Only the first good fix moves the camera. Setting lastZoom to 15 enables
                // zoom-change detection, and the camera stop that follows starts geocoding and the
                // outlet load.
                if (!locationInitialized) {
                    locationInitialized = true;
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
                    lastZoom = 15f;
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(currentLatLng));
                }

            }
        }
    }

    /**
     * Cancels any outlets request still in flight before issuing one for this host id; the answer
     * comes back through showOutlets.
     */
    private void loadOutlets(long host) {
        ((HomePresenter) presenter).cancelOutletsRequest();//取消上一次的请求
        ((HomePresenter) presenter).loadOutlets(buildOutletsParams(host));
    }

    /**
     * 权限请求回调
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 授权状态
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 is handled. A denial, or an empty result array, leaves the map and location
        // client uninitialised.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initMap();
                    initLocationClient();
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        refreshOrderState();//刷新订单状态
        createLocationView();//刷新定位图标中的头像
        if (adDialogShowing) {//广告页跳转到其他页面之后，广告页关闭，重新返回了
            adDialogShowing = false;
            locationInitialized = false;//重新允许获取地址，弹出框
        }
        resumed = true;//设置当前resumed为true
        showPendingAd();
        // When logged out, the fragment's company choices are cleared, so an order is never built
        // with a company left over from a previous session.
        if (TextUtils.isEmpty(App.getToken()))
            dragFragment.setCompanies(null);
    }

    /**
     * Removing the pending poll before reloading keeps at most one poll scheduled; showOrders
     * decides whether to schedule the next one.
     */
    void refreshOrderState() {
        if (!TextUtils.isEmpty(App.getToken())) {
            if (orderPollTask != null)
                handler.removeCallbacks(orderPollTask);
            ((HomePresenter) presenter).loadCurrentOrders(buildCurrentOrderParams());
        } else
            clearCurrentOrder();
    }

    private void showPendingAd() {
        // Nothing is shown while an ad screen is already up; otherwise a new 2 s delayed attempt
        // is posted.
        if (pendingAd != null && !adDialogShowing)
            showAdDelayed(pendingAd);
    }

    /**
     * Every outcome except onLoadingStarted ends by calling setLocationStyle, so the map icon is
     * snapshotted only once the final image (downloaded avatar or default) is in the view.
     */
    private void loadHeader(final CircleImageView headerView, final View view) {
        if (!TextUtils.isEmpty(App.getHeaderUrl())) {
            ImageLoaderUtil.getInstance(HomeActivity.this)
                    .displayImage(
                            headerView, App.getHeaderUrl(), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String uri, View targetView) {
                                    // A placeholder shown during the download. The style is not
                                    // applied yet, so the map keeps its previous icon until the
                                    // load ends.
                                    headerView.setImageBitmap(
                                            BitmapFactory.decodeResource(
                                                    getResources(),
                                                    R.mipmap.icon_location_header_default
                                            )
                                    );
                                }

                                @Override
                                public void onLoadingFailed(String uri, View targetView, FailReason failReason) {
                                    headerView.setImageBitmap(
                                            BitmapFactory.decodeResource(
                                                    getResources(),
                                                    R.mipmap.icon_location_header_default
                                            )
                                    );
                                    setLocationStyle(view);
                                }

                                @Override
                                public void onLoadingComplete(String uri, View targetView, Bitmap loadedImage) {
                                    setLocationStyle(view);
                                }

                                @Override
                                public void onLoadingCancelled(String uri, View targetView) {
                                    headerView.setImageBitmap(
                                            BitmapFactory.decodeResource(
                                                    getResources(),
                                                    R.mipmap.icon_location_header_default
                                            )
                                    );
                                    setLocationStyle(view);
                                }
                            }
                    );
        } else {
            headerView.setImageBitmap(
                    BitmapFactory.decodeResource(
                            getResources(),
                            R.mipmap.icon_location_header_default
                    )
            );
            setLocationStyle(view);

        }
    }

    /**
     * Serialises an empty map, giving the JSON body "{}", which URLHelper wraps into request
     * parameters.
     */
    private HashMap<String, Object> buildCurrentOrderParams() {
        HashMap<String, Object> content = new HashMap<>();
        return URLHelper.getCurrentOrderList(new Gson().toJson(content));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Clearing resumed stops new order polls from being scheduled and makes any pending ad
        // task do nothing.
        resumed = false;
        deactivate();
    }

    @Override
    protected void onDestroy() {
        // destroyed is set before the location client is released, and the static handler is
        // emptied so that no delayed task touches this activity's views afterwards.
        super.onDestroy();
        mapView.onDestroy();
        destroyed = true;
        destroyLocationClient();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Nulling the client and its option lets a later activate build a fresh client instead of
     * reusing a destroyed one.
     */
    private void destroyLocationClient() {
        if (locationClient != null) {
            locationClient.onDestroy();//在销毁mapView时,去除location及locationOption
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 在地图移动的时候增加地图中心点Marker
     */
    private void addCenterMarker() {
        LatLng latLng = aMap.getCameraPosition().target;
        centerScreenPoint = aMap.getProjection().toScreenLocation(latLng);
        if (centerMarker != null) centerMarker.remove();
        centerMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromView(
                        LayoutInflater.from(this).inflate(R.layout.marker_for_map_search_layout, null)
                )));
        //根据当前经纬度将MarkerView设置在屏幕点上
        centerMarker.setPositionByPixels(centerScreenPoint.x, centerScreenPoint.y);
    }

    /**
     * Lifts the target 20 dp above the marker in screen space and converts it back to a map point,
     * so the hop height stays the same at every zoom.
     */
    public void animateCenterMarker() {
        if (centerMarker != null) {
            LatLng centerPoint = centerMarker.getPosition();
            Point screenPoint = aMap.getProjection().toScreenLocation(centerPoint);
            screenPoint.y -= DensityUtils.dp2px(this, 20f);
            LatLng target = aMap.getProjection().fromScreenLocation(screenPoint);
            Log.e("getProjection", centerPoint.toString() + "");
            TranslateAnimation translateAnimation = new TranslateAnimation(target);
            translateAnimation.setInterpolator(HomeActivity::easeInOut);//设置先上跳再回落的插值器
            translateAnimation.setDuration(300L);//动画时长
            centerMarker.setAnimation(translateAnimation);
            centerMarker.startAnimation();
        }
    }

    /**
     * A hop curve, not a monotonic ease: 0 maps to 0, 0.25 to 0.375, 0.5 to 0.5, 0.75 to about
     * 0.067 and 1 to 0. The marker reaches half the 20 dp lift (10 dp) and then returns to where
     * it started.
     */
    static float easeInOut(float t) {
        if (t <= 0.5) {
            return (float) (0.5 - 2.0 * (0.5 - t) * (0.5 - t));
        } else
            return (float) (0.5 - Math.sqrt((t - 0.5f) * (1.5f - t)));
    }

    /**
     * 所有的Click事件
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_img_close_home:
                collapseBottomPanel();
                break;
            case R.id.id_btn_using_car_confirm:
                submitOrderCheck();
                break;
            case R.id.id_rl_search:
                // Both values are needed: currentCity comes from the location fix and
                // currentCityName from reverse geocoding, so the search opens only after both have
                // arrived.
                if (currentCity != null && currentCityName != null)
                    startActivityForResult(AddressSearchActivity.createIntent(currentCity, currentCityName), REQUEST_CODE_ADDRESS_SEARCH);
                else
                    toastS("地址获取失败，请检查网络");
                break;
            case R.id.id_rl_order:
                if (TextUtils.isEmpty(App.getToken())) {
                    gotoLogin();
                    return;
                }
                // Tapping the order bar with no loaded order does nothing beyond the login check.
                if (currentOrder != null) {
                    startActivity(OrderActivity.createIntent(currentOrder));
                    collapseBottomPanel();
                }
                break;
            case R.id.id_img_init_location:
                // With a known fix the camera just animates to it. Otherwise aMap is nulled so
                // that initMap fetches the map again, and the whole map and location setup is
                // rerun.
                if (currentLatLng != null && (currentLatLng.latitude != 0 || currentLatLng.longitude != 0)) {
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(currentLatLng));
                } else {
                    aMap = null;
                    initMap();
                    initLocationClient();
                }
                break;
            case R.id.id_btn_using_car:
                startNearbyOutletSearch();
                break;

            default:
                break;
        }
    }

    /**
     * The centre marker is hidden during the search. Each failure path goes through
     * showNoNearbyOutlet, which shows it again; the distance scan itself runs off the main thread.
     */
    private void startNearbyOutletSearch() {
        if (centerMarker != null)
            centerMarker.setVisible(false);
        if (outlets.size() == 0)
            showNoNearbyOutlet("暂无可用车辆");
        else if (!NetUtils.isConnected(this))
            showNoNearbyOutlet("网络连接超时");
        else
            new Thread(this::findNearestOutlet).start();
    }

    /**
     * Linear scan for the smallest distance from the map centre. Example: outlets at 1200 m and
     * 400 m leave the 400 m one in nearestOutlet. The UI work is posted back to the main thread
     * through the handler.
     */
    final void findNearestOutlet() {
        double distance;
        double min = Double.MAX_VALUE;
        synchronized (outlets) {
            for (OutletsModel model : outlets) {
                LatLng target = new LatLng(Double.valueOf(model.lat),
                        Double.valueOf(model.lng));
                if ((distance = LatLngUtil.getDistance(centerLatLng, target)) < min) {
                    nearestOutlet = model;
                    min = distance;
                }
            }
        }
        if (nearestOutlet != null)
            handler.post(this::showNearestOutlet);
    }

    final void showNearestOutlet() {
        LatLng tar = new LatLng(Double.valueOf(nearestOutlet.lat),
                Double.valueOf(nearestOutlet.lng));
        // Distance is measured again from the current centre; anything beyond 10000 m is rejected
        // with a message, and no panel opens.
        if (LatLngUtil.getDistance(centerLatLng, tar) > 10000) {//最大10000m
            showNoNearbyOutlet("附近十公里内暂无可用车辆");
        } else {
            double lng = Double.valueOf(nearestOutlet.lng),
                    lat = Double.valueOf(nearestOutlet.lat);
            StringBuilder title = new StringBuilder();
            // Builds the same seven-field title that addOutletMarker sets, so showOutletInfo can
            // parse a search result and a marker tap the same way: lat, lng, name, address, id,
            // count and details.
            title.append(lat).append(",").append(lng).append(",")
                    .append(nearestOutlet.name).append(",")
                    .append(nearestOutlet.address).append(",")
                    .append(nearestOutlet.id).append(",")
                    .append(nearestOutlet.count).append(",");
            // "--" stands in for empty details because String.split drops trailing empty strings,
            // so an empty last field would yield six parts and showOutletInfo would ignore the
            // title.
            if (TextUtils.isEmpty(nearestOutlet.details))
                title.append("--");
            else
                title.append(nearestOutlet.details);
            showOutletInfo(title.toString());
        }
    }

    /**
     * No panel opens, so the centre marker hidden for the search shows again.
     */
    private void showNoNearbyOutlet(String message) {
        T.showShort(this, message);
        if (centerMarker != null)
            centerMarker.setVisible(true);
    }

    /**
     * 添加订单时需要判断是否登录了
     *
     * @return true if logged
     */
    private boolean ensureLoggedIn() {
        if (TextUtils.isEmpty(App.getToken())) {
            gotoLogin();
            return false;
        }
        return true;
    }

    private void submitOrderCheck() {
        if (ensureLoggedIn()) {
            // -1 means the fragment has no car selected. Otherwise the order is not submitted
            // here: user info is reloaded, and showUserCompanies submits once its checks pass.
            if (dragFragment.getSelectedCarId() == -1L)
                T.showShort(this, "暂无可用车辆");
            else {
                awaitingOrderCheck = true;
                ((HomePresenter) presenter).loadUserInfo(buildUserInfoParams(), true);
            }
        }
    }

    private HashMap<String, Object> buildUserInfoParams() {
        HashMap<String, Object> params = new HashMap<>();
        return URLHelper.getUserInfo(new Gson().toJson(params));
    }

    /**
     * unitMember is included only when a company is chosen; -1 means none is selected.
     */
    private HashMap<String, Object> buildOrderSubmitParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("carId", dragFragment.getSelectedCarId());
        if (dragFragment.getSelectedCompanyId() != -1L)
            params.put("unitMember", dragFragment.getSelectedCompanyId());
        return URLHelper.orderSubmit(new Gson().toJson(params));
    }

    @Override
    public void showUserCompanies(CommonListDataModel<UserModel, UserCompanyModel> raw) {
        // Company choices are refreshed only by a plain user-info load (not one made for ordering)
        // that has a non-empty list and a user whose type is "1".
        if (raw != null && raw.list != null && raw.list.size() > 0 && !awaitingOrderCheck && raw.data != null && raw.data.type.equals("1"))
            dragFragment.setCompanies(raw.list);
        // Without user data, an order check stops with a message; a plain refresh just returns,
        // and the flag stays set for the next load.
        if (raw == null || raw.data == null) {
            if (awaitingOrderCheck) {
                T.showShort(this, "确认用车失败，无法获取用户信息");
            }
            return;
        }
        UserModel data = raw.data;
        App.setHeaderUrl(data.header_img);
        // The avatar URL may have changed, so the map icon is rebuilt from it.
        createLocationView();
        // The flag is cleared before any branch, so each submit attempt is answered once. Certify
        // "1" goes on to the deposit and refund checks, "3" gets a pending-review message, and any
        // other value, null included, opens the certification dialog.
        if (awaitingOrderCheck) {
            awaitingOrderCheck = false;
            if (!TextUtils.isEmpty(data.certify) && data.certify.equals("1")) {//认证已通过
                if (!data.type.equals("1")) {
                    // Missing amounts count as 0. Example: margin "200" and margin_system "500"
                    // gives 200 < 500, so the deposit dialog asks for 300.0. Users with type "1"
                    // skip this check entirely.
                    double margin = !TextUtils.isEmpty(data.margin) ?
                            Double.valueOf(data.margin) : 0;
                    double marginSystem = !TextUtils.isEmpty(data.margin_system) ?
                            Double.valueOf(data.margin_system) : 0;
                    if (margin < marginSystem) {//判断是否缴纳了保证金以及其他是否限制下单(refund)
                        showDepositDialog(data.mobile, marginSystem - margin);
                        return;
                    }
                }
                // An open deposit refund blocks ordering even when the deposit check has passed.
                if (data.refunding)
                    showRefundingToast();
                else
                    ((HomePresenter) presenter).submitOrder(buildOrderSubmitParams());
            } else if ("3".equals(data.certify)) {
                T.showShort(this, "证件信息正在审核中，暂无法下单！");
            } else {
                showAuthDialog(data);
            }
        }
    }

    /**
     * The dialog holds a dismiss button and a button that opens the licence upload screen for this
     * user.
     */
    private void showAuthDialog(final UserModel model) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_none_auth_layout, null);

        final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(contentView, false).build();
        dialog.show();

        contentView.findViewById(R.id.id_know).setOnClickListener(v -> dismissAuthDialog(dialog, v));
        contentView.findViewById(R.id.id_auth_now).setOnClickListener(v -> openAuthPage(model, dialog, v));
    }

    static void dismissAuthDialog(MaterialDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * A user with no data, or with an empty or "0" certify value, gets a blank upload form; anyone
     * else gets the form built from the UserModel.
     */
    void openAuthPage(UserModel data, MaterialDialog dialog, View view) {
        if (data == null || TextUtils.isEmpty(data.certify) || data.certify.equals("0"))
            startActivity(UploadLicenceActivity.Companion.newIntent());
        else
            startActivity(UploadLicenceActivity.Companion.newIntent(data));
        dialog.dismiss();
    }

    /**
     * The amount is printed with Java's default double formatting, so 300 appears as "300.0".
     */
    private void showDepositDialog(final String mobile, final double balance) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_deposit_charging_layout, null);
        AppCompatTextView tipText = (AppCompatTextView) contentView.findViewById(R.id.id_txt_deposit_tip);
        tipText.setText("您的信征认证通过啦！只需要缴纳\n¥" + balance + "保证金就可以使用我们的服务啦！");
        final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(contentView, false).build();
        dialog.show();
        contentView.findViewById(R.id.id_thinking_more).setOnClickListener(v -> dismissDepositDialog(dialog, v));
        contentView.findViewById(R.id.id_deposit_charging).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DepositChargingActivity.newIntent(mobile, balance));
                dialog.dismiss();
            }
        });
    }

    static void dismissDepositDialog(MaterialDialog dialog, View view) {
        dialog.dismiss();
    }

    private void showRefundingToast() {
        T.showShort(this, "正在申请退还保证金，无法下单");
    }

    /**
     * Forwards mobile, balance and status to goToAccount in that order, which places them in its
     * mobile, status and reason parameters.
     */
    private void showBalanceDialog(final String mobile, final int balance, final String status) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_balance_charging_layout, null);
        final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(contentView, false).build();
        dialog.show();
        contentView.findViewById(R.id.id_know).setOnClickListener(v -> dismissBalanceDialog(dialog, v));
        contentView.findViewById(R.id.id_balance_charging).setOnClickListener(v -> goToAccount(mobile, balance, status, dialog, v));
    }

    static void dismissBalanceDialog(MaterialDialog dialog, View view) {
        dialog.dismiss();
    }

    final void goToAccount(String mobile, int status, String reason, MaterialDialog dialog, View view) {
        startActivity(AccountActivity.createIntent(mobile, status, reason));
        dialog.dismiss();
    }

    /**
     * Returns every view to the browsing state and clears the walk route. Resetting panelAnchored
     * re-enables geocoding on camera stops, and the centre marker is pinned back to its saved
     * screen point.
     */
    public void collapseBottomPanel() {
        if (slidingPanel != null) {
            panelAnchored = false;
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            topBarLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            closeHomeButton.setVisibility(View.GONE);
            usingCarButton.setVisibility(View.VISIBLE);
            usingCarConfirmButton.setVisibility(View.GONE);
            dragFragment.showSlideUpIcon();
            clearWalkRoute();
            if (centerMarker != null) {
                centerMarker.setVisible(true);
                centerMarker.setPositionByPixels(centerScreenPoint.x, centerScreenPoint.y);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Any panel state other than hidden or collapsed is collapsed first, so only a collapsed
        // panel lets Back reach the base class's double-press exit.
        if (slidingPanel != null && slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN && slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            collapseBottomPanel();
            return;
        }
        super.onBackPressed();
    }

    /***********************************Activity的onActivityResult***********************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; each handler relies on its own null checks instead.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADDRESS_SEARCH)
            handlePoiResult(data);
        else if (requestCode == REQUEST_CODE_LOGIN)
            onLoginResult(data);
    }

    /**
     * The chosen point replaces startPoint and moves the camera at once; the camera-change
     * listener then takes over geocoding the new centre and loading its outlets.
     */
    private void handlePoiResult(Intent data) {
        if (data != null) {
            startPoint = data.getParcelableExtra("poi");
            if (startPoint != null)
                aMap.moveCamera(
                        CameraUpdateFactory.newLatLng(
                                new LatLng(
                                        startPoint.getLatitude(), startPoint.getLongitude()
                                )
                        )
                );
        }
    }

    /**
     * 登录结束
     *
     * @param data The Intent that carries the result data.
     */
    private void onLoginResult(Intent data) {
        loadUserInfoIfLogged();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {
        if (code == AMapException.CODE_AMAP_SUCCESS) {
            // A success code with no formatted address is treated like a failed request.
            if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null ||
                    regeocodeResult.getRegeocodeAddress().getFormatAddress() == null) {
                //查询失败处理
                Toast.makeText(this, "获取城市服务失败", Toast.LENGTH_SHORT).show();
            } else {
                String province = regeocodeResult.getRegeocodeAddress().getProvince();
                String city = regeocodeResult.getRegeocodeAddress().getCity();
                /**************************地址显示*******************************/
                currentCityName = city;
                String title = province + city;
                String desc = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                selectedAddressText.setText(
                        TextUtils.isEmpty(desc) ? "地址搜索失败..." : desc
                );
                /*********************************************************************/
                //根据地址获取城市id,展开网点
                long cityId = findCityId(city);
                // No outlet load is scheduled without a city id; findCityId has already asked for
                // a city-list reload, and the next camera stop retries.
                if (cityId != -1L) {
                    // A stop caused by zooming keeps the current outlets; only pans reschedule.
                    // The 300 ms delay together with removeCallbacks debounces repeated results.
                    if (!zoomChanged) {
                        if (pendingCityLoad != null)
                            handler.removeCallbacks(pendingCityLoad);
                        handler.postDelayed(pendingCityLoad = new OutletsLoadTask(cityId), 300L);
                    }
                    zoomChanged = false;
                    if (TextUtils.isEmpty(lastAddress) || !lastAddress.equals(title))
                        lastAddress = title;
                }
            }
        } else {
            Toast.makeText(this, "获取城市服务失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the id of the first cached city whose name is contained in the geocoded city, so
     * list order decides ties. Example: a geocoded "Xcity" matches a cached "X" that comes before
     * a cached "Xcity". With no match or no cache it requests the list again and returns -1.
     */
    private long findCityId(String city) {
        List<CityModel> cityModels = App.getCityList();
        if (cityModels != null) {
            for (CityModel model : cityModels) {
                if (!TextUtils.isEmpty(model.city) && city.contains(model.city)) {
                    return model.id;
                }
            }
        }
        //未有缓存进入本类获取或有缓存更新失败再去进行缓存更新操作
        ((HomePresenter) presenter).loadCityList(URLHelper.getMapForCityList());
        return -1L;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int code) {

    }

    /**
     * 展示可用车辆网点
     *
     * @param raw 可用车辆网点
     */
    @Override
    public void showOutlets(CommonListDataModel<Object, OutletsModel> raw) {
        // An empty or failed response leaves the previous markers in place. One MarkerOptions
        // instance is reused for every marker, its position and icon being overwritten each time.
        if (raw != null && raw.list != null && raw.list.size() != 0) {
            if (markerOptions == null)
                markerOptions = new MarkerOptions();
            addOutletMarkers(raw.list);
        }
    }

    /**
     * The old markers are cleared first. Models with a null count are skipped entirely; count "0"
     * still gets a marker but stays out of outlets, so the nearest search ignores it.
     */
    private void addOutletMarkers(List<OutletsModel> list) {
        clearOutlets();
        for (OutletsModel model : list) {
            if (model.count != null) {
                if (!model.count.equals("0"))
                    outlets.add(model);
                addOutletMarker(model);
            }
        }
    }

    /**
     * Shared builder for outlet markers; showOutlets creates it lazily before the first marker is
     * added.
     */
    private MarkerOptions markerOptions;

    private void animateMarker(@NonNull Marker marker) {
        if (marker != null) {
            // The animation is built once and reused for every marker passed in.
            if (scaleAnimation == null)
                scaleAnimation = MarkerAnimationUtils.getScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, 1, new LinearInterpolator());
            marker.setAnimation(scaleAnimation);
            marker.startAnimation();
        }
    }

    /**
     * Also recreates the centre marker at the current camera target, because each reload starts
     * from a clean marker set.
     */
    private void clearOutlets() {
        for (Marker marker : outletMarkers)
            marker.remove();
        outletMarkers.clear();
        outlets.clear();
        addCenterMarker();
    }

    /**
     * markerView点击到的处理逻辑
     *
     * @param marker 点击的markerView
     * @return true if consume the event
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The centre marker has no title, so tapping it falls through showOutletInfo's empty
        // check. Returning true consumes the tap, so the map's default marker handling does not
        // run.
        showOutletInfo(marker.getTitle());
        return true;
    }

    private void showOutletInfo(String title) {
        if (!TextUtils.isEmpty(title)) {
            String[] content = title.split(",");
            // Only a title that splits into exactly seven parts is used. A comma inside a name or
            // address changes the count, and the tap is then ignored.
            if (content != null && content.length == 7) {
                // Index 5 is the car count; an outlet with "0" cars shows a message and opens
                // nothing.
                if (content[5] == null || content[5].equals("0")) {
                    T.showShort(this, "该网点暂无可用车辆");
                    return;
                }
                clearWalkRoute();
                dragFragment.showTitleInfo(content);
                double lat = Double.valueOf(content[0]),
                        lng = Double.valueOf(content[1]);
                LatLonPoint endPoint = new LatLonPoint(lat, lng);
                // Distance and time are blanked until onWalkRouteSearched fills them, so values
                // from a previous outlet never remain.
                dragFragment.setDistance("");
                dragFragment.setWalkingTime("");
                planWalkRoute(endPoint);
                // The panel is anchored only when opening; choosing another outlet while it is
                // open just updates the content and the route.
                if (!panelAnchored) {
                    panelAnchored = true;
                    anchorPanel();
                }
            }
        }
    }

    private void anchorPanel() {
        if (centerMarker != null)
            centerMarker.setVisible(false);
        panelAnchored = true;
        // The 0.6 anchor is what the panel listener detects, raising it to 0.75 after 200 ms.
        slidingPanel.setAnchorPoint(0.6f);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        topBarLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        closeHomeButton.setVisibility(View.VISIBLE);
        usingCarButton.setVisibility(View.GONE);
        usingCarConfirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * "host" carries the city id from findCityId.
     */
    private HashMap<String, Object> buildOutletsParams(long id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("host", id);
        return URLHelper.getOutletsList(new Gson().toJson(params));
    }

    /**
     * 规划从START到型号网点的路线
     *
     * @param endPoint 终点
     */
    private void planWalkRoute(LatLonPoint endPoint) {
        if (canCalculateRoute) {
            canCalculateRoute = false;
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            RouteSearch.WalkRouteQuery walkRouteQuery = new RouteSearch.WalkRouteQuery(fromAndTo);
            routeSearch.calculateWalkRouteAsyn(walkRouteQuery);
        }
    }

    /**
     * 增加网点MarkerView
     *
     * @param model 网点model
     */
    private void addOutletMarker(@NonNull OutletsModel model) {
        double lng = Double.valueOf(model.lng);
        double lat = Double.valueOf(model.lat);
        // A marker is skipped when either coordinate is exactly 0. The model is still added to
        // outlets by addOutletMarkers if its count is nonzero.
        if (lng != 0 && lat != 0) {
            LatLng latLng = new LatLng(lat, lng);
            markerOptions.position(latLng);
            View view = LayoutInflater.from(this).inflate(R.layout.icon_for_map, null);
            ((AppCompatTextView) view.findViewById(R.id.id_txt_car_count))
                    .setText(!TextUtils.isEmpty(model.count) ? model.count : "0");
            markerOptions.icon(BitmapDescriptorFactory.fromView(view));
            outletMarker = aMap.addMarker(markerOptions);
            outletMarkers.add(outletMarker);
            StringBuilder title = new StringBuilder();
            title.append(lat).append(",").append(lng).append(",")
                    .append(model.name).append(",")//网点名称
                    .append(model.address).append(",")//网点地址
                    .append(model.id).append(",")//网点ID
                    .append(model.count).append(",");//网点可用车辆
            if (TextUtils.isEmpty(model.details))
                title.append("--");
            else
                title.append(model.details);
            outletMarker.setTitle(title.toString());
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * 步行路径规划回调函数
     *
     * @param result 规划结果
     * @param code   规划状态码
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int code) {
        // Re-enabled before any result check, so a failed or empty search does not block later
        // route requests.
        canCalculateRoute = true;
        if (result != null && code == AMapException.CODE_AMAP_SUCCESS) {
            List<WalkPath> walkPaths = result.getPaths();
            if (walkPaths != null && walkPaths.size() != 0) {
                // Only the first path is drawn and measured. Example: 850 m and 610 s are passed
                // through AMapUtil's friendly formatters before reaching the fragment.
                WalkPath path = walkPaths.get(0);
                path.getSteps();
                float distance = path.getDistance();
                long duration = path.getDuration();
                walkRouteOverlay = new CustomWalkRouteOverlay(this, aMap, path, result.getStartPos(), result.getTargetPos());
                walkRouteOverlay.removeFromMap();
                walkRouteOverlay.addToMap();
                String mDuration = AMapUtil.getFriendlyTime((int) duration);
                String mDistance = AMapUtil.getFriendlyLength((int) distance);
                dragFragment.setWalkingTime(mDuration);
                dragFragment.setDistance(mDistance);
            } else {
                T.showShort(this, getStringResource(R.string.cannot_find_route));
            }
        } else {
            T.showShort(this, getStringResource(R.string.cannot_find_route));
        }
    }

    /**
     * 清除Outlet-MarkerView对应的Walk行程
     */
    private void clearWalkRoute() {
        // Only the most recent overlay is tracked, so only that one is removed.
        if (walkRouteOverlay != null)
            walkRouteOverlay.removeFromMap();
    }

    @Override
    public void showOrders(CommonListDataModel<Object, CarOrderModel> list) {
        // Only the first order in the list is considered. A status that is empty, "3" or "6" hides
        // the order bar; any other status is shown.
        if (list != null && list.list != null && list.list.size() != 0 && list.list.get(0) != null) {
            currentOrder = list.list.get(0);
            // Example: status "1" while resumed schedules another refresh in 45 s, and that
            // refresh can schedule the next, so polling continues until the status changes or the
            // activity pauses. Any other status cancels the pending poll.
            if (!TextUtils.isEmpty(currentOrder.status)
                    && (!currentOrder.status.equals("3") && !currentOrder.status.equals("6"))) {
                /**********************************显示当前Order的数据********************************************/
                Log.d(TAG, "取到的订单---->" + currentOrder.toString());
                displayOrder(currentOrder);
                /***********************************刷新订单数据,45s****************************************************************/
                if (!TextUtils.isEmpty(currentOrder.status) && (currentOrder.status.equals("1")) && resumed)
                    handler.postDelayed(orderPollTask = new OrderPollTask(), 45000L);
                else if (orderPollTask != null)
                    handler.removeCallbacks(orderPollTask);
            } else
                clearCurrentOrder();
        } else
            clearCurrentOrder();
    }

    /**
     * Hides the bar and drops the cached order, so a tap on the order bar does nothing until a new
     * order loads.
     */
    private void clearCurrentOrder() {
        currentOrder = null;
        orderLayout.setVisibility(View.GONE);
    }

    /**
     * 显示OrderModel
     *
     * @param model orderModel
     */
    private void displayOrder(CarOrderModel model) {
        if (model != null) {
            orderLayout.setVisibility(View.VISIBLE);
            orderCarNameText.setText(model.car_model + "/" + model.car_no);
            String status = OrderStatusHelper.getTextByOrderStatus(model.status);
            String payStatus = OrderStatusHelper.getTextByPayment(model.payment);
            if (status.equals("已完成") && !payStatus.equals("已支付"))
                orderStatusText.setText(payStatus);
            else
                orderStatusText.setText(status);
            if (!TextUtils.isEmpty(model.total))
                orderPriceText.setText("¥" + model.total);
        }
    }

    /**
     * 下单后，收到服务器返回的信息
     *
     * @param raw order model
     */
    @Override
    public void showOrder(CommonDataModel<CarOrderModel> raw) {
        // The company id is passed on only when one is selected (not -1). Either way the panel
        // collapses after the order screen opens.
        if (raw != null && raw.data != null) {
            if (dragFragment.getSelectedCompanyId() != -1L) {
                long id = dragFragment.getSelectedCompanyId();
                startActivity(OrderActivity.createIntent(raw.data, id));
            } else
                startActivity(OrderActivity.createIntent(raw.data));
            collapseBottomPanel();
        } else {
            // With no response at all, only the fixed prefix is shown.
            T.showShort(this, "用车失败, " + (raw != null ? raw.message : ""));
        }
    }

    @Override
    public void showAds(final CommonListDataModel<Object, AdModel> ad) {
        if (ad != null && ad.list != null && ad.list.size() != 0) {
            pendingAd = ad;
            showAdDelayed(ad);
        }
    }

    /**
     * Each call posts its own task. adDialogShowing and resumed, checked when the task runs, stop
     * more than one ad screen from opening.
     */
    private void showAdDelayed(CommonListDataModel<Object, AdModel> ad) {
        handler.postDelayed(() -> showAdDialog(ad), 2000);
    }

    /**
     * Clearing pendingAd after launch keeps onResume from showing the same ad again.
     */
    final void showAdDialog(CommonListDataModel ad) {
        if (resumed && !adDialogShowing) {
            adDialogShowing = true;
            startActivity(AdSmallDialogActivity.Companion.newIntent(ad));
            pendingAd = null;
        }
    }

    /**
     * 获取广告图片参数
     *
     * @return model
     */
    private HashMap<String, Object> buildAdParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 1);
        return URLHelper.getAdPic(new Gson().toJson(params));
    }

    /**
     * Re-enters refreshOrderState, whose reply reaches showOrders, which decides whether to post
     * another poll; this forms the 45 s polling loop.
     */
    private class OrderPollTask implements Runnable {
        @Override
        public void run() {
            refreshOrderState();
        }
    }

    /**
     * Carries the city id chosen in onRegeocodeSearched, so a task that was debounced and then
     * replaced never loads a stale city.
     */
    private class OutletsLoadTask implements Runnable {

        private long host;

        public OutletsLoadTask(long host) {
            this.host = host;
        }

        @Override
        public void run() {
            loadOutlets(host);
        }
    }

    /**
     * The dialog cannot be cancelled, and a second event does not stack another dialog while one
     * is showing; its only way out is the re-login action.
     */
    private void showReLoginDialog(String reLoginTip) {
        if (reLoginDialog == null || !reLoginDialog.isShowing()) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_re_login_layout, null);
            ((AppCompatTextView) contentView.findViewById(R.id.id_txt_re_login_tip)).setText(reLoginTip);
            reLoginDialog = new MaterialDialog.Builder(this)
                    .cancelable(false)
                    .customView(contentView, false)
                    .build();
            reLoginDialog.show();
            contentView.findViewById(R.id.id_txt_re_login).setOnClickListener(this::onReLoginClick);
        }
    }

    /**
     * gotoLogin clears the token and order before the dialog is dismissed and the login screen
     * opens.
     */
    private void onReLoginClick(View view) {
        gotoLogin();
        reLoginDialog.dismiss();
    }

    /**
     * EventBus delivers the event on the main thread, so the dialog can be built right away; an
     * event with no payload is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivedReLoginCommand(ReLoginEvent event) {
        if (event != null)
            showReLoginDialog(event.mReLoginTip);
    }

}
