/*
 * Shows one car order on a map with the car's marker, the user's live position and a walking route
 * between them, along with the order's details, vehicle controls, a pickup countdown and payment.
 * init reads the CarOrderModel from the launching intent, sets up the map and location client, and
 * asks OrderPresenter for billing, user info or coupons depending on the order's status string.
 * Each presenter callback stores its result in a field (order, billing, user, coupons) and calls
 * refreshOrderStatus, which redraws the screen for the current status. Vehicle actions go to the
 * presenter directly or through OrderDialogActivity, whose result codes onActivityResult turns
 * into requests. Payment either goes through the presenter for the account type or opens
 * PayActivity, whose outcome returns under request codes 11 and 12.
 */
package com.zalrarel.driver.activity.order;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.fendatix.base.activity.DkBasePermissionActivity;
import com.fendatix.base.model.CarOrderModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.CouponModel;
import com.fendatix.base.model.OrderBillingModel;
import com.fendatix.base.model.PayRequestModel;
import com.fendatix.base.model.UserCompanyModel;
import com.fendatix.base.model.UserModel;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.base.support.utils.T;
import com.fendatix.base.widget.pickerview.OptionsPickerView;
import com.fendatix.common.base.BasePresenter;
import com.fendatix.common.netstate.NetworkUtils;
import com.fendatix.common.utils.android.ImageLoaderUtil;
import com.fendatix.common.utils.java.DateTimeUtils;
import com.fendatix.common.utils.java.PreferenceUtils;
import com.fendatix.maplib.overlay.CustomWalkRouteOverlay;
import com.fendatix.maplib.utils.AMapUtil;
import com.fendatix.maplib.utils.MapUtil;
import com.google.gson.Gson;
import com.zalrarel.driver.R;
import com.zalrarel.driver.activity.failure.FailureActivity;
import com.zalrarel.driver.activity.pay.PayActivity;
import com.zalrarel.driver.app.App;
import com.zalrarel.driver.presenter.order.OrderPresenter;
import com.zalrarel.driver.view.order.OrderView;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own click, location, location-source and route-search listener, and the
 * OrderView that OrderPresenter calls back, so every asynchronous result ends up in one of the
 * methods below.
 */
public class OrderActivity extends DkBasePermissionActivity implements View.OnClickListener, AMapLocationListener, LocationSource, RouteSearch.OnRouteSearchListener, OrderView {
    /**
     * Set when the first walking-route search starts, so later location fixes never search again;
     * it also stops the one-time camera move to the user's position.
     */
    private boolean routeSearched = false;

    /**
     * Set after the camera has been centred once on the user's fix, in the case where no route
     * search has started.
     */
    private boolean cameraMoved = false;
    /**
     * Guards refreshTask so it is posted only once; onDestroy removes the callbacks only when this
     * is set.
     */
    private boolean timerStarted = false;
    Handler handler = new Handler();
    /**
     * Polls billing every 30 seconds by re-posting itself; the loop runs until onDestroy removes
     * it, and when the order's status is "2" it also stops the countdown.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (order.status != null && order.status.equals("2") && countDownSubscription != null) {
                countDownSubscription.unsubscribe();
            }
            if (null!= presenter)
            ((OrderPresenter) presenter).getOrderBilling(billingParams(orderId));
            handler.postDelayed(this, 30000);
        }
    };
    /**
     * Parsed from order.order_no in init and used as the id in every request map and every intent
     * this screen starts.
     */
    private long orderId;
    /**
     * Replaced by the server's copy in onSubmitSuccess; its status string is what
     * refreshOrderStatus switches on.
     */
    private CarOrderModel order;
    private AppBarLayout titleBar;
    /**
     * Null until the first onOrderBilling; while null, refreshOrderStatus shows 0 for the amount,
     * duration and mileage.
     */
    private OrderBillingModel billing;
    private UserModel user;
    /**
     * Sorted by amount, largest first, with an empty CouponModel added at the end, so index i here
     * matches couponLabels index i in the picker.
     */
    private List<CouponModel> coupons;
    private CouponModel coupon;
    /**
     * Set by buildPayText; passed to PayActivity and checked for zero in showPaymentDialog.
     */
    private double payAmount;
    /**
     * Makes onSubmitSuccess fetch billing only on the first success that reports status "1".
     */
    private boolean firstSubmit = true;
    private AppCompatImageView carImage;
    private FrameLayout contentFrame;
    private AppCompatTextView countDownText;
    private Subscription countDownSubscription;
    private AppCompatTextView statusText;
    private AppCompatTextView carNumText;
    private AppCompatTextView orderTimeText;
    private AppCompatTextView takeCarTimeText;
    private AppCompatTextView revertCarTimeText;
    private AppCompatTextView useTimeText;
    private AppCompatTextView useDistanceText;
    private AppCompatTextView moneyText;
    private AppCompatTextView priceText;
    private AppCompatTextView carAddressText;
    private AppCompatImageButton signButton;
    private AppCompatImageButton unlockButton;
    private AppCompatImageButton lockDoorButton;
    private AppCompatImageButton revertCarAreaButton;
    private AppCompatImageButton gpsButton;
    private AppCompatButton detailButton;
    private LinearLayoutCompat myOrderLayout;
    private AppCompatButton payButton;
    private ScrollView orderScroll;
    private LinearLayoutCompat contentLayout;
    private AppCompatImageView closeImage;
    private ArrayList<String> couponAmounts;
    private List<String> couponLabels;
    private OptionsPickerView couponPicker;
    /**
     * Id of the selected coupon, or null for none; it defaults to the largest coupon when the list
     * loads and is sent in payParams and to PayActivity (-1 when null).
     */
    private String couponId;
    /**
     * The selected coupon's limit flag: null, "0" or "1", each giving a different payAmount
     * formula in buildPayText.
     */
    private String couponLimit;
    /**
     * One of three payment labels; it is both the switch key in showPaymentDialog and the prefix
     * of the pay button's text.
     */
    private String payType;
    private ImageView aliPayCheck;
    private ImageView accountCheck;
    private ImageView weixinCheck;
    private TextView couponText;
    private TextView accountText;
    private MaterialDialog dialog;
    private View popupView;
    private PopupWindow mapPopup;
    /**
     * A single intent reused by every openOrderDialog call; each call overwrites its extras.
     */
    private Intent dialogIntent;
    /**
     * -1 when the activity was started through createIntent rather than createIntentForCompany.
     */
    private long companyId;
    private AMap aMap;//地图对象
    private MapView mapView;//显示地图需要的一个mapview
    private MyLocationStyle locationStyle;
    private MarkerOptions markerOptions;
    private RouteSearch routeSearch;
    /**
     * The map's callback, handed over in activate and cleared in deactivate; onLocationChanged
     * forwards fixes only while it is set.
     */
    private OnLocationChangedListener locationListener;
    private CustomWalkRouteOverlay walkOverlay;
    /**
     * The car's position as a search point: the target of the walking route and of the navigation
     * popup.
     */
    private LatLonPoint carPoint;


    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * @param model 订单模型
     */
    public static Intent createIntent(CarOrderModel model) {
        // Built on the application context; the order goes in as a Serializable under "model",
        // which init reads back.
        Intent intent = new Intent(App.getCoreApplication(), OrderActivity.class);
        intent.putExtra("model", model);
        return intent;
    }
    /**
     * 额外传入公司id
     * @param model 订单模型
     */
    public static Intent createIntentForCompany(CarOrderModel model,long companyId) {
        // Same as createIntent, plus companyId, which init reads with -1 as the default.
        Intent intent = new Intent(App.getCoreApplication(), OrderActivity.class);
        intent.putExtra("model", model);
        intent.putExtra("companyId", companyId);
        return intent;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_layout;
    }

    protected OrderPresenter newPresenter() {
        return new OrderPresenter();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The same view is bound again in initViews through onClick; both paths finish the
        // activity.
        AppCompatImageView closeButton = (AppCompatImageView) findViewById(com.fendatix.evpop.R.id.id_img_close);
        closeButton.setOnClickListener(v -> {
            finish();
        });
        mapView = (MapView)findViewById(com.fendatix.base.R.id.id_map);
        // MapView needs the activity's lifecycle forwarded to it: onCreate here, then onResume,
        // onPause and onDestroy below.
        mapView.onCreate(savedInstanceState);
        initMap();
        initLocation();
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        Intent intent = getIntent();
        // order_no must be a decimal string, because Long.parseLong on the next lines throws on
        // anything else.
        order = (CarOrderModel) intent.getSerializableExtra("model");
        companyId = intent.getLongExtra("companyId",-1);
        orderId = Long.parseLong(order.order_no);
        initViews();
        Log.e(TAG, order.toString());
        // Runs before any reply arrives, so amounts first show 0. Status "1" fetches only billing;
        // "4" and "5" also fetch user info and coupons, and each reply redraws the screen.
        refreshOrderStatus(order.status);
        if (order.status.equals("1")) {
            ((OrderPresenter) presenter).getOrderBilling(billingParams(orderId));
        } else if (order.status.equals("4") || order.status.equals("5")) {
            ((OrderPresenter) presenter).getOrderBilling(billingParams(orderId));
            ((OrderPresenter) presenter).getUserInfo(userInfoParams());
            ((OrderPresenter) presenter).getCouponList(couponListParams());
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (order != null) {
            // A car at (0,0) gets no marker from addCarMarker, and onLocationChanged skips the
            // route search when either of carPoint's coordinates is 0.
            LatLng latLng = new LatLng(order.car_lat, order.car_lng);
            addCarMarker(latLng);
            carPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        }
    }


    /**
     * Returns null, adding nothing, when the position is exactly (0,0); otherwise it adds the car
     * icon marker and moves the camera to the car at zoom 16. init ignores the return value.
     */
    private Marker addCarMarker(@NonNull LatLng latLng) {
        Marker carMarker = null;
        if (latLng != null) {
            if (!(latLng.longitude == 0 && latLng.latitude == 0)) {
                markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                ImageView iv = new ImageView(this);
                iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_car_location));
                // The marker icon is rendered from an ImageView holding the bitmap.
                markerOptions.icon(BitmapDescriptorFactory.fromView(iv));
                carMarker = aMap.addMarker(markerOptions);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,16));
            }
        }
        return carMarker;
    }

    /**
     * Gets the AMap once, registers this activity as its location source, hides the compass and
     * my-location button, keeps the zoom controls, and turns on the my-location layer with a
     * custom icon.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setLocationSource(this);// 设置定位监听
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));//zoom level
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(true);
        aMap.setMyLocationEnabled(true);//显示当前位置
        locationStyle = new MyLocationStyle();
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_mark_location));
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(iv));
        // A fully transparent stroke and fill hide the accuracy circle around the user's icon.
        locationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        // A NO_CENTER type means fixes never move the camera by themselves, so the view stays on
        // the car or route; onLocationChanged does any centring itself.
        locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        aMap.setMyLocationStyle(locationStyle);

    }

    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;

    private LatLng currentLatLng = null;

    /**
     * Requests continuous fixes every 20 seconds with address data, a 15-second network timeout
     * and high accuracy, all delivered to onLocationChanged.
     */
    private void initLocation() {
        // initMap's setMyLocationEnabled may already have started a client through activate; it is
        // stopped and released before being replaced.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        //初始化client
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位参数
        locationOption = new AMapLocationClientOption();

//false表示多次定位
        locationOption.setOnceLocation(false);

//设置是否返回地址信息
        locationOption.setNeedAddress(true);

//设置定位间隔,单位毫秒
        locationOption.setInterval(20000);

//设置定位请求超时时间，单位是毫秒
        locationOption.setHttpTimeOut(15000);

//设置为高精度定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // The listener is attached before startLocation so the first fix has somewhere to go.
        locationClient.setLocationListener(this);
//给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // After this, locationClient is null and locationListener is cleared, so fixes resume only
        // through a new activate call, which builds a client with default interval options.
        deactivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client may already be null here because onPause has run deactivate.
        destroyLocation();
        if (countDownSubscription != null && !countDownSubscription.isUnsubscribed())
            countDownSubscription.unsubscribe();
        // Removing the callbacks stops the 30-second billing loop from firing after the activity
        // is gone.
        if (timerStarted && refreshTask != null) {
            handler.removeCallbacks(refreshTask);
            refreshTask = null;
        }
    }

    //销毁定位
    private void destroyLocation() {
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }


    /**
     * Asynchronous: the result arrives in onWalkRouteSearched.
     */
    private void searchWalkRoute(LatLonPoint start, LatLonPoint des) {
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, des);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo);
        routeSearch.calculateWalkRouteAsyn(query);//开始算路
    }

    /**
     * 定位源激活时调用。
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // A client is created only when none exists, so the one from initLocation, with its
        // 20-second interval, is kept if still present.
        locationListener = onLocationChangedListener;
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

    /**
     * 定位源停止定位
     */
    @Override
    public void deactivate() {
        // Clears the map's callback, then stops and releases the client, leaving null so activate
        // can build a new one.
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * 定位监听
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A fix is used only while the map has activated this source and the error code is 0.
        if (locationListener != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                locationListener.onLocationChanged(amapLocation);
                currentLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // The first good fix with nonzero car coordinates starts one route search.
                // Otherwise the camera centres once on the user at zoom 16; for example, a car
                // stored at (0,0) and a user fix at (31.2, 121.5) move the camera there once, and
                // later fixes do nothing.
                if (!routeSearched && carPoint != null && carPoint.getLatitude() != 0 && carPoint.getLongitude() != 0) {
                    routeSearched = true;
                    searchWalkRoute(new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude), carPoint);
                } else if (!cameraMoved){
                    if (!routeSearched && !(amapLocation.getLongitude()==0) && !(amapLocation.getLatitude()==0)) {
                        cameraMoved = true;
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 16));
                    }
                }
            }
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
        Log.e(TAG, "onWalkRouteSearched:" + errorCode);
        // Only the first path is drawn.
        if (walkRouteResult != null && errorCode == AMapException.CODE_AMAP_SUCCESS) {
            List<WalkPath> walkPaths = walkRouteResult.getPaths();
            if (walkPaths != null && walkPaths.size() != 0) {
                Log.e(TAG, "walkPaths:" + walkPaths.size());
                WalkPath walkPath = walkPaths.get(0);
                List<WalkStep> walkSteps = walkPath.getSteps();
                float distance = walkPath.getDistance();
                long duration = walkPath.getDuration();
                for (WalkStep walkStep : walkSteps) {

                }
                // walkOverlay is rebuilt for every successful result; removeFromMap runs before
                // addToMap, and zoomToSpan then frames the route's start and target.
                walkOverlay = new CustomWalkRouteOverlay(this, aMap, walkPath, walkRouteResult.getStartPos(),
                        walkRouteResult.getTargetPos());
                walkOverlay.removeFromMap();
                walkOverlay.addToMap();
                walkOverlay.zoomToSpan();

                // The readable time and distance string is only logged.
                String des = AMapUtil.getFriendlyTime((int) duration) + "("
                        + AMapUtil.getFriendlyLength((int) distance) + ")";

                Log.e(TAG, "distance:" + distance);
                Log.e(TAG, "duration:" + duration);
                Log.e(TAG, "des:" + des);
            }
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * Binds the views, attaches this activity as their click listener and fills in the order's
     * fixed details: per-minute price, car image, start time and "model/plate". refreshOrderStatus
     * relies on these fields, so this must run before it.
     */
    public void initViews() {
        ((AppCompatImageView) findViewById(com.fendatix.base.R.id.id_toolbar_left)).setOnClickListener(v -> finish());
        ((AppCompatTextView) findViewById(com.fendatix.base.R.id.id_toolbar_title)).setText("");
        titleBar = (AppBarLayout) findViewById(R.id.id_titleBar);
        closeImage = (AppCompatImageView) findViewById(com.fendatix.evpop.R.id.id_img_close);
        closeImage.setOnClickListener(this);
        carImage = (AppCompatImageView) findViewById(R.id.id_img_carImg);
        contentFrame = (FrameLayout) findViewById(R.id.id_fl);
        countDownText = (AppCompatTextView) findViewById(com.fendatix.evpop.R.id.id_txt_countDown);
        statusText = (AppCompatTextView) findViewById(R.id.id_txt_order_status);
        carNumText = (AppCompatTextView) findViewById(R.id.id_txt_carNum);
        orderTimeText = (AppCompatTextView) findViewById(R.id.id_txt_orderTime);
        takeCarTimeText = (AppCompatTextView) findViewById(R.id.id_txt_takeCarTime);
        revertCarTimeText = (AppCompatTextView) findViewById(R.id.id_txt_revertCarTime);
        useTimeText = (AppCompatTextView) findViewById(R.id.id_txt_useTime);
        useDistanceText = (AppCompatTextView) findViewById(R.id.id_txt_useDistance);
        moneyText = (AppCompatTextView) findViewById(R.id.id_txt_money);
        signButton = (AppCompatImageButton) findViewById(R.id.id_but_sing);
        signButton.setOnClickListener(this);
        unlockButton = (AppCompatImageButton) findViewById(R.id.id_but_unlock);
        unlockButton.setOnClickListener(this);
        lockDoorButton = (AppCompatImageButton) findViewById(R.id.id_but_lockDoor);
        lockDoorButton.setOnClickListener(this);
        revertCarAreaButton = (AppCompatImageButton) findViewById(R.id.id_but_revertCarArea);
        revertCarAreaButton.setOnClickListener(this);
        detailButton = (AppCompatButton) findViewById(R.id.id_but_orderDetail);
        detailButton.setOnClickListener(this);
        gpsButton = (AppCompatImageButton) findViewById(com.fendatix.evpop.R.id.id_btn_gps);
        gpsButton.setOnClickListener(this);
        myOrderLayout = (LinearLayoutCompat) findViewById(R.id.id_layout_myOrder);
        myOrderLayout.setOnClickListener(this);
        orderScroll = (ScrollView) findViewById(R.id.id_scroll_order);
        contentLayout = (LinearLayoutCompat) findViewById(R.id.id_layout_order_content);
        carAddressText = (AppCompatTextView) findViewById(R.id.id_txt_carAddress);
        priceText = (AppCompatTextView) findViewById(R.id.id_txt_order_price);
        priceText.setText(order.priceMinute);
        ImageLoaderUtil.getInstance(getRxContext()).displayImage(carImage, order.car_img);
        orderTimeText.setText(DateTimeUtils.getTimeInfo(order.start_time));
        carNumText.setText(order.car_model + "/" + order.car_no);
        dialogIntent = new Intent();
    }

    @Override
    public void onClick(View v) {
        // The pay-panel ids only exist after refreshOrderStatus has inflated the payment layout
        // for status "4" or "5".
        switch (v.getId()) {
            case com.fendatix.evpop.R.id.id_img_close:
                finish();
                break;
            case R.id.id_but_orderDetail:
                //取消订单
                if (order.status.equals("0")) {
                    openOrderDialog(orderId, "7");
                } else {
                    openOrderDialog(orderId, "4");
                }
                break;
            case R.id.id_layout_myOrder:
                // A tap only matters while billing is still null; it then asks for billing again.
                if (billing == null) {
                    Toast.makeText(this, "订单生成中，请稍后", Toast.LENGTH_SHORT).show();
                    ((OrderPresenter) presenter).getOrderBilling(billingParams(orderId));
                }
                break;
            case com.fendatix.evpop.R.id.id_btn_gps:
                if (currentLatLng == null | carPoint == null) {
                    toastS("无法获取您的位置，请检查网络和定位设置");
                } else {
                    // Needs both a user fix and the car point; the popup passes the outlet as the
                    // destination's name.
                    showMapChoice(order.outlet, currentLatLng.latitude, currentLatLng.longitude, carPoint.getLatitude(), carPoint.getLongitude());
                }
                break;
            case R.id.id_but_sing:
                ((OrderPresenter) presenter).submitOperation(operationParams("3"));
                break;
            case R.id.id_but_unlock:
                // In status "1" unlock is sent directly as type "1"; otherwise it goes through
                // dialog type "1", whose result 1 is submitted in onActivityResult.
                if (order.status.equals("1")) {
                    ((OrderPresenter) presenter).submitOperation(operationParams("1"));
                } else {
                    openOrderDialog(orderId, "1");
                }
                break;
            case R.id.id_but_lockDoor:
                ((OrderPresenter) presenter).submitOperation(operationParams("2"));
                break;
            case R.id.id_but_revertCarArea:
                // Opens dialog type "5" without waiting for a result.
                startActivity(OrderDialogActivity.Companion.newIntent(orderId, "5"));
                break;
            case com.fendatix.evpop.R.id.id_layout_pay_userAccount:
                // Moves the check mark to the account row and recalculates the pay text for that
                // type.
                accountCheck.setVisibility(View.VISIBLE);
                aliPayCheck.setVisibility(View.INVISIBLE);
                weixinCheck.setVisibility(View.INVISIBLE);
                payType = "示例账户";
                payButton.setText(buildPayText());
                break;
            case com.fendatix.evpop.R.id.id_layout_pay_coupon:
                if (coupons == null) {
                    couponText.setText("暂无可用优惠券");
                } else {
                    // Picker positions line up with coupons because onCouponListLoaded builds both
                    // lists in the same order with "no coupon" last. That last entry is the empty
                    // CouponModel whose null amount clears couponId and couponLimit.
                    couponPicker = new OptionsPickerView.Builder(getRxContext(), (options1, option2, options3, v1) -> {
                        //返回的分别是三个级别的选中位置
                        String text;
                        if (coupons.get(options1).getAmount() == null) {
                            text = "不使用优惠券";
                            couponId = null;
                            couponLimit = null;
                        } else {
                            couponId = coupons.get(options1).getId();
                            text = "¥ " + coupons.get(options1).getAmount();
                            couponLimit = coupons.get(options1).getLimit();
                        }
                        // couponText must be set before buildPayText, which reads the coupon
                        // amount back out of this text.
                        couponText.setText(text);
                        if (payType.equals("示例账户")) {

                            payButton.setText(buildPayText());
                        } else {
                            payButton.setText(buildPayText());
                        }
                    }).setTitleText("选择优惠券").build();
                    couponPicker.setPicker(couponLabels);
                    couponPicker.show();
                }
                break;
            case com.fendatix.evpop.R.id.id_layout_pay_weixin:
                accountCheck.setVisibility(View.INVISIBLE);
                aliPayCheck.setVisibility(View.INVISIBLE);
                weixinCheck.setVisibility(View.VISIBLE);
                payType = "微信";
                payButton.setText(buildPayText());
                break;
            case com.fendatix.evpop.R.id.id_layout_pay_alipay:
                accountCheck.setVisibility(View.INVISIBLE);
                aliPayCheck.setVisibility(View.VISIBLE);
                weixinCheck.setVisibility(View.INVISIBLE);
                payType = "支付宝";
                payButton.setText(buildPayText());
                break;
            case com.fendatix.evpop.R.id.id_but_pay:
                showPaymentDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Shows either a notice or a confirmation; confirming with the account type calls payOrder
     * with type 0, and the other two types open PayActivity.
     */
    private void showPaymentDialog() {
        if (payType.equals("支付宝") | payType.equals("微信") && payAmount == 0) {
            new MaterialDialog.Builder(this)
                    .title(getStringResource(R.string.prompt))
                    .content("当支付金额为零时，只能使用示例账户支付")
                    .positiveText(getStringResource(R.string.sure)).build()
                    .show();
        } else {
            new MaterialDialog.Builder(this)
                    .title(getStringResource(R.string.prompt))
                    .content(MessageFormat.format("确定使用{0}支付吗", payType))
                    .positiveText(getStringResource(R.string.sure)).onPositive((dialog1, which) -> {
                switch (payType) {
                    case "示例账户":
                        ((OrderPresenter) presenter).payOrder(payParams(0, couponId));
                        break;
                    case "支付宝":
                        // PayActivity gets the amount, pay method 1 or 2, the fixed value 2, the
                        // order id and the coupon id as a long (-1 for none); its result returns
                        // under request code 11 or 12.
                        startActivityForResult(PayActivity.createIntent(payAmount, 1, 2, orderId, couponId == null ? -1 : Long.parseLong(couponId)), 11);
                        break;
                    case "微信":
                        startActivityForResult(PayActivity.createIntent(payAmount, 2, 2, orderId, couponId == null ? -1 : Long.parseLong(couponId)), 12);
                        break;
                }
            }).onNegative((dialog2, which) -> {

            }).negativeText("取消").build().show();
        }
    }


    /**
     * The order id goes under the key "oderId", spelled as it stands. The request code is 9, but
     * onActivityResult switches on the result code rather than on this.
     */
    private void openOrderDialog(Long orderId, String type) {
        dialogIntent.setClass(this, OrderDialogActivity.class);
        dialogIntent.putExtra("oderId", orderId);
        dialogIntent.putExtra("controlType", type);
        startActivityForResult(dialogIntent, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, resultCode + "resultCode");

        // Result 1 submits control type "1". Results 2, 3 and 4 fall through to case 5, so each
        // submits its own number. Result 7 falls through to 8 and cancels the order, while 6 and 9
        // do nothing. RESULT_OK (-1) and RESULT_CANCELED (0) match no case.
        switch (resultCode) {
            case 1: {
                ((OrderPresenter) presenter).submitOperation(operationParams(resultCode + ""));
                break;
            }
            case 2: {

            }
            case 3: {
            }
            case 4: {
            }
            case 5: {
                ((OrderPresenter) presenter).submitOperation(operationParams(resultCode + ""));
                break;
            }
            case 6: {
                break;
            }
            case 7: {
            }
            case 8: {
                //取消
                ((OrderPresenter) presenter).cancelOrder(cancelOrderParams());
                break;
            }
            case 9: {
                break;
            }
        }

        // For the two PayActivity requests, success shows a toast, opens the evaluation screen and
        // closes this one; cancel opens the failure screen and keeps this one open.
        if (requestCode == 12 | requestCode == 11) {
            if (resultCode == RESULT_OK) {
                Log.e(TAG, "pay success");
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                startActivity(EvaluateActivity.createIntent(orderId));
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                startActivity(FailureActivity.Companion.newIntent());
            }
        }
    }

    /**
     * Called after every state change. It first refreshes the times and the billing figures, then
     * rebuilds the status-specific part of the screen.
     */
    private void refreshOrderStatus(String status) {
        Log.e(TAG, "carStatusInit" + status);
        takeCarTimeText.setText(DateTimeUtils.getTimeInfo(order.take_time));
        revertCarTimeText.setText(DateTimeUtils.getTimeInfo(order.ret_time));
        // billing.total is parsed as a float, so "12.50" shows as "¥ 12.5".
        moneyText.setText(MessageFormat.format("¥ {0}", billing == null ? "0" : Float.parseFloat(billing.total)));
        useTimeText.setText(MessageFormat.format("/{0}分钟 + ", billing == null ? "0" : billing.duration));
        useDistanceText.setText(MessageFormat.format("/{0}公里", billing == null ? "0" : billing.mileage));

        switch (status) {
            //"待取"
            case "0": {
                statusText.setText("待取");
                moneyText.setTextColor(ContextCompat.getColor(getRxContext(), R.color.gray_500));
                myOrderLayout.setClickable(false);
                detailButton.setText("取消订单");
                lockDoorButton.setClickable(false);
                // If start_time can't be parsed, the exception is only printed and no countdown
                // runs.
                try {
                    startCountDown(order.start_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            }
            //"开始"
            case "1": {
                titleBar.setVisibility(View.VISIBLE);
                contentFrame.setVisibility(View.GONE);
                closeImage.setImageResource(R.drawable.selector_nav_icon_back);
                countDownText.setVisibility(View.GONE);
                // Slides the order panel to the top-left (0,0) over 500 ms.
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(orderScroll, "y", orderScroll.getY(), 0);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(orderScroll, "x", orderScroll.getX(), 0);
                AnimatorSet animation = new AnimatorSet();
                animation.playTogether(animator2, animator1);
                animation.setDuration(500);
                animation.start();
                moneyText.setTextColor(getResources().getColor(R.color.black));
                myOrderLayout.setClickable(true);
                statusText.setText("计费");
                detailButton.setText("还车");
                lockDoorButton.setClickable(true);
                lockDoorButton.setImageResource(R.mipmap.icon_lock_car_normal);
                // The pickup countdown has no meaning once status "1" is reached, so it is stopped
                // before it can complete and cancel the order.
                if (countDownSubscription != null && !countDownSubscription.isUnsubscribed())
                    countDownSubscription.unsubscribe();
                // The refresh loop is posted once; later redraws in status "1" skip this.
                if (!timerStarted) {
                    handler.postDelayed(refreshTask, 30000);
                    timerStarted = true;
                }
                // The tip screen is shown only until the "isFirstUseCar" preference is written.
                if (PreferenceUtils.getString(getRxContext(), "isFirstUseCar") == null) {
                    startActivity(CarUsageTipActivity.Companion.newIntent());
                    PreferenceUtils.putString(getRxContext(), "isFirstUseCar", "yes");
                }
                break;
            }
            //"结束"
            default: {
                // The payment panel is torn down and re-inflated on every call, so the check marks
                // start fresh each time and the coupon text is set again. Its views and listeners
                // are re-bound here.
                if (status.equals("4") || status.equals("5")) {
                    if (countDownSubscription != null && !countDownSubscription.isUnsubscribed())
                        countDownSubscription.unsubscribe();
                    titleBar.setVisibility(View.VISIBLE);
                    contentFrame.setVisibility(View.GONE);
                    countDownText.setVisibility(View.GONE);
                    lockDoorButton.setClickable(false);
                    contentLayout.removeAllViews();
                    View view = LayoutInflater.from(getRxContext()).inflate(R.layout.layout_order_detail_pay, null);
                    contentLayout.addView(view);
                    view.findViewById(com.fendatix.evpop.R.id.id_layout_pay_userAccount).setOnClickListener(this);
                    view.findViewById(com.fendatix.evpop.R.id.id_layout_pay_alipay).setOnClickListener(this);
                    view.findViewById(com.fendatix.evpop.R.id.id_layout_pay_coupon).setOnClickListener(this);
                    view.findViewById(com.fendatix.evpop.R.id.id_layout_pay_weixin).setOnClickListener(this);
                    // payButton is looked up on the whole window rather than on the inflated view.
                    payButton = (AppCompatButton) findViewById(com.fendatix.evpop.R.id.id_but_pay);
                    payButton.setOnClickListener(this);
                    aliPayCheck = (ImageView) view.findViewById(com.fendatix.evpop.R.id.id_img_seltAliPay);
                    accountCheck = (ImageView) view.findViewById(com.fendatix.evpop.R.id.id_img_seltAccout);
                    weixinCheck = (ImageView) view.findViewById(com.fendatix.evpop.R.id.id_img_seltWeixin);
                    couponText = (TextView) view.findViewById(com.fendatix.evpop.R.id.id_txt_coupon);
                    accountText = (TextView) view.findViewById(com.fendatix.evpop.R.id.id_txt_account);

                    if (!NetworkUtils.isConnectedByState(getRxContext())) {
                        payButton.setText("网络连接失败");
                        payButton.setClickable(false);
                    }
                    if (user != null) {
                        accountText.setText(MessageFormat.format("账户可用余额（¥ {0}）", user.remain));
                    }
                    if (order != null) {
                        // This text is provisional; when coupons exist it is replaced below by
                        // buildPayText.
                        payButton.setText(MessageFormat.format("示例账户还需支付¥ {0}", order.total));
                    }
                    if (coupons == null || coupons.size() == 0) {
                        couponText.setText("暂无可用优惠券");
                        couponText.setClickable(false);
                    } else {
                        // Shows the coupon still chosen (couponId), so the text and payAmount match
                        // the coupon sent; no chosen coupon shows the picker's no-coupon text.
                        String chosenCoupon = "不使用优惠券";
                        for (CouponModel c : coupons) {
                            // A match sets the text to that coupon's amount; without a match the
                            // no-coupon text stays.
                            if (couponId != null && couponId.equals(c.getId())) chosenCoupon = MessageFormat.format("¥ {0}", c.getAmount());
                        }
                        couponText.setText(chosenCoupon);
                        // Whenever coupons exist, each redraw resets the pay type to the account
                        // type.
                        payType = "示例账户";
                        payButton.setText(buildPayText());
                    }
                    // Returns so the cancelled-state text below is never applied to statuses "4"
                    // and "5".
                    return;
                } else if (status.equals("7")) {
                    // Status "7" closes the screen; any other status not matched above is shown as
                    // cancelled.
                    finish();
                    return;
                }
                countDownText.setVisibility(View.GONE);
                detailButton.setText("已取消作废");
                return;
            }
        }
    }

    /**
     * Reads the coupon amount from couponText; "¥ 20" becomes 20, and the non-numeric no-coupon
     * text becomes 0. With no limit, payAmount is order.total. With limit "1" the coupon offsets
     * only rent: rent 30, insurance 10 and a coupon of 20 give 10+30-20 = 20, while a coupon of 40
     * gives 10. With limit "0" it is total minus the coupon, floored at 0: total 40 and a coupon
     * of 50 give 0. Any other limit returns null and leaves payAmount unchanged.
     */
    private String buildPayText() {
        String couponValue = couponText.getText().toString().replaceAll("¥ ", "");
        String rent = order.rent;
        double couponAmount = isNumeric(couponValue) ? Double.parseDouble(couponValue) : 0;
        double usable = couponAmount - Double.parseDouble(rent);
        String text = null;
        if (couponLimit == null) {
            payAmount = Double.parseDouble(order.total);
            text = MessageFormat.format(payType + "还需支付¥ {0}", order.total);
        } else if (couponLimit.equals("1")) {
            payAmount = couponAmount-Double.parseDouble(order.rent)>=0?Double.parseDouble(order.insurance)
                     :Double.parseDouble(order.insurance)+Double.parseDouble(order.rent)-couponAmount;
            text = MessageFormat.format(payType + "还需支付¥ {0}",payAmount);
        } else if (couponLimit.equals("0")) {
            payAmount = Double.parseDouble(order.total) - couponAmount > 0 ? Double.parseDouble(order.total) - couponAmount : 0;
            text = MessageFormat.format(payType + "还需支付¥ {0}", payAmount);
        }
        return text;
    }

    /**
     * True exactly when Double.parseDouble accepts the string, so "20" and "1e3" are true and the
     * no-coupon text is false.
     */
    public static boolean isNumeric(String str) {
        boolean flag = false;
        try {
            Double.parseDouble(str);
            flag = true;
        } catch (NumberFormatException e) {
            flag = false;
        }
        return flag;
    }


    private void startCountDown(String startTime) throws ParseException {
        if (countDownSubscription != null && !countDownSubscription.isUnsubscribed())
            countDownSubscription.unsubscribe();
        // start_time must match this pattern, or parse throws the ParseException that
        // refreshOrderStatus catches.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = formatter.parse(startTime);
        // The deadline is the start time plus 15 minutes.
        date.setTime(date.getTime() + 15 * 60 * 1000);
        // Whole minutes left, truncated toward zero: 11 minutes 30 seconds remaining gives 11, and
        // a deadline already passed gives a negative value.
        long ms = (date.getTime() - new Date().getTime()) / 60 / 1000;
        // Emits once a minute starting now. take(ms + 1) with map(ms - v) counts down ms, ms-1,
        // ..., 0, so 11 gives twelve ticks from 11 to 0. A deadline already past takes none and
        // completes at once. Completion then opens dialog type "8" and cancels the order.
        countDownSubscription = Observable.interval(0, 60, TimeUnit.SECONDS)
                .take((int) Math.max(ms + 1, 0))
                .map(v -> ms - v)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {
                        // Reached only if the subscription has not been stopped first, as status
                        // "1", status "4", cancellation and onDestroy all do.
                        openOrderDialog(orderId, "8");
                        ((OrderPresenter) presenter).cancelOrder(cancelOrderParams());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // Values are the Long minutes left produced by the map step.
                        updateCountDown((Long) o);
                    }

                    private void updateCountDown(Long ms) {
                        countDownText.setText(MessageFormat.format("{0}分钟后取消", ms));
                        Log.e(TAG, MessageFormat.format("{0}分钟后取消", ms));
                    }
                });
    }


    /**
     * Each builder below puts its fields into a map, serialises it with Gson and passes the JSON
     * to the matching URLHelper method, which returns the request map the presenter takes.
     */
    private HashMap<String, Object> cancelOrderParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        return URLHelper.cancelOrder(new Gson().toJson(params));
    }

    private HashMap<String, Object> billingParams(long orderId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        return URLHelper.getOrderBilling(new Gson().toJson(params));
    }


    private HashMap<String, Object> couponListParams() {
        HashMap<String, Object> params = new HashMap<>();
        // Coupons are requested with type 0.
        params.put("type", 0);
        return URLHelper.getCouponList(new Gson().toJson(params));
    }

    private HashMap<String, Object> userInfoParams() {
        HashMap<String, Object> params = new HashMap<>();
        return URLHelper.getUserInfo(new Gson().toJson(params));
    }

    private HashMap<String, Object> operationParams(String controlType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("controlType", controlType);
        return URLHelper.submitOperation(new Gson().toJson(params));
    }

    /**
     * Keys are "order", "type" and, only when a coupon is chosen, "coupon" as an int, so a coupon
     * id that is not an int throws here.
     */
    private HashMap<String, Object> payParams(int type, String couponId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("order", orderId);
        params.put("type", type);

        if (couponId != null)
            params.put("coupon", Integer.parseInt(couponId));
        return URLHelper.payOrder(new Gson().toJson(params));
    }


    /**
     * On success it replaces order with the server's copy. Payment "2" goes straight to
     * evaluation. Status "4" fetches user info, billing and coupons, and the first status "1"
     * fetches billing. Finally it redraws for the new status.
     */
    @Override
    public void onSubmitSuccess(CommonDataModel<CarOrderModel> model) {
        Log.e(TAG, "onSubmitSuccess" + model.toString() + model.data.toString());
        if (model.success) {
            if (!TextUtils.isEmpty(model.message))
                Toast.makeText(this, model.message, Toast.LENGTH_SHORT).show();
            // The server copy is taken only while an order is already held.
            if (order != null) {
                order = null;
                order = model.data;
                if (model.data.payment.equals("2")) {
                    startActivity(EvaluateActivity.createIntent(orderId));
                    finish();
                    return;
                }
                if (model.data.status.equals("4")) {
                    ((OrderPresenter) presenter).getUserInfo(userInfoParams());
                    ((OrderPresenter) presenter).getOrderBilling(billingParams(orderId));
                    ((OrderPresenter) presenter).getCouponList(couponListParams());
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (firstSubmit && model.data.status.equals("1")) {
                    firstSubmit = false;
                    ((OrderPresenter) presenter).getOrderBilling(billingParams(orderId));
                }
                refreshOrderStatus(order.status);
            }
        }
    }

    @Override
    public void onCancelSuccess(CarOrderModel data) {
        // Stops the countdown so its completion cannot trigger a second cancel, then closes the
        // screen.
        if (countDownSubscription != null && !countDownSubscription.isUnsubscribed())
            countDownSubscription.unsubscribe();
        Toast.makeText(this, "订单已取消", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onCouponListLoaded(List<CouponModel> coupons) {
        // An empty list leaves the previous coupon fields as they were, but the screen is still
        // redrawn below.
        if (coupons.size() != 0) {
            this.coupons = coupons;
            couponAmounts = new ArrayList<>();
            for (int i = 0; i < coupons.size(); i++) {
                couponAmounts.add(coupons.get(i).getAmount());
            }
            Collections.sort(couponAmounts, (o1, o2) -> Double.valueOf(o2).compareTo(Double.valueOf(o1)));
            // Amounts are compared as Doubles, largest first; an amount that isn't numeric throws
            // here.
            Collections.sort(this.coupons, (o1, o2) -> Double.valueOf(o2.getAmount()).compareTo(Double.valueOf(o1.getAmount())));
            // The largest coupon is preselected, so the first redraw already prices with it.
            couponId = this.coupons.get(0).getId();
            couponLimit = this.coupons.get(0).getLimit();
            couponLabels = new ArrayList<>();
            for (int i = 0; i < this.coupons.size(); i++) {
                // Limit "1" coupons carry a label noting they cannot offset insurance, matching
                // buildPayText's rent-only formula.
                if (this.coupons.get(i).getLimit().equals("1")) {
                    couponLabels.add("¥ " + this.coupons.get(i).getAmount() + "(不可抵扣保险)");
                } else {
                    couponLabels.add("¥ " + this.coupons.get(i).getAmount());
                }
            }
            couponLabels.add("不使用优惠券");
            // The empty model has a null amount; it is placed at the same index as the "no coupon"
            // label.
            CouponModel model = new CouponModel();
            this.coupons.add(model);
        }
        refreshOrderStatus(order.status);
    }

    @Override
    public void onPaySuccess(CommonDataModel<PayRequestModel> model) {
        Log.e(TAG,model.toString());
        if (model.success) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            startActivity(EvaluateActivity.createIntent(orderId));
            finish();
            return;
        }
    }

    @Override
    public void onOrderBilling(OrderBillingModel data) {
        // Once status "4" is reached, the pickup countdown is stopped here as well.
        if (order.status.equals("4") && countDownSubscription != null && !countDownSubscription.isUnsubscribed())
            countDownSubscription.unsubscribe();
        Log.e(TAG,data.toString());
        // Both branches store the new billing and redraw, so each 30-second poll refreshes the
        // figures.
        if (billing == null) {
            billing = data;
            refreshOrderStatus(order.status);
        } else {
            billing = data;
            refreshOrderStatus(order.status);
        }
    }

    @Override
    public void onUserInfoLoaded(CommonListDataModel<UserModel, UserCompanyModel> model) {
        if (model == null || !model.success || model.data == null) {
            T.showShort(this, "获取用户信息失败");
        } else {
            // Sets the account type and updates the pay button, which relies on payButton having
            // been bound by refreshOrderStatus for status "4" or "5"; the redraw then shows the
            // account balance.
            payType = "示例账户";
            this.user = model.data;
            payButton.setText(buildPayText());
            refreshOrderStatus(order.status);
        }
    }

    private void showMapChoice(String carPosition, double curLat, double curLng, double carLat, double carLng) {
        // The popup's view is inflated once and reused, but a new PopupWindow replaces any open
        // one each time.
        if (popupView == null) {
            popupView = LayoutInflater.from(this).inflate(R.layout.pop_for_map_choice_layout, null);
        }
        if (mapPopup != null) {
            mapPopup.dismiss();
            mapPopup = null;
        }
        mapPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mapPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mapPopup.setAnimationStyle(R.style.charging_pile_pop_anim_style);
        mapPopup.setOutsideTouchable(true);
        mapPopup.setFocusable(true);
        // Each of the three options passes the current position, the car's position and its name
        // to a MapUtil method, then closes the popup.
        popupView.findViewById(R.id.id_txt_amap).setOnClickListener(v -> {
            MapUtil.goToAmapActivity(getRxContext(), curLat, curLng, carPosition, carLat, carLng, 0);

            mapPopup.dismiss();
        });
        popupView.findViewById(R.id.id_txt_bdmap).setOnClickListener(v -> {
            MapUtil.goToBDmapActivity(getRxContext(), curLat, curLng, carPosition, carLat, carLng, 0);

            mapPopup.dismiss();
        });

        popupView.findViewById(R.id.id_txt_txmap).setOnClickListener(v -> {
            MapUtil.goToTXmapActivity(getRxContext(), curLat, curLng, carPosition, carLat, carLng, 0);
            mapPopup.dismiss();
        });
        View rootView = getWindow().getDecorView();
        // Shown along the bottom edge of the window, centred horizontally.
        mapPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

}
