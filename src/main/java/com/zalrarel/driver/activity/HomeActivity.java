/*
 * Runs the home map screen for booking a car from a nearby outlet. It shows the user's position
 * and keeps a pin fixed at the screen center while the user pans the map. When a pan ends,
 * onCameraChangeFinish calls reverseGeocodeCenter, whose result in onRegeocodeSearched resolves a
 * city id; a debounced OutletsLoadTask then asks HomePresenter for outlets, which onOutletsLoaded
 * draws as markers. Choosing an outlet, by tapping its marker or with the nearest-car button, goes
 * through selectOutletFromTitle, which opens the sliding panel and requests a walking route.
 * Confirming a car first refetches the user profile, and onUserInfoLoaded submits the order only
 * after its checks pass. One static Handler runs all the delayed work: outlet loads, order polling
 * and the ad dialog.
 */
package com.zalrarel.driver.activity;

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
import com.fendatix.base.model.AdModel;
import com.fendatix.base.model.CarOrderModel;
import com.fendatix.base.model.CerCountModel;
import com.fendatix.base.model.CityModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.CommonListPageDataModel;
import com.fendatix.base.model.LatLngModel;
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
import com.fendatix.base.support.utils.T;
import com.fendatix.base.widget.slidinguppanel.SlidingUpPanelLayout;
import com.fendatix.common.utils.android.ImageLoaderUtil;
import com.fendatix.common.utils.java.PreferenceUtils;
import com.fendatix.maplib.overlay.CustomWalkRouteOverlay;
import com.fendatix.maplib.utils.AMapUtil;
import com.fendatix.maplib.utils.LatLngUtil;
import com.fendatix.maplib.utils.MarkerAnimationUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalrarel.driver.R;
import com.zalrarel.driver.activity.ad.AdSmallDialogActivity;
import com.zalrarel.driver.activity.order.OrderActivity;
import com.zalrarel.driver.activity.userinfo.AccountActivity;
import com.zalrarel.driver.activity.userinfo.UploadLicenceActivity;
import com.zalrarel.driver.activity.userinfo.UserInfoActivity;
import com.zalrarel.driver.app.App;
import com.zalrarel.driver.fragment.DragFragment;
import com.zalrarel.driver.presenter.home.HomePresenter;
import com.zalrarel.driver.view.home.HomeView;
import com.zalrarel.driver.kotlin.activity.login.LoginActivitykt;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own listener for clicks, location fixes, marker taps, geocoding and route
 * results. It implements HomeView so that HomePresenter can hand results back through the
 * on...Loaded callbacks below.
 */
public class HomeActivity extends DkBasePermissionActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        View.OnClickListener, AMapLocationListener, AMap.OnMarkerClickListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener, RouteSearch.OnRouteSearchListener, HomeView {

    /**
     * Builds the intent from the application context, so no calling activity is needed to create
     * it.
     */
    public static Intent createIntent() {
        return new Intent(App.getCoreApplication(), HomeActivity.class);
    }

    /**
     * Request code 1 is shared by the location permission request and by the login screen that
     * gotoLogin starts; onRequestPermissionsResult and onActivityResult receive them separately.
     */
    public static final int REQUEST_CODE_LOCATION = 1;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    private AMap aMap;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private GeocodeSearch geocodeSearch;
    private String currentCity;
    private String cityName;
    private String lastAddress;
    /**
     * Time in milliseconds of the latest finger-down on the map; onCameraChangeFinish compares it
     * with the current time to tell a brief touch apart from a real pan.
     */
    private long lastTouchTime;
    /**
     * Stays 0 until the first location fix sets it to 15; while it is 0, onCameraChangeFinish does
     * not treat any move as a zoom change.
     */
    private float currentZoom;

    private boolean destroyed = false;
    private boolean resumed = false;
    /**
     * Set on the first successful fix so the camera jumps to the user only once; onResume clears
     * it after the ad dialog so the next fix recenters again.
     */
    private boolean locationCentered = false;
    /**
     * True from the moment the ad activity is launched until the next onResume, which uses it to
     * detect the return from the ad.
     */
    private boolean adDialogShowing;
    /**
     * Marks the pending user-info request as coming from confirmUsingCar, so onUserInfoLoaded goes
     * on to the order checks instead of only refreshing the profile.
     */
    private boolean submittingOrder = false;

    /**
     * Static, so a single Handler and its message queue are shared by every instance of this
     * activity; onDestroy removes every callback on it.
     */
    private static Handler handler = new Handler();
    private RefreshOrderTask refreshOrderTask;

    private AppCompatTextView addressText;
    private RelativeLayout searchLayout;

    private RelativeLayout orderLayout;
    private AppCompatTextView orderCarNameText;
    private AppCompatTextView orderPriceText;
    private AppCompatTextView orderStatusText;

    private AppCompatImageButton locationButton;
    private RelativeLayout headerLayout;
    private AppCompatButton usingCarButton;
    //确认用车按钮
    private AppCompatButton usingCarConfirmButton;
    private AppCompatImageView closeButton;

    private MapView mapView;
    /**
     * Cleared by moveToCenter so that the camera-finish event caused by its own animation is
     * consumed once instead of starting a new geocode.
     */
    private boolean cameraChangeEnabled = true;
    private CustomWalkRouteOverlay walkRouteOverlay;
    private RouteSearch routeSearch;
    private Marker centerMarker;
    private Marker outletMarker;
    private MarkerOptions outletMarkerOptions;
    /**
     * Point that reverseGeocodeCenter looks up and that walking routes start from; it comes from
     * the settled camera target or from an address search result.
     */
    private LatLonPoint searchLatLonPoint;
    /**
     * Last settled camera target; moveToCenter snaps back to it and requestNearestCar measures
     * outlet distances from it.
     */
    private LatLng centerLatLng;
    /**
     * Holds only outlets whose car count is not "0"; the nearest-car search walks it on a worker
     * thread while holding its lock.
     */
    private List<OutletsModel> outletList = new ArrayList<>();
    /**
     * False while a walking route query is in flight; requestWalkRoute drops new queries until
     * onWalkRouteSearched sets it back to true.
     */
    private boolean routeSearchIdle = true;
    private OutletsLoadTask outletsLoadTask;
    /**
     * Written by the worker thread in requestNearestCar and read by the runnable that thread posts
     * to the main handler.
     */
    private OutletsModel nearestOutlet = null;
    /**
     * Pixel position of the center pin, captured when the map finishes loading and reused by
     * backToHome to put the pin back.
     */
    private Point centerScreenPoint;
    private SlidingUpPanelLayout slidingPanel;
    private DragFragment dragFragment;
    private Animation scaleAnimation;

    /**
     * True while an outlet is open in the sliding panel; it stops camera moves from re-geocoding
     * and decides whether the close button may be shown.
     */
    private boolean outletSelected = false;
    /**
     * Set when a camera move changed the zoom; onRegeocodeSearched then skips one outlet reload
     * and clears it, and onCameraChangeFinish will not snap such a move back.
     */
    private boolean zoomChanged = false;

    private CarOrderModel currentOrder;
    private LatLngModel latLngModel;
    private CommonListDataModel<Object, AdModel> adListModel;
    private MyLocationStyle myLocationStyle;
    private LatLng userLatLng = null;
    private MaterialDialog reLoginDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_layout;
    }

    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Views are bound first because mapView.onCreate, the permission path and the panel setup
        // all use them.
        initViews();
        // Must run before anything calls mapView.getMap, which checkLocationPermission can do
        // immediately when permission is already granted.
        mapView.onCreate(savedInstanceState);
        setEnableDoubleClickExitApplication(true);
        // With permission already granted, this builds the map and location client at once;
        // otherwise that waits for onRequestPermissionsResult.
        checkLocationPermission();
        initGeocodeSearch();
        initRouteSearch();
        initDragPanel();
        // These three requests go to HomePresenter, whose results return through the HomeView
        // callbacks further down.
        requestUserInfo();
        loadCityListIfNeeded();
        requestAdIfConnected();

    }

    private void initViews() {
        mapView = (MapView) findViewById(com.fendatix.base.R.id.id_map);
        headerLayout = (RelativeLayout) findViewById(R.id.id_top_bar_layout);
        ((AppCompatImageView) findViewById(com.fendatix.base.R.id.id_toolbar_left)).setOnClickListener(v -> {
            // Opening the profile needs a token; without one checkLoggedIn sends the user to login
            // instead.
            if (checkLoggedIn()) {
                startActivity(UserInfoActivity.newIntent());
            }
        });
        addressText = (AppCompatTextView) findViewById(com.fendatix.evpop.R.id.id_txt_selected_addr);
        searchLayout = (RelativeLayout) findViewById(com.fendatix.evpop.R.id.id_rl_search);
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
        // Below Lollipop the button receives a drawable selector as its background.
        if (ApiLevelHelper.isLowerThan(Build.VERSION_CODES.LOLLIPOP)) {
            usingCarButton.setBackgroundResource(R.drawable.selector_using_car);
        }
        closeButton = (AppCompatImageView) findViewById(R.id.id_img_close_home);
        closeButton.setOnClickListener(this);
        usingCarConfirmButton = (AppCompatButton) findViewById(R.id.id_btn_using_car_confirm);
        usingCarConfirmButton.setOnClickListener(this);
    }

    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showPermissionRationale();
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_LOCATION);
            }
        } else {
            // The map is set up before the location client so that this activity is already
            // registered as the map's location source.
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
        FragmentManager sfm = getSupportFragmentManager();
        // Reuses a DragFragment the manager already holds, for example after the activity is
        // recreated, so a second copy is not added to the container.
        dragFragment = (DragFragment) sfm.findFragmentById(R.id.id_dragView);
        if (dragFragment == null) {
            dragFragment = new DragFragment();
            sfm.beginTransaction().add(R.id.id_dragView, dragFragment).commit();
        }

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.id_sliding_layout);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // An anchor of 0.6 is set only by enterOutletMode. On the next state change a
                // re-anchor at 0.75 without animation is posted for 200 ms later. Example:
                // enterOutletMode sets 0.6 and ANCHORED, this listener fires and posts the change,
                // and after 200 ms the panel sits at 0.75; later events see 0.75 and post nothing,
                // so this runs once per opening.
                if (((SlidingUpPanelLayout) panel).getAnchorPoint() == 0.6f) {
                    handler.postDelayed(() -> {
                        slidingPanel.setAnchorPoint(0.75f, false);
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                    }, 200);
                }
                // Only EXPANDED counts as expanded for the fragment; every other state, ANCHORED
                // included, is reported as collapsed.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    dragFragment.onPanelExpanded();
                } else {
                    dragFragment.onPanelCollapsed();
                }
                // The close button shows while the panel is anchored or being dragged, and
                // showCloseButton adds the condition that an outlet is selected.
                if (newState == SlidingUpPanelLayout.PanelState.ANCHORED || newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    showCloseButton();
                } else {
                    hideCloseButton();
                }
            }
        });
    }

    private void requestUserInfo() {
        // Skipped when logged out, since the profile request needs the token.
        if (!TextUtils.isEmpty(App.getToken())) {
            ((HomePresenter) presenter).getUserInfo(buildUserInfoParams(), false);
        }
    }

    private void loadCityListIfNeeded() {
        // The city list is cached in App; findCityId needs it to map a geocoded city name to an
        // id.
        if (App.getCityList() == null) {
            ((HomePresenter) presenter).getCityList(URLHelper.getMapForCityList());
        }
    }

    private void requestAdIfConnected() {
        if (NetUtils.isConnected(this))
            ((HomePresenter) presenter).getAdPic(buildAdParams());
    }

    private void showCloseButton() {
        if (outletSelected)
            closeButton.setVisibility(View.VISIBLE);
    }

    private void hideCloseButton() {
        closeButton.setVisibility(View.GONE);
    }

    private void gotoLogin() {
        // Clears the shown order, cached avatar URL and token before opening login, so the screen
        // is logged out if the user comes back without signing in; the result returns with request
        // code 1 to handleLoginResult.
        clearCurrentOrder();
        App.setHeaderUrl(null);
        App.clearToken();
        Intent intent = LoginActivitykt.Companion.newIntent();
        startActivityForResult(intent, REQUEST_CODE_LOCATION);
    }

    private void initMap() {
        // Keeps the current map object; the location button sets aMap to null first to force a
        // fresh getMap.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setLocationSource(this);
        // Starts the camera at the fix saved during an earlier session, if one exists, before
        // zooming to 15.
        LatLng point = PreferenceUtils.getObject(getRxContext(), "userLatLng", LatLng.class);
        if (null != point) {
            Log.e("CameraUpdateFactory", point.toString());
            aMap.moveCamera(CameraUpdateFactory.newLatLng(point));
        }
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.setOnMarkerClickListener(this);
        // Turning on the my-location layer leads the map to call activate on this LocationSource,
        // which may create a location client.
        aMap.setMyLocationEnabled(true);

        View customView = createLocationView();
        // Builds the location icon from the user's avatar; loadHeaderImage applies the style again
        // once an avatar finishes loading.
        setLocationStyle(customView);
        aMap.setOnMapTouchListener((event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the finger-down time is recorded; onCameraChangeFinish uses it to find
                    // moves that end within 200 ms of a touch.
                    lastTouchTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                // Example: after the first fix currentZoom is 15; a pinch ending at zoom 16 stores
                // 16 and sets zoomChanged, and when an outlet is open the event stops here so the
                // open panel keeps its route and address.
                if ((currentZoom != 0) && (position.zoom != currentZoom)) {
                    currentZoom = position.zoom;
                    zoomChanged = true;
                    if (outletSelected) {
                        return;
                    }
                }
                // The branch order matters: a move started by moveToCenter is consumed first;
                // next, a move ending under 200 ms after a touch with no zoom change snaps back to
                // the last center; any other move adopts the new center and geocodes it unless an
                // outlet is open.
                if (!cameraChangeEnabled) {
                    cameraChangeEnabled = true;
                } else if ((System.currentTimeMillis() - lastTouchTime) < 200 && !zoomChanged) {
                    moveToCenter();
                } else {
                    searchLatLonPoint = new LatLonPoint(position.target.latitude, position.target.longitude);
                    centerLatLng = new LatLng(position.target.latitude, position.target.longitude);
                    if (!outletSelected) {
                        reverseGeocodeCenter();
                    }
                }
            }
        });

        // The center pin is placed once the map has loaded, because its pixel position comes from
        // projecting the camera target.
        aMap.setOnMapLoadedListener(() -> showCenterMarker());
    }

    private View createLocationView() {
        // Inflated without a parent because the view only serves as the source of a bitmap icon.
        View locationView = LayoutInflater.from(this).inflate(R.layout.icon_location_layout, null);
        CircleImageView headerImg = (CircleImageView) locationView.findViewById(R.id.id_img_location_header);

        loadHeaderImage(headerImg, locationView);
        return locationView;
    }

    private void setLocationStyle(View locationImg) {
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(locationImg));
        // Fully transparent stroke and fill colors hide the accuracy circle around the location
        // icon.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        // This type rotates the icon without moving the camera to each fix, so a new fix does not
        // undo the user's panning.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setMyLocationStyle(myLocationStyle);
    }

    private void moveToCenter() {

        // A null or 0,0 center counts as unset, and the camera is left where it is.
        if ((centerLatLng != null) && ((centerLatLng.latitude != 0) || (centerLatLng.longitude != 0))) {
            // Clearing the flag makes onCameraChangeFinish ignore the camera event that this
            // animation produces.
            cameraChangeEnabled = false;
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(centerLatLng));
        }
    }

    /**
     * 发起逆地理编码
     */
    public void reverseGeocodeCenter() {
        // The label shows a placeholder until onRegeocodeSearched writes the address or a failure
        // text.
        addressText.setText(getStringResource(R.string.search_addr_tip));
        RegeocodeQuery query = new RegeocodeQuery(searchLatLonPoint, 200/*200米内转换成地址*/,
                GeocodeSearch.AMAP);
        // The lookup is asynchronous; its result arrives in onRegeocodeSearched on the listener
        // set in initGeocodeSearch.
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 初始化定位
     */
    private void initLocationClient() {
        // A client that activate may already have started is stopped and released before it is
        // replaced.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        //初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        //设置是否返回地址信息（默认返回地址信息）
        locationOption.setOnceLocation(false);
        locationOption.setNeedAddress(true);
        // A new fix every 20000 ms with a 15000 ms network timeout, repeating until stopLocation
        // or onDestroy is called on this client.
        locationOption.setInterval(20000);
        locationOption.setHttpTimeOut(15000);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(this);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }


    /**
     * 显示定位权限的请求权限窗口
     */
    private void showPermissionRationale() {
        new MaterialDialog.Builder(this).title(getStringResource(R.string.prompt))
                .content(getStringResource(R.string.location_permission_tip))
                .positiveText(getStringResource(R.string.sure))
                .onPositive((dialog, which) ->
                        ActivityCompat.requestPermissions(HomeActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_CODE_LOCATION)).build().show();
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The map's listener is kept so onLocationChanged can forward fixes to the location dot.
        // If initLocationClient has already built a client, that client and its options are kept
        // unchanged.
        locationChangedListener = listener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            //设置定位监听
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为1000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Acts only once destroyed is set, so the call from onPause leaves location updates
        // running while the activity is in the background.
        if (destroyed) {
            locationChangedListener = null;
            if (locationClient != null) {
                locationClient.stopLocation();
                locationClient.onDestroy();
            }
            locationClient = null;
        }
    }

    //定位监听
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Fixes that arrive before the map has called activate, null fixes and fixes with a
        // non-zero error code are all dropped.
        if (locationChangedListener != null && location != null) {
            if (location.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                locationChangedListener.onLocationChanged(location);// 显示系统小蓝点
                userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                // Saved so initMap can start the next launch at this spot, and copied into
                // URLHelper's static lat and lng fields.
                PreferenceUtils.putObject(getRxContext(), "userLatLng", userLatLng);
                URLHelper.lat = userLatLng.latitude;
                URLHelper.lng = userLatLng.longitude;
                currentCity = location.getCity();
                // First fix only: the zoom is set to 15 before the animated move so the move keeps
                // that zoom, and setting currentZoom to 15 switches on zoom detection in
                // onCameraChangeFinish.
                if (!locationCentered) {
                    locationCentered = true;
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                    currentZoom = 15;
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(userLatLng));
                }
            }
        }
    }

    /**
     * Called only from OutletsLoadTask; it cancels any outlets request still open on the presenter
     * before asking for the given city id.
     */
    private void loadOutlets(long cityId) {
        ((HomePresenter) presenter).cancelOutletsRequest();
        ((HomePresenter) presenter).getOutletsList(buildOutletsParams(cityId));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Same setup as a granted permission at startup; on denial neither the map nor
                    // the location client is set up.
                    initMap();
                    initLocationClient();
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs to be forwarded each lifecycle call of the activity.
        mapView.onResume();
        // The current order is reloaded on every resume, which also restarts polling if the order
        // still needs it.
        loadCurrentOrder();
        // Rebuilds the location icon so an avatar URL changed while the activity was away is
        // shown.
        createLocationView();
        // Coming back from the ad activity: clear the flag and let the next fix recenter the
        // camera.
        if (adDialogShowing) {
            adDialogShowing = false;
            locationCentered = false;
        }
        resumed = true;
        // Retries an ad that was loaded while the activity was not resumed.
        showAdIfPending();
        // Logged out: the panel's company list is emptied.
        if (TextUtils.isEmpty(App.getToken()))
            dragFragment.setCompanyList(null);
    }

    private void loadCurrentOrder() {
        if (!TextUtils.isEmpty(App.getToken())) {
            // Removing the queued poll before asking again keeps at most one RefreshOrderTask
            // pending, because onCurrentOrderLoaded may post a new one.
            if (refreshOrderTask != null) {
                handler.removeCallbacks(refreshOrderTask);
            }
            ((HomePresenter) presenter).getCurrentOrderList(buildCurrentOrderParams());
        } else {
            clearCurrentOrder();
        }
    }

    private void showAdIfPending() {
        if (adListModel != null && !adDialogShowing) {
            showAdDialogDelayed(adListModel);
        }
    }

    private void loadHeaderImage(CircleImageView headerImg, View locationView) {
        // Every path ends in setLocationStyle so the map icon is rebuilt from this view: at once
        // with the default avatar when there is no URL, otherwise after loading completes, fails
        // or is cancelled. onLoadingStarted only sets a placeholder and does not restyle.
        if (!TextUtils.isEmpty(App.getHeaderUrl())) {
            ImageLoaderUtil.getInstance(this).displayImage(headerImg, App.getHeaderUrl(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    headerImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.icon_location_header_default));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    headerImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.icon_location_header_default));
                    setLocationStyle(locationView);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    setLocationStyle(locationView);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    headerImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.icon_location_header_default));
                    setLocationStyle(locationView);
                }
            });
        } else {
            headerImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.icon_location_header_default));
            setLocationStyle(locationView);
        }
    }

    private HashMap<String, Object> buildCurrentOrderParams() {
        // The empty map serializes to "{}", which is passed as the request body.
        HashMap<String, Object> map = new HashMap<String, Object>();
        return URLHelper.getCurrentOrderList(new Gson().toJson(map));
    }


    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        resumed = false;
        // deactivate does nothing here, because destroyed is still false during a pause.
        deactivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The flag is set before releasing the client. All pending handler work is then dropped so
        // no order poll, outlet load or ad dialog runs after destruction.
        destroyed = true;
        releaseLocationClient();
        handler.removeCallbacksAndMessages(null);
    }

    private void releaseLocationClient() {
        if (locationClient != null) {
            // 释放资源
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    private void showCenterMarker() {
        // The camera target is projected to a pixel, and the pin is pinned to that pixel by
        // setPositionByPixels, so it stays at the screen center while the map pans beneath it.
        LatLng latLng = aMap.getCameraPosition().target;
        centerScreenPoint = aMap.getProjection().toScreenLocation(latLng);
        // The old pin is removed so that repeated calls, from map load and from clearOutlets,
        // leave exactly one center pin.
        if (centerMarker != null) {
            centerMarker.remove();
        }
        centerMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(
                BitmapDescriptorFactory.fromView(LayoutInflater.from(this)
                        .inflate(R.layout.marker_for_map_search_layout, null))));

        centerMarker.setPositionByPixels(centerScreenPoint.x, centerScreenPoint.y);
    }

    public void animateMarkerDrop() {
        if (centerMarker != null) {
            LatLng target = centerMarker.getPosition();
            //根据屏幕像素计算初始坐标，这里需要一个下落的效果
            Point markPoint = aMap.getProjection().toScreenLocation(target);
            // The start point lies 20 dp above the pin on screen and is converted back into map
            // coordinates.
            markPoint.y -= DensityUtils.dp2px(this, 20);
            LatLng startLatLng = aMap.getProjection().fromScreenLocation(markPoint);
            Log.e("getProjection", target.toString() + "");

            Animation animation = new TranslateAnimation(startLatLng);
            // Traced: input 0 gives 0, 0.25 gives 0.375, 0.5 gives 0.5, 0.75 gives about 0.067 and
            // 1 gives 0, so within the 300 ms the pin moves halfway toward the raised point and
            // returns to where it began.
            animation.setInterpolator(input -> {
                if (input <= 0.5) {
                    return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                } else {
                    return (float) (0.5f - Math.sqrt((input - 0.5f) * (1.5f - input)));
                }
            });
            //整个移动所需要的时间
            animation.setDuration(300);
            centerMarker.setAnimation(animation);
            //开始动画
            centerMarker.startAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.fendatix.evpop.R.id.id_rl_search:
                // Both the city from a location fix and the city from reverse geocoding are needed
                // for the search screen; if either is null a toast is shown. The chosen place
                // returns with request code 2 to handlePoiResult.
                if ((currentCity == null) | (cityName == null)) {
                    toastS("地址获取失败，请检查网络");
                } else {
                    startActivityForResult(AddressSearchActivity.createIntent(currentCity, cityName), 2);
                }
                break;
            case R.id.id_rl_order:
                if (TextUtils.isEmpty(App.getToken())) {
                    gotoLogin();
                } else {
                    // The order row does nothing until a current order has been loaded; after the
                    // order screen is opened, the home screen returns to browse mode.
                    if (currentOrder != null) {
                        startActivity(OrderActivity.createIntent(currentOrder));
                        backToHome();
                    }
                }
                break;
            case R.id.id_img_close_home:
                backToHome();
                break;
            case R.id.id_btn_using_car_confirm:
                confirmUsingCar();
                break;
            case R.id.id_img_init_location:
                // With a known non-zero fix the camera pans there; otherwise the map is fetched
                // again and location restarts.
                if ((userLatLng != null) && ((userLatLng.latitude != 0) || (userLatLng.longitude != 0))) {
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(userLatLng));
                } else {
                    aMap = null;
                    initMap();
                    initLocationClient();
                }
                break;
            case R.id.id_btn_using_car:
                requestNearestCar();
                break;
        }
    }

    /**
     * 请求最近的车辆
     */
    private void requestNearestCar() {
        // The pin is hidden at the start, even when no outlet is then chosen, and backToHome makes
        // it visible again.
        if (centerMarker != null) {
            centerMarker.setVisible(false);
        }
        if (outletList.size() == 0) {
            T.showShort(this, "暂无可用车辆");
        } else if (!NetUtils.isConnected(this)) {
            T.showShort(this, "网络连接超时");
        } else {
            // Distances are computed on a worker thread, holding the outletList lock so the list
            // is not changed during the loop.
            new Thread(() -> {
                double distance = Double.MAX_VALUE;
                double tempDistance = 0;
                synchronized (outletList) {
                    for (OutletsModel entity : outletList) {
                        // Outlet coordinates are stored as strings; a non-numeric value makes
                        // Double.valueOf throw on this worker thread.
                        tempDistance = LatLngUtil.getDistance(centerLatLng, new LatLng(Double.valueOf(entity.lat), Double.valueOf(entity.lng)));
                        if (tempDistance < distance) {
                            nearestOutlet = entity;
                            distance = tempDistance;
                        }
                    }
                }
                if (nearestOutlet != null) {
                    // The result is applied on the main thread through the shared handler, because
                    // it changes views and the map.
                    handler.post(() -> {
                        // Outlets further than 10000, as measured by LatLngUtil.getDistance, only
                        // produce a toast.
                        if (LatLngUtil.getDistance(centerLatLng, new LatLng(Double.valueOf(nearestOutlet.lat), Double.valueOf(nearestOutlet.lng))) > 10000) {
                            T.showShort(this, "附近十公里内暂无可用车辆");
                        } else {
                            double outLng = Double.valueOf(nearestOutlet.lng);
                            double outLat = Double.valueOf(nearestOutlet.lat);
                            StringBuilder sb = new StringBuilder();
                            // Builds the same seven-field string that addOutletMarker stores as a
                            // marker title, so the button and a marker tap share
                            // selectOutletFromTitle. Example: lat 31.2, lng 121.5, name A, address
                            // B, id 7, count 3, no details gives "31.2,121.5,A,B,7,3,--".
                            sb.append(outLat).append(",").append(outLng).append(",").append(nearestOutlet.name)
                                    .append(",").append(nearestOutlet.address).append(",")
                                    .append(nearestOutlet.id).append(",").append(nearestOutlet.count)
                                    .append(",");
                            if (TextUtils.isEmpty(nearestOutlet.details))
                                sb.append("--");
                            else
                                sb.append(nearestOutlet.details);
                            selectOutletFromTitle(sb.toString());
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 未登录时去登录
     */
    private boolean checkLoggedIn() {
        // Returns false after opening login when there is no token; callers stop their action on
        // false.
        boolean loggedIn = true;
        if (TextUtils.isEmpty(App.getToken())) {
            gotoLogin();
            loggedIn = false;
        }
        return loggedIn;
    }

    private void confirmUsingCar() {
        if (checkLoggedIn()) {
            // A car id of -1 means the panel currently holds no car.
            if (dragFragment.getCarId() == -1) {
                T.showShort(this, "暂无可用车辆");
            } else {
                // The order is not sent here; onUserInfoLoaded sees this flag and submits only
                // after its checks pass on fresh profile data.
                submittingOrder = true;
                ((HomePresenter) presenter).getUserInfo(buildUserInfoParams(), true);
            }
        }
    }

    private HashMap<String, Object> buildUserInfoParams() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        return URLHelper.getUserInfo(new Gson().toJson(map));
    }

    private HashMap<String, Object> buildOrderSubmitParams() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The unit member is sent only when the panel has one, that is, when it is not -1.
        map.put("carId", dragFragment.getCarId());
        if (dragFragment.getUnitMember() != -1)
            map.put("unitMember", dragFragment.getUnitMember());
        return URLHelper.orderSubmit(new Gson().toJson(map));
    }

    @Override
    public void onUserInfoLoaded(CommonListDataModel<UserModel, UserCompanyModel> model) {
        // The company list is handed to the panel only on a plain profile refresh, when data.type
        // is "1" and the list is non-empty.
        if (model != null && model.list != null && model.list.size() > 0
                && !submittingOrder && model.data != null && model.data.type.equals("1")) {
            dragFragment.setCompanyList(model.list);
        }
        if (model != null && model.data != null) {
            UserModel data = model.data;
            // The avatar URL is cached before rebuilding the location icon, which reads it from
            // App.
            App.setHeaderUrl(data.header_img);
            createLocationView();
            if (submittingOrder) {
                // The flag is cleared first so a later profile refresh cannot submit again.
                submittingOrder = false;
                // Checks run in order: certify must be "1"; if type is not "1", margin must reach
                // margin_system; then refunding must be false. Example: margin "200" and
                // margin_system "500" open a dialog asking for 300.0 and send no order. Empty
                // strings count as 0.
                if (!TextUtils.isEmpty(data.certify) && data.certify.equals("1")) {
                    if (!data.type.equals("1")) {
                        double currentMoney = !TextUtils.isEmpty(data.margin) ? Double.valueOf(data.margin) : 0;
                        double needMoney = !TextUtils.isEmpty(data.margin_system) ? Double.valueOf(data.margin_system) : 0;
                        if (currentMoney < needMoney) {
                            showDepositDialog(data.mobile, needMoney - currentMoney);
                            return;
                        }
                    }
                    if (!data.refunding) {
                        ((HomePresenter) presenter).submitOrder(buildOrderSubmitParams());
                    } else {
                        showRefundingToast();
                    }
                } else if ("3".equals(data.certify)) {
                    T.showShort(this, "证件信息正在审核中，暂无法下单！");
                } else {
                    showUncertifiedDialog(data);
                }
            }
        } else {
            // A missing profile is reported only when it was fetched for an order.
            if (submittingOrder)
                T.showShort(this, "确认用车失败，无法获取用户信息");
        }
    }

    private void showUncertifiedDialog(final UserModel data) {
        MaterialDialog dialog;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_none_auth_layout, null);
        dialog = new MaterialDialog.Builder(this).customView(view, false).build();
        dialog.show();
        view.findViewById(R.id.id_know).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.id_auth_now).setOnClickListener(v -> {
            // A null profile, or certify empty or "0", opens an empty upload form; otherwise the
            // current profile is passed along.
            if (data == null || TextUtils.isEmpty(data.certify) || data.certify.equals("0"))
                startActivity(UploadLicenceActivity.Companion.newIntent());
            else
                startActivity(UploadLicenceActivity.Companion.newIntent(data));
            dialog.dismiss();
        });
    }

    private void showDepositDialog(final String mobile, final double needMoney) {
        MaterialDialog dialog;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_deposit_charging_layout, null);
        AppCompatTextView depositTip = (AppCompatTextView) view.findViewById(R.id.id_txt_deposit_tip);
        // needMoney is the shortfall, printed as a double, for example 300.0.
        depositTip.setText("您的信征认证通过啦！只需要缴纳\n\u00A5" + needMoney + "保证金就可以使用我们的服务啦！");
        dialog = new MaterialDialog.Builder(this).customView(view, false).build();
        dialog.show();
        view.findViewById(R.id.id_thinking_more).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.id_deposit_charging).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DepositChargingActivity.createIntent(mobile, needMoney));
                dialog.dismiss();
            }
        });
    }

    private void showRefundingToast() {
        T.showShort(this, "正在申请退还保证金，无法下单");
    }

    private void showBalanceDialog(final String mobile, final int status, final String message) {
        MaterialDialog dialog;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_balance_charging_layout, null);
        dialog = new MaterialDialog.Builder(this).customView(view, false).build();
        dialog.show();
        view.findViewById(R.id.id_know).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.id_balance_charging).setOnClickListener(v -> {
            startActivity(AccountActivity.newIntent(mobile, status, message));
            dialog.dismiss();
        });
    }


    /**
     * Returns to browse mode, the reverse of enterOutletMode: it collapses the panel, restores the
     * header, search and use-car views, removes the route and puts the pin back at its saved
     * pixel. Nothing happens before the panel is bound.
     */
    public void backToHome() {
        if (slidingPanel != null) {
            outletSelected = false;
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            headerLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            usingCarButton.setVisibility(View.VISIBLE);
            usingCarConfirmButton.setVisibility(View.GONE);
            dragFragment.onPanelCollapsed();
            removeRouteOverlay();
            if (centerMarker != null) {
                centerMarker.setVisible(true);
                centerMarker.setPositionByPixels(centerScreenPoint.x, centerScreenPoint.y);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the panel is open in any state other than hidden or collapsed, Back closes it
        // instead of leaving the screen.
        if ((slidingPanel != null) && (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN)
                && (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            backToHome();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2 is the address search and 1 is login; data may be null when the user backs out.
        if (requestCode == 2) {
            handlePoiResult(data);
        } else if (requestCode == 1) {
            handleLoginResult(data);
        }
    }

    private void handlePoiResult(Intent data) {
        if (data != null) {
            // The "poi" extra holds a LatLonPoint; moving the camera there ends in
            // onCameraChangeFinish, which geocodes the new center.
            searchLatLonPoint = data.getParcelableExtra("poi");
            if (searchLatLonPoint != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(searchLatLonPoint.getLatitude(), searchLatLonPoint.getLongitude())));
            }
        }
    }

    private void handleLoginResult(Intent data) {
        // The profile is reloaded whatever the result; requestUserInfo does nothing if there is
        // still no token.
        requestUserInfo();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A non-success code or an empty address result shows a toast and loads no outlets.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                String province = result.getRegeocodeAddress().getProvince();
                String city = result.getRegeocodeAddress().getCity();
                // Stored for the address search, which needs it together with currentCity.
                cityName = city;
                String provinceCity = province + city;
                String formatAddress = result.getRegeocodeAddress().getFormatAddress();
                if (TextUtils.isEmpty(formatAddress)) {
                    addressText.setText("地址搜索失败...");
                } else {
                    addressText.setText(formatAddress);
                }
                // -1 means no city id was found, so outlets are neither loaded nor changed.
                long cityId = findCityId(city);
                if (cityId != -1) {
                    // After a zoom-only move the outlets are not reloaded, and zoomChanged is
                    // reset so the next pan loads again. Loading waits 300 ms, and each new result
                    // cancels the pending task, so quick pans load only the last city.
                    if (!zoomChanged) {
                        if (outletsLoadTask != null) {
                            handler.removeCallbacks(outletsLoadTask);
                        }
                        outletsLoadTask = new OutletsLoadTask(cityId);
                        handler.postDelayed(outletsLoadTask, 300);
                    }
                    zoomChanged = false;
                    // Keeps the province-plus-city string of the last geocode that matched a city.
                    if (TextUtils.isEmpty(lastAddress) || !lastAddress.equals(provinceCity)) {
                        lastAddress = provinceCity;
                    }
                }
            } else {
                Toast.makeText(HomeActivity.this, "获取城市服务失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(HomeActivity.this, "获取城市服务失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Matches by substring and the first entry found wins: a geocoded city name that contains an
     * entry's name matches it, and entries with empty names are skipped.
     */
    private long findCityId(String cityName) {
        List<CityModel> cityList = App.getCityList();
        if (cityList != null) {
            for (CityModel city : cityList) {
                if (!TextUtils.isEmpty(city.city) && cityName.contains(city.city)) {
                    return city.id;
                }
            }
        } else {
            ((HomePresenter) presenter).getCityList(URLHelper.getMapForCityList());
            return -1;
        }
        ((HomePresenter) presenter).getCityList(URLHelper.getMapForCityList());
        return -1;
    }

    @Override
    public void onOutletsLoaded(CommonListDataModel<Object, OutletsModel> model) {
        // A null or empty list leaves the markers already on the map unchanged.
        if (model != null && model.list != null && model.list.size() != 0) {
            if (outletMarkerOptions == null) {
                outletMarkerOptions = new MarkerOptions();
            }
            showOutlets(model.list);
        }
    }

    private void showOutlets(List<OutletsModel> list) {
        // Clears markers and the list before adding, so only the latest city's outlets remain.
        clearOutlets();
        for (OutletsModel entity : list) {
            // Outlets with a null count are skipped entirely; those with "0" get a marker but stay
            // out of the nearest-car search.
            if ((entity.count != null)) {
                if (!entity.count.equals("0"))
                    outletList.add(entity);
                addOutletMarker(entity);
            }
        }
    }

    /**
     * 给Marker设置动画效果
     *
     * @param marker 需要设置动画的marker
     */
    private void animateMarker(@NonNull Marker marker) {
        if (marker != null) {
            // Built once and reused for each marker passed in.
            if (scaleAnimation == null) {
                scaleAnimation = MarkerAnimationUtils.getScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, 1, new LinearInterpolator());
            }
            marker.setAnimation(scaleAnimation);
            marker.startAnimation();
        }

    }

    private void clearOutlets() {
        // clear(true) removes all markers and overlays but keeps the my-location layer; the center
        // pin goes too, so it is added again.
        aMap.clear(true);
        outletList.clear();
        showCenterMarker();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The title carries everything needed to open the outlet, so no lookup in outletList takes
        // place.
        selectOutletFromTitle(marker.getTitle());
        // Returning true consumes the tap, so the map's default marker handling does not run.
        return true;
    }

    private void selectOutletFromTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            // String.split drops trailing empty fields, which is why an empty details field is
            // written as "--" to keep seven fields; a name or address containing a comma changes
            // the count, and the selection is then ignored.
            String[] info = title.split(",");
            if (info != null && info.length == 7) {
                // Index 5 is the car count; an outlet whose count is "0" only shows a toast.
                if ((info[5] != null) && !info[5].equals("0")) {
                    removeRouteOverlay();
                    dragFragment.showOutletInfo(info);
                    double lat = Double.valueOf(info[0]);
                    double lng = Double.valueOf(info[1]);
                    LatLonPoint outletLatLng = new LatLonPoint(lat, lng);

                    // The old walk time and distance are cleared until onWalkRouteSearched fills
                    // in new values.
                    dragFragment.setWalkDistance("");
                    dragFragment.setWalkTime("");
                    requestWalkRoute(outletLatLng);
                    // Only the first selection switches the layout; picking another outlet while
                    // one is open just updates the panel and the route.
                    if (!outletSelected) {
                        outletSelected = true;
                        enterOutletMode();
                    }
                } else {
                    T.showShort(this, "该网点暂无可用车辆");
                }
            }
        }
    }

    private void enterOutletMode() {
        if (centerMarker != null) {
            centerMarker.setVisible(false);
        }
        outletSelected = true;
        // The 0.6 anchor is the value the panel listener watches for before re-anchoring at 0.75.
        slidingPanel.setAnchorPoint(0.6f);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        headerLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        usingCarButton.setVisibility(View.GONE);
        usingCarConfirmButton.setVisibility(View.VISIBLE);
    }

    private HashMap<String, Object> buildOutletsParams(long cityId) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The city id is sent under the key "host".
        map.put("host", cityId);
        return URLHelper.getOutletsList(new Gson().toJson(map));
    }


    /**
     * 开始搜索路径规划方案
     */
    private void requestWalkRoute(LatLonPoint outletLatLng) {
        if (routeSearchIdle) {
            routeSearchIdle = false;
            // The route starts at searchLatLonPoint, the last geocoded center or searched place,
            // not at the user's own fix.
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(searchLatLonPoint, outletLatLng);
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo);
            routeSearch.calculateWalkRouteAsyn(query);
        }
    }

    private void addOutletMarker(@NonNull OutletsModel entity) {
        double lng = Double.valueOf(entity.lng);
        double lat = Double.valueOf(entity.lat);
        // Outlets with a zero latitude or longitude get no marker, though they may still be in
        // outletList.
        if ((lng != 0) && (lat != 0)) {
            LatLng latLng = new LatLng(lat, lng);
            // A single MarkerOptions object is reused; its position and icon are overwritten for
            // each outlet before addMarker.
            outletMarkerOptions.position(latLng);
            View markerIcon = LayoutInflater.from(this).inflate(R.layout.icon_for_map, null);
            AppCompatTextView countText = (AppCompatTextView) markerIcon.findViewById(R.id.id_txt_car_count);
            countText.setText(!TextUtils.isEmpty(entity.count) ? entity.count : "0");
            outletMarkerOptions.icon(BitmapDescriptorFactory.fromView(markerIcon));
            outletMarker = aMap.addMarker(outletMarkerOptions);
            StringBuilder sb = new StringBuilder();
            sb.append(lat).append(",").append(lng).append(",").append(entity.name).append(",")
                    .append(entity.address).append(",").append(entity.id)
                    .append(",").append(entity.count).append(",");
            if (TextUtils.isEmpty(entity.details))
                sb.append("--");
            else
                sb.append(entity.details);
            // The title is the only data the tap handler receives, in the seven-field form
            // selectOutletFromTitle parses.
            outletMarker.setTitle(sb.toString());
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

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        // Reset before the result is checked, so a failed search does not block later route
        // requests.
        routeSearchIdle = true;
        if (result != null && errorCode == AMapException.CODE_AMAP_SUCCESS) {
            List<WalkPath> pathList = result.getPaths();
            if (pathList != null && pathList.size() != 0) {
                // Only the first path is drawn and measured.
                WalkPath path = pathList.get(0);
                path.getSteps();
                float distance = path.getDistance();
                long duration = path.getDuration();
                walkRouteOverlay = new CustomWalkRouteOverlay(this, aMap, path, result.getStartPos(), result.getTargetPos());
                walkRouteOverlay.removeFromMap();
                walkRouteOverlay.addToMap();
                // WalkPath reports distance in meters and duration in seconds; both are cast to
                // int for AMapUtil's text formatting.
                String time = AMapUtil.getFriendlyTime((int) duration);
                String length = AMapUtil.getFriendlyLength((int) distance);
                dragFragment.setWalkTime(time);
                dragFragment.setWalkDistance(length);
            } else {
                T.showShort(this, getStringResource(R.string.cannot_find_route));
            }
        } else {
            T.showShort(this, getStringResource(R.string.cannot_find_route));

        }
    }

    private void removeRouteOverlay() {
        if (walkRouteOverlay != null)
            walkRouteOverlay.removeFromMap();
    }

    @Override
    public void onCurrentOrderLoaded(CommonListDataModel<Object, CarOrderModel> model) {
        if (model != null && model.list != null && model.list.size() != 0) {
            if (model.list.get(0) != null) {
                currentOrder = model.list.get(0);
                // An order with an empty status, or status "3" or "6", is cleared from the screen
                // instead of shown.
                if (!TextUtils.isEmpty(currentOrder.status) && !currentOrder.status.equals("3") && !currentOrder.status.equals("6")) {
                    Log.d(TAG, "取到的订单---->" + currentOrder.toString());
                    showOrderInfo(currentOrder);
                    // Status "1" while resumed posts a poll for 45000 ms later; RefreshOrderTask
                    // calls loadCurrentOrder, which removes it and leads back here, so polling
                    // repeats while the status stays "1". Otherwise the pending poll is removed
                    // and onResume starts it again.
                    if (!TextUtils.isEmpty(currentOrder.status) && currentOrder.status.equals("1") && resumed) {
                        handler.postDelayed(refreshOrderTask = new RefreshOrderTask(), 45000);
                    } else {
                        if (refreshOrderTask != null) {
                            handler.removeCallbacks(refreshOrderTask);
                        }
                    }
                } else {
                    clearCurrentOrder();
                }
            } else {
                clearCurrentOrder();
            }
        } else {
            clearCurrentOrder();
        }
    }

    private void clearCurrentOrder() {
        currentOrder = null;
        orderLayout.setVisibility(View.GONE);
    }

    private void showOrderInfo(CarOrderModel order) {
        if (order != null) {
            orderLayout.setVisibility(View.VISIBLE);
            // Shows the car model and plate as "model/number".
            orderCarNameText.setText(order.car_model + "/" + order.car_no);
            String status = OrderStatusHelper.getTextByOrderStatus(order.status);
            String payment = OrderStatusHelper.getTextByPayment(order.payment);
            // When the status text equals the first label and the payment text is not the second,
            // the payment text is shown instead of the status.
            if (status.equals("已完成") && !payment.equals("已支付")) {
                orderStatusText.setText(payment);
            } else {
                orderStatusText.setText(status);
            }
            // An empty total leaves the previously shown price in place.
            if (!TextUtils.isEmpty(order.total)) {
                orderPriceText.setText("\u00A5" + order.total);
            }
        }
    }

    @Override
    public void onOrderSubmitted(CommonDataModel<CarOrderModel> model) {
        if ((model == null) || (model.data == null)) {
            // The server message is appended when a model arrived; otherwise the text ends after
            // the comma.
            T.showShort(this, "用车失败, " + (model != null ? model.message : ""));
        } else {
            if (dragFragment.getUnitMember() != -1) {
                // The unit member value is what is passed as the company id here.
                long companyId = dragFragment.getUnitMember();
                startActivity(OrderActivity.createIntentForCompany(model.data, companyId));
            } else {
                startActivity(OrderActivity.createIntent(model.data));
            }
            // Browse mode is restored after the order screen is launched.
            backToHome();
        }
    }

    @Override
    public void onAdLoaded(CommonListDataModel<Object, AdModel> model) {
        if ((model != null) && (model.list != null) && (model.list.size() != 0)) {
            // Kept so that showAdIfPending can show it later if the activity is not resumed when
            // the delay runs out.
            adListModel = model;
            showAdDialogDelayed(model);
        }
    }

    @Override
    public void onMessageCountLoaded(CommonListPageDataModel<MsgCountModel, MsgModel> model) {

    }

    @Override
    public void onCertCountLoaded(CommonDataModel<CerCountModel> model) {

    }

    private void showAdDialogDelayed(final CommonListDataModel<Object, AdModel> model) {
        // After 2000 ms the ad opens only if the activity is resumed; adListModel is then cleared
        // so it is shown once, or otherwise kept for the next onResume.
        handler.postDelayed(() -> {
            if (resumed) {
                adDialogShowing = true;
                startActivity(AdSmallDialogActivity.Companion.newIntent(model));
                adListModel = null;
            }
        }, 2000);
    }

    private HashMap<String, Object> buildAdParams() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Asks for ads of type 1.
        map.put("type", 1);
        return URLHelper.getAdPic(new Gson().toJson(map));
    }



    /**
     * 定时刷新当前订单状态
     */
    private class RefreshOrderTask implements Runnable {
        @Override
        public void run() {
            // loadCurrentOrder removes this task and lets onCurrentOrderLoaded decide whether to
            // post a new one.
            loadCurrentOrder();
        }
    }

    /**
     * 加载网点
     */
    private class OutletsLoadTask implements Runnable {

        /**
         * The city id is fixed when the task is created; a newer geocode builds a new task instead
         * of changing this one.
         */
        private long cityId;

        public OutletsLoadTask(long cityId) {
            this.cityId = cityId;
        }

        @Override
        public void run() {
            // Runs 300 ms after onRegeocodeSearched posts the task, unless a newer result removed
            // it first.
            loadOutlets(cityId);
        }
    }

    /**
     * 显示重新登录的对话框
     */
    private void showReLoginDialog(String message) {
        // Skips if a re-login dialog is already on screen; the dialog cannot be cancelled, so only
        // its button closes it, and gotoLogin clears the token first.
        if (reLoginDialog == null || !reLoginDialog.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_re_login_layout, null);
            AppCompatTextView tipText = (AppCompatTextView) view.findViewById(R.id.id_txt_re_login_tip);
            tipText.setText(message);
            reLoginDialog = new MaterialDialog.Builder(this).cancelable(false).customView(view, false).build();
            reLoginDialog.show();
            view.findViewById(R.id.id_txt_re_login).setOnClickListener(v -> {
                gotoLogin();
                reLoginDialog.dismiss();
            });
        }
    }
}
