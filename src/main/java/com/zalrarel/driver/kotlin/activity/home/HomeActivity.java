/*
 * Drives a driver app's home screen: a map that follows the user's location, a pin fixed at screen
 * centre, and the outlets near whatever point that pin marks. Once location permission is granted,
 * setupMap and setupLocationClient start location fixes; the first fix moves the camera, and each
 * settled camera move reverse-geocodes the centre in onRegeocodeSearched. That callback maps the
 * city name to an id and, after a 300 ms debounce on the shared static mainHandler,
 * OutletsLoadTask asks HomePresenter for outlets, user info and order count. The on* callbacks
 * receive the presenter's replies and redraw outlet markers, the auth banner, the current-order
 * card, the message badge and ad dialogs. Each outlet is encoded as a seven-field comma string; a
 * marker tap or the use-car button decodes it and opens the reservation screen.
 */
package com.zalrarel.driver.kotlin.activity.home;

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
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fendatix.base.activity.DkBasePermissionActivity;
import com.fendatix.base.event.ReLoginEvent;
import com.fendatix.base.model.AdModel;
import com.fendatix.base.model.CarOrderModel;
import com.fendatix.base.model.CerCountModel;
import com.fendatix.base.model.CityModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.CommonListPageDataModel;
import com.fendatix.base.model.MsgCountModel;
import com.fendatix.base.model.MsgModel;
import com.fendatix.base.model.OutletsModel;
import com.fendatix.base.model.UserCompanyModel;
import com.fendatix.base.model.UserModel;
import com.fendatix.base.support.helper.ApiLevelHelper;
import com.fendatix.base.support.helper.OrderStatusHelper;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.base.support.utils.DensityUtils;
import com.fendatix.base.support.utils.NetUtils;
import com.fendatix.base.support.utils.SPUtils;
import com.fendatix.base.support.utils.T;
import com.fendatix.base.widget.slidinguppanel.SlidingUpPanelLayout;
import com.fendatix.common.base.BasePresenter;
import com.fendatix.common.utils.android.ImageLoaderUtil;
import com.fendatix.common.utils.java.PreferenceUtils;
import com.fendatix.corelib.CoreApplication;
import com.fendatix.maplib.overlay.CustomWalkRouteOverlay;
import com.fendatix.maplib.utils.LatLngUtil;
import com.fendatix.maplib.utils.MarkerAnimationUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalrarel.driver.R;
import com.zalrarel.driver.activity.ad.AdSmallDialogActivity;
import com.zalrarel.driver.activity.userinfo.UploadLicenceActivity;
import com.zalrarel.driver.app.App;
import com.zalrarel.driver.presenter.home.HomePresenter;
import com.zalrarel.driver.view.home.HomeView;
import com.zalrarel.driver.kotlin.activity.login.LoginActivitykt;
import com.zalrarel.driver.kotlin.activity.message.MsgActivitykt;
import com.zalrarel.driver.kotlin.activity.order.CarReserveActivitykt;
import com.zalrarel.driver.kotlin.activity.order.OrderActivitykt;
import com.zalrarel.driver.kotlin.activity.user.AuthenActivity;
import com.zalrarel.driver.kotlin.activity.user.UserCenterActivitykt;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Combines the home view for HomePresenter with the map's location source, marker, geocode and
 * location listeners, so each async reply lands back in one of these methods on the main thread.
 */
public class HomeActivity extends DkBasePermissionActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, AMapLocationListener, AMap.OnMarkerClickListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener, HomeView {
    /*----------tag----------*/
    public static final int LOCATION_PERMISSION_REQUEST = 1;
    private static final int REQUEST_CODE_LOCATION_LOG = 2;
    private static final int REQUEST_CODE_USER_INFO = 1;
    /**
     * Static, so every instance posts its delayed ad, outlet and order tasks to the same handler;
     * onDestroy clears every callback and message on it.
     */
    private static Handler mainHandler = new Handler();
    /*----------base----------*/
    private SlidingUpPanelLayout slidingPanel;
    private MapView mapView;
    private AppCompatImageButton locationButton;
    private RelativeLayout searchLayout;
    private AppCompatTextView selectedAddressText;

    /*----------order----------*/
    private RelativeLayout orderLayout;
    private RelativeLayout authLayout;
    private AppCompatTextView carNameText, carStatusText, carPriceText;
    private AppCompatButton usingCarButton, secondaryButton;
    private CarOrderModel currentOrder;


    /*----------f填充model,图片----------*/
    private MaterialDialog reLoginDialog;
    private CerCountModel certifyCount;
    /**
     * Held until showAdDialogDelayed's runnable fires while resumed; if the screen is paused first
     * the ads stay here and onResume retries them.
     */
    private CommonListDataModel<Object, AdModel> pendingAds;// 记录需要展示的广告
    /**
     * Set when the ad screen is started; onResume clears it and also resets hasLocatedOnce, so the
     * next fix re-centres the camera after the ad closes.
     */
    private boolean adDialogShowing;
    private TextView msgCountView;
    private MsgCountModel msgCount;


    /*----------地图相关----------*/
    private Marker outletMarker;
    /**
     * Screen pixel where the centre pin is fixed; setPositionByPixels keeps the pin at that spot
     * while the map pans under it.
     */
    private Point centerScreenPoint;
    /**
     * Geographic point under the centre pin, refreshed on each settled camera move and used as the
     * origin for nearest-outlet distances.
     */
    private LatLng centerLatLng;
    private MarkerOptions outletMarkerOptions;
    private CustomWalkRouteOverlay walkRouteOverlay;
    /**
     * Stays 0 until the first fix sets 13; while it is 0, onCameraChangeFinish does not treat a
     * move as a zoom.
     */
    private float lastZoomLevel;
    private Animation markerScaleAnimation;
    private AMap aMap;
    private Marker centerMarker;

    private AppCompatImageView msgButton;
    private AppCompatTextView authStatusText;
    private AppCompatTextView authActionText;
    private MyLocationStyle myLocationStyle;

    /*----------定位相关----------*/
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private LatLng userLatLng = null;
    private OnLocationChangedListener locationChangedListener;
    private String locationCity;
    /**
     * Read only in the camera-finish listener: while true, zoom-only moves return early and no
     * reverse geocode is started.
     */
    private boolean skipCameraUpdate = false;
    private boolean hasLocatedOnce = false;
    private boolean autoLocate = true;


    /*----------搜索相关----------*/
    private GeocodeSearch geocodeSearch;
    private LatLonPoint centerPoint;
    /**
     * Time in milliseconds of the last finger-down on the map, used to tell a quick tap from a
     * drag.
     */
    private long lastMapTouchTime;
    /**
     * When false, the next camera-finish event is consumed and the flag goes back to true;
     * moveCameraToCenter clears it so its own snap-back animation does not start another geocode.
     */
    private boolean skipNextCameraFinish = true;

    /*----------outlet----------*/
    private boolean outletsLoaded = false;
    private OutletsLoadTask outletsLoadTask;
    private List<OutletsModel> outlets = new ArrayList<>();
    private OutletsModel nearestOutlet = null;
    /**
     * Marks that the last camera move changed the zoom; onRegeocodeSearched then skips the outlet
     * reload and clears the flag.
     */
    private boolean cameraChangedByZoom = false;

    /**********************************基础参数*********************************/
    private String currentCity, lastFullAddress;
    private OrderRefreshTask orderRefreshTask;

    /**
     * 是否已经销毁
     */
    private boolean destroyed = false;
    /**
     * True between onResume and onPause; gates ad dialogs and the 45-second order refresh.
     */
    private boolean resumed = false;


    /**
     * Builds the intent on the application context; no flags are added.
     */
    public static Intent newIntent() {
        return new Intent(CoreApplication.getCoreApplication(), HomeActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_layout;
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Overridable hook; the rest of the class casts presenter to HomePresenter, so any override
     * must return that type or a subclass of it.
     */
    protected HomePresenter newPresenter() {
        return new HomePresenter();
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // Views are bound before mapView.onCreate, and mapView.onCreate must come before
        // checkLocationPermission, because setupMap calls mapView.getMap.
        bindViews();

        mapView.onCreate(savedInstanceState);

        setEnableDoubleClickExitApplication(true);

        checkLocationPermission();

        // The geocoder is first used from camera-finish callbacks, which arrive after the map has
        // started animating.
        initGeocodeSearch();

        loadUserInfo();

        // The remaining loads are network requests whose replies come back through the on* view
        // callbacks.
        loadCityListIfMissing();

        loadOrderCount();

        showFirstUseTip();
    }

    private void bindViews() {
        // Views come from three resource packages: the base library, the evpop module and this
        // app.
        mapView = (MapView) findViewById(com.fendatix.base.R.id.id_map);
        ((AppCompatImageView) findViewById(com.fendatix.base.R.id.id_toolbar_left)).setOnClickListener(v -> {
            if (ensureLoggedIn()) startActivity(UserCenterActivitykt.Companion.newIntent());
        });

        selectedAddressText = (AppCompatTextView) findViewById(com.fendatix.evpop.R.id.id_txt_selected_addr);

        searchLayout = (RelativeLayout) findViewById(com.fendatix.evpop.R.id.id_rl_search);
        searchLayout.setAlpha(0.9f);
        searchLayout.setOnClickListener(this);

        orderLayout = (RelativeLayout) findViewById(R.id.id_rl_order);

        authLayout = (RelativeLayout) findViewById(R.id.layout_authon);
        authStatusText = (AppCompatTextView) authLayout.findViewById(R.id.id_txt_authon_status);
        authActionText = (AppCompatTextView) authLayout.findViewById(R.id.id_txt_authon_goauthon);
        authActionText.setOnClickListener(this);

        orderLayout.setOnClickListener(this);
        carNameText = (AppCompatTextView) findViewById(R.id.id_txt_order_car_name);
        carPriceText = (AppCompatTextView) findViewById(R.id.id_txt_order_car_price);
        carStatusText = (AppCompatTextView) findViewById(R.id.id_txt_order_car_status);
        msgCountView = (TextView) findViewById(R.id.txt_home_msg);
        msgButton = (AppCompatImageView) findViewById(com.fendatix.base.R.id.id_toolbar_right);
        msgButton.setOnClickListener(this);
        locationButton = (AppCompatImageButton) findViewById(R.id.id_img_init_location);
        locationButton.setOnClickListener(this);

        usingCarButton = (AppCompatButton) findViewById(R.id.id_btn_using_car);
        usingCarButton.setOnClickListener(this);
        // Before Lollipop the button gets a selector drawable as its background.
        if (ApiLevelHelper.isLowerThan(Build.VERSION_CODES.LOLLIPOP)) {
            usingCarButton.setBackgroundResource(R.drawable.selector_using_car);
        }
    }

    private void showFirstUseTip() {
        // The preference defaults to true, so a fresh install sees the tip screen once; the flag
        // is then stored as false and later launches request ads instead.
        Boolean isFirst = (Boolean) SPUtils.get(CoreApplication.getCoreApplication(), "isFirstShowUserTipHome", true);
        if (isFirst) {
            startActivity(UserTipActivitykt.newIntent("1"));
            SPUtils.put(CoreApplication.getCoreApplication(), "isFirstShowUserTipHome", false);
        } else {
            loadAdPicIfConnected();
        }
    }

    /**
     * 检查定位权限
     */
    private void checkLocationPermission() {
        // 如果没有获取定位权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // 是否提示弹窗
            if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // 提示并获取定位
                showLocationPermissionRationale();
            } else {
                // 直接获取定位
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION_REQUEST);
            }
        } else {
            // 有权限，设置地图，设置定位client
            setupMap();
            setupLocationClient();
        }
    }

    private void initGeocodeSearch() {
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    private void loadOrderCount() {
        // Skipped when there is no token, so logged-out users send no order request.
        if (!TextUtils.isEmpty(App.getToken())) {
            ((HomePresenter) presenter).getOrderCount(buildOrderCountParams());
        }
    }

    /*
    *获取订单数量参数
    * */
    private HashMap<String, Object> buildOrderCountParams() {
        // Serialized as the JSON object {"bCounter":false} and wrapped by URLHelper into the
        // request map.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bCounter", false);
        String json = new Gson().toJson(params);
        return URLHelper.getorcCount(json);
    }

    /**
     * 拉取用户信息
     */
    private void loadUserInfo() {
        if (!TextUtils.isEmpty(App.getToken())) {
            ((HomePresenter) presenter).getUserInfo(buildUserInfoParams(), false);
        }
    }

    /**
     * 城市列表为空时尝试读取一下城市列表
     */
    private void loadCityListIfMissing() {
        // Only when no list is cached; findCityId also refetches when a city fails to match.
        if (App.getCityList() == null) {
            ((HomePresenter) presenter).getCityList(URLHelper.getMapForCityList());
        }
    }

    /**
     * 在网络连通情况下尝试获取广告图
     */
    private void loadAdPicIfConnected() {
        // Ad requests are skipped offline, so no ad shows until a later launch.
        if (NetUtils.isConnected(this)) {
            ((HomePresenter) presenter).getAdPic(buildAdParams());
        }
    }

    /**
     * Login is started for a result with REQUEST_CODE_USER_INFO, so onActivityResult reloads user
     * info when login returns.
     */
    private void logoutAndLogin() {
        clearCurrentOrder();
        App.setHeaderUrl(null);
        App.clearToken();
        startActivityForResult(LoginActivitykt.Companion.newIntent(), REQUEST_CODE_USER_INFO);
    }

    private void setupMap() {
        if (aMap == null) {
            // Kept after the first call; the relocate button nulls it on purpose so the map is
            // fetched and configured again.
            aMap = mapView.getMap();
        }

        aMap.setLocationSource(this);

        // Restores the position stored by onLocationChanged so the camera starts near the last
        // known fix before a new one arrives.
        LatLng latLng = PreferenceUtils.getObject(getRxContext(), "userLatLng", LatLng.class);
        if (latLng != null) {
            Log.e("CameraUpdateFactory", latLng.toString());
            aMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), 4000, null);
        }

        // A 4000 ms zoom to level 13; the first fix later sets lastZoomLevel to the same 13.
        aMap.animateCamera(CameraUpdateFactory.zoomTo(13), 4000, null);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        // Pinch zoom scales about the map centre, so the point under the fixed centre pin stays
        // put while zooming.
        aMap.getUiSettings().setGestureScaleByMapCenter(true);

        aMap.setOnMarkerClickListener(this);

        // Enabling my-location makes the map call activate with its OnLocationChangedListener.
        aMap.setMyLocationEnabled(true);
        setLocationStyle(createLocationIcon());

        aMap.setOnMapTouchListener(motionEvent -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only finger-down is recorded; the camera-finish listener compares this time
                    // against 200 ms.
                    lastMapTouchTime = System.currentTimeMillis();
                    break;
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // A change from a non-zero lastZoomLevel counts as a zoom. Example: lastZoomLevel
                // 13, finished at 14 gives lastZoomLevel 14 and cameraChangedByZoom true.
                if (lastZoomLevel != 0 && cameraPosition.zoom != lastZoomLevel) {
                    lastZoomLevel = cameraPosition.zoom;
                    cameraChangedByZoom = true;
                    if (skipCameraUpdate) {
                        return;
                    }
                }
                // Consumes the single finish event that follows moveCameraToCenter's animation.
                if (!skipNextCameraFinish) {
                    skipNextCameraFinish = true;
                    return;
                }
                // 触摸后200ms以内结束且未缩放时，回到中心点
                if (System.currentTimeMillis() - lastMapTouchTime < 200 && !cameraChangedByZoom) {
                    moveCameraToCenter();
                } else {
                    centerPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                    centerLatLng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                    if (!skipCameraUpdate) {
                        reverseGeocodeCenter();
                    }
                }
            }
        });

        // The centre pin needs projection data, so it is added only once the map has loaded.
        aMap.setOnMapLoadedListener(() -> addCenterMarker());
    }

    private View createLocationIcon() {
        return LayoutInflater.from(this).inflate(R.layout.icon_mylocation_layout, null);
    }

    private void setLocationStyle(View view) {
        // The accuracy circle is made fully transparent, and the rotate-no-centre type lets the
        // location dot rotate without dragging the camera to each fix.
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(view));
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setMyLocationStyle(myLocationStyle);
    }

    private void moveCameraToCenter() {
        // A null centre or exactly (0,0) is treated as unknown and nothing moves.
        if (centerLatLng != null && (centerLatLng.latitude != 0 || centerLatLng.longitude != 0)) {
            skipNextCameraFinish = false;
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(centerLatLng));
        }
    }

    /**
     * 逆地理编码，获取地址，填充搜索栏。
     */
    public void reverseGeocodeCenter() {
        // A placeholder text shows until onRegeocodeSearched replaces it.
        selectedAddressText.setText(getStringResource(R.string.search_addr_tip));
        // Searches within 200 metres of centerPoint, with AMAP as the coordinate type of the
        // point.
        RegeocodeQuery query = new RegeocodeQuery(centerPoint, 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 初始化定位客户端
     */
    private void setupLocationClient() {
        // The client that activate may have started is replaced, so it is stopped and released first.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        locationOption.setOnceLocation(false);
        locationOption.setNeedAddress(true);
        locationOption.setInterval(20 * 1000);
        locationOption.setHttpTimeOut(15 * 1000);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 显示定位权限提示弹窗
     */
    private void showLocationPermissionRationale() {
        new MaterialDialog.Builder(this)
                .title(getStringResource(R.string.prompt))
                .content(getStringResource(R.string.location_permission_tip))
                .positiveText(getStringResource(R.string.sure))
                .onPositive((dialog, which) -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION_REQUEST))
                .build()
                .show();
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            // 启动定位
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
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
     * 定位回调
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are dropped until the map has supplied its listener through activate, and any fix
        // with a non-zero error code is ignored.
        if (locationChangedListener != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                locationChangedListener.onLocationChanged(amapLocation);
                userLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // Saved so setupMap can pre-position the camera on the next start.
                PreferenceUtils.putObject(getRxContext(), "userLatLng", userLatLng);

                // Published to URLHelper's static fields, from where other requests can read the
                // user's position.
                URLHelper.lat = userLatLng.latitude;
                URLHelper.lng = userLatLng.longitude;
                locationCity = amapLocation.getCity();
                App.setCity(locationCity);

                // Only the first good fix moves the camera; later fixes update the dot and state
                // without panning away from the user's choice.
                if (!hasLocatedOnce) {
                    hasLocatedOnce = true;
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 13));
                    lastZoomLevel = 13;
                }
            }
        }
    }

    /**
     * 拉取网点列表
     */
    private void loadOutlets(long cityId) {
        // prepareOutletsRequest is called before each outlet request.
        if (presenter != null) {
            ((HomePresenter) presenter).prepareOutletsRequest();
            ((HomePresenter) presenter).getOutletsList(buildOutletsParams(cityId));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 定位权限通过，设置地图，并开始定位
                    setupMap();
                    setupLocationClient();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mapView.onResume();

        createLocationIcon();

        if (adDialogShowing) {
            adDialogShowing = false;
            // Clearing hasLocatedOnce makes the next fix re-centre the camera after an ad was
            // shown.
            hasLocatedOnce = false; // 重新获取一次地理位置
        }
        resumed = true;
        // Runs after resumed is set, so a deferred ad can now pass the resumed check in
        // showAdDialogDelayed.
        showPendingAd();

        refreshCurrentOrder();

        if (!TextUtils.isEmpty(App.getToken())) {
            ((HomePresenter) presenter).getMsgList(buildMsgListParams());
        }

    }

    /**
     * 刷新当前正在进行的订单
     */
    private void refreshCurrentOrder() {
        if (!TextUtils.isEmpty(App.getToken())) {
            if (orderRefreshTask != null) mainHandler.removeCallbacks(orderRefreshTask);
            ((HomePresenter) presenter).getCurrentOrder(buildCurrentOrderParams());
        } else {
            clearCurrentOrder();
        }
    }

    private HashMap<String, Object> buildMsgListParams() {
        // An empty JSON object, {}, is sent as the request body.
        HashMap<String, Object> params = new HashMap<>();
        return URLHelper.getMsgList(new Gson().toJson(params));
    }

    /**
     * 展示广告图
     */
    private void showPendingAd() {
        // Skipped while an ad screen is already up, so one ad response is not shown twice.
        if (pendingAds != null && !adDialogShowing) {
            showAdDialogDelayed(pendingAds);
        }
    }

    /**
     * The default avatar shows while the header URL loads; the location style is rebuilt from
     * locationView after success, failure or cancel, and straight away when there is no URL.
     */
    private void loadHeaderImage(final CircleImageView headerImage, final View locationView) {
        if (!TextUtils.isEmpty(App.getHeaderUrl())) {
            ImageLoaderUtil.getInstance(HomeActivity.this).displayImage(headerImage, App.getHeaderUrl(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    headerImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_location_header_default));
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    headerImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_location_header_default));
                    setLocationStyle(locationView);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    setLocationStyle(locationView);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    headerImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_location_header_default));
                    setLocationStyle(locationView);
                }
            });
        } else {
            headerImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_location_header_default));
            setLocationStyle(locationView);
        }
    }

    private HashMap<String, Object> buildCurrentOrderParams() {
        HashMap<String, Object> params = new HashMap<>();
        // Sends an empty JSON object, as the message list does.
        return URLHelper.getCurrentOrderList(new Gson().toJson(params));
    }

    @Override
    protected void onPause() {
        super.onPause();

        mapView.onPause();

        // Cleared before deactivate so delayed ad and refresh tasks see the pause.
        resumed = false;

        deactivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mapView.onDestroy();
        destroyed = true;
        destroyLocationClient();

        // Null removes every callback and message on the shared handler, covering pending outlet,
        // order and ad tasks.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void destroyLocationClient() {
        // Releases the client without calling stopLocation, then drops the client and its option.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    private void addCenterMarker() {
        // Uses the current camera target, which sits at screen centre, to find the pixel point for
        // the pin.
        LatLng latLng = aMap.getCameraPosition().target;
        centerScreenPoint = aMap.getProjection().toScreenLocation(latLng);
        // The old pin is removed first; this method also runs after aMap.clear, so repeated calls
        // leave exactly one centre pin.
        if (centerMarker != null) {
            centerMarker.remove();
        }
        centerMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(this).inflate(R.layout.marker_for_map_search_layout, null))));
        centerMarker.setPositionByPixels(centerScreenPoint.x, centerScreenPoint.y);

    }

    /**
     * marker上下移动动画。
     */
    public void animateCenterMarker() {
        if (centerMarker != null) {
            LatLng centerMarkerLatLng = centerMarker.getPosition();
            // The target is 20 dp above the pin in screen pixels, converted back to a LatLng for
            // the translate animation.
            Point centerPoint = aMap.getProjection().toScreenLocation(centerMarkerLatLng);
            centerPoint.y -= DensityUtils.dp2px(this, 20);
            LatLng latLng = aMap.getProjection().fromScreenLocation(centerPoint);
            Log.e("getProjection", centerMarkerLatLng.toString() + "");

            Animation animation = new TranslateAnimation(latLng);
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // The curve rises and returns: input 0 gives 0, 0.25 gives 0.375, 0.5 gives
                    // 0.5, 0.75 gives about 0.067 and 1 gives 0, so over 300 ms the pin goes up
                    // half the 20 dp (10 dp) and lands back where it started.
                    if (input <= 0.5) {
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5f - Math.sqrt((input - 0.5f) * (1.5f - input)));
                    }
                }
            });
            animation.setDuration(300);
            centerMarker.setAnimation(animation);
            centerMarker.startAnimation();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.fendatix.evpop.R.id.id_rl_search:
                // Both the device city and the geocoded centre city must be known before search
                // opens; otherwise only a toast is shown.
                if (locationCity == null || currentCity == null) {
                    toastS("\u5730\u5740\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
                    return;
                }
                // Opened for a result; handleSearchResult moves the camera to the chosen point.
                startActivityForResult(AddressSearchActivitykt.newIntent(), REQUEST_CODE_LOCATION_LOG);
                break;
            case R.id.id_rl_order:
                if (ensureLoggedIn()) {
                    // Nothing opens when logged in but there is no active order.
                    if (currentOrder != null) {
                        startActivity(OrderActivitykt.newIntent(currentOrder));
                    }
                }
                break;
            case com.fendatix.base.R.id.id_toolbar_right: {
                //跳转通知页面
                if (ensureLoggedIn()) {
                    startActivity(MsgActivitykt.newIntent());
                }
            }
            break;
            case R.id.id_txt_authon_goauthon:
                //去认证
                if (certifyCount == null) {
                    toastL("\u83b7\u53d6\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    return;
                }
                String remainCount = certifyCount.getRemainCertifyCount();
                // The remaining count is a string; a non-numeric value throws
                // NumberFormatException here. A positive count opens the certify screen, and zero
                // or less opens licence upload.
                if (Integer.parseInt(remainCount) > 0) {
                    startActivity(AuthenActivity.Companion.newIntent(certifyCount));
                } else {
                    startActivity(UploadLicenceActivity.newIntent());
                    return;
                }
                break;
            case R.id.id_img_init_location:
                //重新定位
                if (userLatLng != null && (userLatLng.latitude != 0 || userLatLng.longitude != 0)) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 13));
                } else {
                    aMap = null;
                    setupMap();
                    setupLocationClient();
                }
                break;
            case R.id.id_btn_using_car: {
                findNearestOutlet();
            }
            break;
        }
    }

    /**
     * 查找离地图中心最近的网点。10公里内。
     */
    private void findNearestOutlet() {
        // The centre pin is hidden before the search starts.
        if (null != centerMarker) centerMarker.setVisible(false);
        // The list holds only outlets whose count is not "0", so empty outlets never qualify.
        if (outlets.size() == 0) {
            T.showShort(this, "\u6682\u65e0\u53ef\u7528\u8f66\u8f86");
            return;
        }
        if (!NetUtils.isConnected(this)) {
            T.showShort(this, "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6");
            return;
        }
        // The scan runs on a worker thread and locks the outlets list; the result is handed back
        // to the main thread through mainHandler.
        Thread thread = new Thread(() -> {
            double minDistance = Double.MAX_VALUE;
            synchronized (outlets) {
                for (OutletsModel model : outlets) {
                    LatLng latLng = new LatLng(Double.valueOf(model.lat), Double.valueOf(model.lng));
                    // Distance is measured from the current map centre, not from the user's fix.
                    double distance = LatLngUtil.getDistance(centerLatLng, latLng);
                    if (distance < minDistance) {
                        nearestOutlet = model;
                        minDistance = distance;
                    }
                }
            }
            if (nearestOutlet != null) {
                mainHandler.post(() -> {
                    LatLng nearMarkerLatLng = new LatLng(Double.valueOf(nearestOutlet.lat), Double.valueOf(nearestOutlet.lng));
                    // The outlet is used only within 10 * 1000 units of the centre, the
                    // ten-kilometre limit in the method's doc; beyond that a toast is shown.
                    if (LatLngUtil.getDistance(centerLatLng, nearMarkerLatLng) > 10 * 1000) {
                        T.showShort(this, "\u9644\u8fd1\u5341\u516c\u91cc\u5185\u6682\u65e0\u53ef\u7528\u8f66\u8f86");
                    } else {
                        double lng = Double.valueOf(nearestOutlet.lng);
                        double lat = Double.valueOf(nearestOutlet.lat);

                        StringBuilder sb = new StringBuilder();
                        // Builds the same seven-field string as addOutletMarker, so
                        // onOutletMarkerInfo parses both in the same way.
                        sb.append(lat).append(",")
                                .append(lng).append(",")
                                .append(nearestOutlet.name).append(",")
                                .append(nearestOutlet.address).append(",")
                                .append(nearestOutlet.id).append(",")
                                .append(nearestOutlet.count).append(",");
                        if (TextUtils.isEmpty(nearestOutlet.details)) {
                            sb.append("--");
                        } else {
                            sb.append(nearestOutlet.details);
                        }
                        onOutletMarkerInfo(sb.toString());
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * 判断是否登录，如果没有登录就跳转登录页。
     */
    private boolean ensureLoggedIn() {
        // A missing token also triggers logout and the login screen, so callers only need to check
        // the result.
        if (TextUtils.isEmpty(App.getToken())) {
            logoutAndLogin();
            return false;
        }
        return true;
    }

    private HashMap<String, Object> buildUserInfoParams() {
        HashMap<String, Object> params = new HashMap<>();
        return URLHelper.getUserInfo(new Gson().toJson(params));
    }

    @Override
    public void onGetUserInfoSuccess(CommonListDataModel<UserModel, UserCompanyModel> data) {
        //0：未认证，1：已认证，2：未通过，3：待审核
        switch (data.data.certify) {
            case "0":
                //未认证
                authLayout.setVisibility(View.VISIBLE);
                break;
            case "1":
                authLayout.setVisibility(View.GONE);
                break;
            case "2":
                //未通过
                authLayout.setVisibility(View.VISIBLE);
                authStatusText.setText("\u60a8\u7684\u8d44\u6599\u88ab\u9a73\u56de\uff0c\u8bf7\u91cd\u65b0\u63d0\u4ea4");
                authActionText.setEnabled(true);
                break;
            case "3":
                //待审核
                authLayout.setVisibility(View.VISIBLE);
                authStatusText.setText("\u60a8\u7684\u8d44\u6599\u5ba1\u6838\u4e2d");
                authActionText.setEnabled(false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatches on request code alone, so cancelled screens are handled too: a null intent is
        // ignored by the search handler, and user info reloads whatever the result.
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_LOG:
                handleSearchResult(data);
                break;
            case REQUEST_CODE_USER_INFO:
                reloadUserInfo(data);
                break;
        }
    }

    /**
     * 查询地址result
     */
    private void handleSearchResult(Intent data) {
        if (data != null) {
            centerPoint = data.getParcelableExtra("poi");
            if (centerPoint != null) {
                // Zooms to 15 over 4 s; the settled move then reverse-geocodes the new centre and
                // can reload outlets.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude()), 15),
                        4000, null);
            }
        }
    }

    /**
     * 登录result
     */
    private void reloadUserInfo(Intent data) {
        loadUserInfo();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int errorCode) {
        // Both failure paths show the same toast and leave the address text on its placeholder.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // 获取城市
                String province = result.getRegeocodeAddress().getProvince();
                String city = result.getRegeocodeAddress().getCity();
                currentCity = city;
                String fullAddress = province + city;
                String addressName = result.getRegeocodeAddress().getFormatAddress();

                // 填充地址栏, 拉取网点
                selectedAddressText.setText(TextUtils.isEmpty(addressName) ? "\u5730\u5740\u641c\u7d22\u5931\u8d25..." : addressName);
                // Example: a geocoded city "Springfield City" matches a cached entry "Springfield"
                // through contains; the first matching entry in list order wins.
                long cityId = findCityId(city);

                // Stored even when it is -1, so App holds the unmatched marker until a later
                // match.
                App.setCityId(cityId);

                if (cityId != -1) {
                    // Zoom-only moves keep the current outlets; a pan queues a reload 300 ms later
                    // and cancels any reload still pending, so quick successive pans cause one
                    // request.
                    if (!cameraChangedByZoom) {
                        if (outletsLoadTask != null) mainHandler.removeCallbacks(outletsLoadTask);
                        mainHandler.postDelayed(outletsLoadTask = new OutletsLoadTask(cityId), 300);
                    }
                    cameraChangedByZoom = false;
                    if (TextUtils.isEmpty(lastFullAddress) || !lastFullAddress.equals(fullAddress)) {
                        lastFullAddress = fullAddress;
                    }
                }
            } else {
                Toast.makeText(HomeActivity.this, "\u83b7\u53d6\u57ce\u5e02\u670d\u52a1\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(HomeActivity.this, "\u83b7\u53d6\u57ce\u5e02\u670d\u52a1\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }

    private long findCityId(String city) {
        // Returns -1 when nothing matches and, in that case, asks the presenter to fetch the city
        // list again so a later geocode can match.
        List<CityModel> cities = App.getCityList();
        if (cities != null) {
            for (CityModel c : cities) {
                if (!TextUtils.isEmpty(c.city) && city.contains(c.city)) {
                    return c.id;
                }
            }
        }
        // 没有匹配的城市时重新拉取城市列表
        ((HomePresenter) presenter).getCityList(URLHelper.getMapForCityList());
        return -1l;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int errorCode) {

    }

    @Override
    public void onGetOutletsSuccess(CommonListDataModel<Object, OutletsModel> data) {
        // An empty or missing list returns early and leaves the markers already on the map.
        if (null == data || null == data.list || 0 == data.list.size()) return;
        if (null == outletMarkerOptions) outletMarkerOptions = new MarkerOptions();
        showOutlets(data.list);

    }

    private void showOutlets(List<OutletsModel> data) {
        // Clears the map and the outlet list before rebuilding, so markers do not pile up across
        // reloads.
        clearOutletMarkers();
        for (OutletsModel model : data) {
            // Outlets with a null count are skipped entirely; a "0" count still gets a greyed
            // marker but is left out of the list used by findNearestOutlet.
            if (model.count != null) {
                if (!model.count.equals("0"))
                    outlets.add(model);
                addOutletMarker(model);
            }
        }
    }

    private void animateMarker(@NonNull Marker marker) {
        if (null != marker) {
            if (null == markerScaleAnimation) {
                markerScaleAnimation = MarkerAnimationUtils.getScaleAnimation(1, 1, 1, 1, 1, new LinearInterpolator());
            }
            marker.setAnimation(markerScaleAnimation);
            marker.startAnimation();
        }
    }

    private void clearOutletMarkers() {
        // Clearing the map removes the centre pin too, so it is added back right after.
        aMap.clear(true);
        outlets.clear();
        addCenterMarker();
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // The title carries the outlet's seven-field string; the centre pin has no title, so a tap
        // on it does nothing. Returning true consumes the tap.
        onOutletMarkerInfo(marker.getTitle());
        return true;
    }

    private void onOutletMarkerInfo(String markerInfo) {
        if (TextUtils.isEmpty(markerInfo)) return;
        String[] infos = markerInfo.split(",");
        // Exactly seven fields are required; a comma inside a name, address or details value
        // changes the count, and such a string is ignored.
        if (null == infos || 7 != infos.length) return;
        // Index 5 is the car count; any value other than "0" opens the reservation screen with all
        // seven fields.
        if (null != infos[5] && !infos[5].equals("0")) {
            startActivity(CarReserveActivitykt.newIntent(infos));
        } else {
            T.showShort(this, "\u8be5\u7f51\u70b9\u6682\u65e0\u53ef\u7528\u8f66\u8f86");
            return;
        }
    }

    /*
    *构建请求参数
    * */
    private HashMap<String, Object> buildOutletsParams(long cityId) {
        HashMap<String, Object> params = new HashMap<>();
        // The city id goes under the key "host", for example {"host":12}.
        params.put("host", cityId);
        return URLHelper.getOutletsList(new Gson().toJson(params));
    }


    private void addOutletMarker(@NonNull OutletsModel model) {
        // A single MarkerOptions object is reused; its position and icon are overwritten for each
        // outlet before addMarker.
        double lng = Double.valueOf(model.lng);
        double lat = Double.valueOf(model.lat);
        // A zero latitude or longitude is treated as missing and no marker is drawn.
        if (lng == 0 || lat == 0) return;
        LatLng latLng = new LatLng(lat, lng);
        outletMarkerOptions.position(latLng);
        View markerView = LayoutInflater.from(this).inflate(R.layout.icon_for_map, null);
        // An empty or "0" count gets the disabled icon and greyed text, and the label shows "0"
        // when the count is empty.
        if (TextUtils.isEmpty(model.count) || model.count.equals("0")) {// 无车
            ((AppCompatImageView) markerView.findViewById(com.fendatix.base.R.id.img)).setImageResource(R.mipmap.icon_btn_iconmap_disabled);
            ((AppCompatTextView) markerView.findViewById(R.id.id_txt_car_count)).setTextColor(getResources().getColor(R.color.empty_text));
        }
        ((AppCompatTextView) markerView.findViewById(R.id.id_txt_car_count)).setText(!TextUtils.isEmpty(model.count) ? model.count : "0");
        outletMarkerOptions.icon(BitmapDescriptorFactory.fromView(markerView));
        outletMarker = aMap.addMarker(outletMarkerOptions);

        StringBuilder sb = new StringBuilder();
        // Example: lat 30.1, lng 120.2, name A, address B, id 7, count 3 and no details give
        // "30.1,120.2,A,B,7,3,--".
        sb.append(lat).append(",")
                .append(lng).append(",")
                .append(model.name).append(",")
                .append(model.address).append(",")
                .append(model.id).append(",")
                .append(model.count).append(",");
        if (TextUtils.isEmpty(model.details)) {
            sb.append("--");
        } else {
            sb.append(model.details);
        }
        outletMarker.setTitle(sb.toString());
    }

    @Override
    public void onGetCurrentOrderSuccess(CommonListDataModel<Object, CarOrderModel> data) {
        // An empty reply hides the order card, as does an empty status or status "3" or "6" below.
        if (data == null || data.list == null || data.list.size() == 0 || data.list.get(0) == null) {
            clearCurrentOrder();
            return;
        }

        currentOrder = data.list.get(0);

        if (TextUtils.isEmpty(currentOrder.status) || currentOrder.status.equals("3") || currentOrder.status.equals("6")) {
            clearCurrentOrder();
            return;
        }
        Log.d(TAG, "\u53d6\u5230\u7684\u8ba2\u5355---->" + currentOrder.toString());
        showCurrentOrder(currentOrder);

        // 仅在页面显示时定时刷新
        if (!TextUtils.isEmpty(currentOrder.status) && currentOrder.status.equals("1") && resumed) {
            mainHandler.postDelayed(orderRefreshTask = new OrderRefreshTask(), 45 * 1000);
        } else {
            if (orderRefreshTask != null) {
                mainHandler.removeCallbacks(orderRefreshTask);
            }
        }
    }

    /**
     * 清除当前进行中的订单显示
     */
    private void clearCurrentOrder() {
        currentOrder = null;
        orderLayout.setVisibility(View.GONE);
    }

    /**
     * 在首页显示已有订单。
     */
    private void showCurrentOrder(CarOrderModel orderModel) {
        // The card shows model and plate; when the status text equals one fixed string and the
        // payment text differs from another, the payment text replaces the status.
        if (null != orderModel) {
            orderLayout.setVisibility(View.VISIBLE);
            carNameText.setText(orderModel.car_model + "/" + orderModel.car_no);
            String orderStatusStr = OrderStatusHelper.getTextByOrderStatus(orderModel.status);
            String orderPaymentStr = OrderStatusHelper.getTextByPayment(orderModel.payment);
            if (orderStatusStr.equals("\u5df2\u5b8c\u6210") && !orderPaymentStr.equals("\u5df2\u652f\u4ed8")) {
                carStatusText.setText(orderPaymentStr);
            } else {
                carStatusText.setText(orderStatusStr);
            }
            // The price is shown only when total is non-empty, but the shown amount is the consume
            // field.
            if (!TextUtils.isEmpty(orderModel.total))
                carPriceText.setText("\u00a5" + orderModel.consume);
        }
    }

    @Override
    public void onCarOrderSuccess(CommonDataModel<CarOrderModel> data) {

    }

    /**
     * 展示广告图dialog
     */
    @Override
    public void onGetAdPicSuccess(CommonListDataModel<Object, AdModel> adItems) {
        if (adItems == null || adItems.list == null || adItems.list.size() == 0) return;
        // Kept as pending so a resume can retry if the screen is not resumed when the 2 s delay
        // ends.
        pendingAds = adItems;

        showAdDialogDelayed(adItems);
    }

    /**
     * 处理消息数量返回
     */
    @Override
    public void onGetMsgListSuccess(CommonListPageDataModel<MsgCountModel, MsgModel> data) {
        if (data.data != null) {
            msgCount = data.data;
            // The badge shows the sum of activity and system counts. Example: 2 + 3 shows "5", and
            // 0 + 0 hides the badge.
            int msgcount = Integer.parseInt(data.data.getActivity_message())
                    + Integer.parseInt(data.data.getSystem_message());
            if (msgcount != 0) {
                msgCountView.setVisibility(View.VISIBLE);
                int count = Integer.parseInt(data.data.getActivity_message())
                        + Integer.parseInt(data.data.getSystem_message());
                msgCountView.setText(count + "");
            } else {
                int count = Integer.parseInt(data.data.getActivity_message())
                        + Integer.parseInt(data.data.getSystem_message());
                if (count == 0) {
                    msgCountView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 处理用户证件信息返回
     */
    @Override
    public void onGetUserCerCount(CommonDataModel<CerCountModel> certifyCount) {
        Log.e("--------->", certifyCount.toString());
        // Stored for the auth button, which refuses to continue while this is null.
        this.certifyCount = certifyCount.data;
    }


    private void showAdDialogDelayed(final CommonListDataModel<Object, AdModel> adItems) {
        mainHandler.postDelayed(() -> {
            // If the screen was paused during the 2 s wait, nothing starts and pendingAds is kept
            // for onResume.
            if (resumed) {
                adDialogShowing = true;
                startActivity(AdSmallDialogActivity.Companion.newIntent(adItems));
                pendingAds = null;
            }
        }, 2 * 1000);
    }

    private HashMap<String, Object> buildAdParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 1);
        return URLHelper.getAdPic(new Gson().toJson(params));
    }

    private void showReLoginDialog(String msg) {
        // A new dialog is built only when none is showing, so repeated re-login events do not
        // stack dialogs.
        if (reLoginDialog == null || !reLoginDialog.isShowing()) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_re_login_layout, null);
            ((AppCompatTextView) contentView.findViewById(R.id.id_txt_re_login_tip)).setText(msg);
            // Not cancelable, so the user can leave it only through the re-login button, which
            // logs out and opens login.
            reLoginDialog = new MaterialDialog.Builder(HomeActivity.this)
                    .cancelable(false)
                    .customView(contentView, false)
                    .build();
            reLoginDialog.show();

            contentView.findViewById(R.id.id_txt_re_login).setOnClickListener(v -> {
                logoutAndLogin();
                reLoginDialog.dismiss();
            });
        }
    }

    /**
     * 收到重新登录的事件，弹出重新登录提示。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivedReLoginCommand(ReLoginEvent event) {
        // Delivered on the main thread, so the dialog can be built directly.
        if (event != null) {
            showReLoginDialog(event.mReLoginTip);
        }
    }

    /**
     * Debounced outlet reload for one city id, which also refreshes user info and order count once
     * the map centre has settled.
     */
    private class OutletsLoadTask implements Runnable {
        private long host;

        public OutletsLoadTask(long host) {
            this.host = host;
        }

        @Override
        public void run() {
            loadOutlets(host);
            loadUserInfo();
            loadOrderCount();
        }
    }

    /**
     * Re-requests the current order; the reply may queue another instance 45 s later.
     */
    private class OrderRefreshTask implements Runnable {
        @Override
        public void run() {
            refreshCurrentOrder();
        }
    }
}
