/*
 * Shows one car-rental order on an AMap screen and moves it through its status stages: a pickup
 * countdown while status is "0", billing polls every 30 seconds while "1", and a payment panel
 * with method and coupon choice for "4" or "5". Requests go out through the OrderPresenter, using
 * parameter maps that the build*Params helpers make by serializing a small map with Gson and
 * handing it to URLHelper. Replies come back through the PaymentView callbacks, which store the
 * data and in most cases call refreshStatusView to redraw. Location fixes start a single
 * walking-route search from the user to the car. OrderDialogActivity and PayActivity report back
 * through onActivityResult, whose result codes become control, cancel or payment outcomes.
 */
package com.fendatix.evpop.activity.order;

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
import com.fendatix.evpop.R;
import com.fendatix.evpop.activity.failure.FailureActivity;
import com.fendatix.evpop.activity.pay.PayActivity;
import com.fendatix.evpop.app.App;
import com.fendatix.evpop.order.OrderPresenter;
import com.fendatix.evpop.view.payment.PaymentView;
import com.fendatix.maplib.overlay.CustomWalkRouteOverlay;
import com.fendatix.maplib.utils.AMapUtil;
import com.fendatix.maplib.utils.MapUtil;
import com.google.gson.Gson;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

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
 * The activity is its own click listener, location listener, LocationSource, route-search listener
 * and PaymentView, so UI events, map callbacks and presenter replies all land on this one instance
 * and share its fields without any locking.
 */
public class OrderActivity extends DkBasePermissionActivity implements View.OnClickListener, AMapLocationListener, LocationSource, RouteSearch.OnRouteSearchListener, PaymentView {

    /**
     * Parsed from order.order_no in init; every request builder and every started screen takes
     * this value as the order key.
     */
    private long orderId;
    /**
     * Replaced by the server copy in showOrder; its status string chooses the branch in
     * refreshStatusView and the actions in onClick.
     */
    private CarOrderModel order;
    /**
     * Null until the first showBilling; while null, refreshStatusView shows "0" for money, minutes
     * and kilometres, and tapping the order row fetches billing again instead of opening the bill.
     */
    private OrderBillingModel billingModel;
    private UserModel user;
    private List<CouponModel> couponList;
    /**
     * Written only by buildPayButtonText, so it always matches the amount last put on the pay
     * button; PayActivity receives it, and showPayConfirmDialog checks it for zero.
     */
    private double payAmount;
    /**
     * Holds one of three exact labels; onPositiveClick switches on the exact string and
     * buildPayButtonText puts it at the front of the button text, so a new method needs a matching
     * case in both.
     */
    private String payType = "众行账户EVPOP";
    private long companyId;
    /**
     * Null together with selectedCouponLimit means no coupon; showCoupons and onCouponSelected
     * always set the two fields together.
     */
    private String selectedCouponId;
    /**
     * Coupon amounts as strings, kept in descending numeric order by showCoupons.
     */
    private ArrayList<String> couponAmounts;
    /**
     * Picker rows in the same order as couponList, with the no-coupon row last, so a picker index
     * is also a couponList index.
     */
    private List<String> couponLabels;
    /**
     * "1" and "0" select the two discount formulas in buildPayButtonText; null selects the full
     * total.
     */
    private String selectedCouponLimit;

    /**
     * The pickup countdown; it is unsubscribed when the order leaves status "0", when cancellation
     * is confirmed, on billing for status "4" and in onDestroy.
     */
    private Subscription countDownSubscription;

    /**
     * Must return an OrderPresenter, because every request in this class casts presenter to that
     * type; the protected newPresenter can be overridden to supply a different instance.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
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
        ((AppCompatImageView) findViewById(R.id.id_toolbar_left)).setOnClickListener(this::onCloseClick);

        // The MapView must receive the saved state through onCreate before initMap asks it for the
        // AMap object.
        mapView = (MapView) findViewById(R.id.id_map);
        mapView.onCreate(savedInstanceState);
        initMap();
        initLocation();
        // Created before any location fix can arrive, since onLocationChanged may call
        // searchWalkRoute on the first fix.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);

        Intent intent = getIntent();
        // The "model" extra must be present; companyId falls back to -1 when the one-argument
        // createIntent was used.
        order = (CarOrderModel) intent.getSerializableExtra("model");
        companyId = intent.getLongExtra("companyId", -1);
        // order_no must be a decimal integer string, otherwise Long.parseLong throws
        // NumberFormatException and the screen fails to open.
        orderId = Long.parseLong(order.order_no);
        // initViews binds the views that refreshStatusView writes to, so it has to run first.
        initViews();
        Log.e(TAG, order.toString());
        refreshStatusView(order.status);
        // Status "1" needs only billing; "4" and "5" also need the account balance and the coupon
        // list for the payment panel, and each reply redraws the screen when it arrives.
        if (order.status.equals("1")) {
            ((OrderPresenter) presenter).getOrderBilling(buildBillingParams(orderId));
        } else if (order.status.equals("4") || order.status.equals("5")) {
            ((OrderPresenter) presenter).getOrderBilling(buildBillingParams(orderId));
            ((OrderPresenter) presenter).getUserInfo(buildUserInfoParams());
            ((OrderPresenter) presenter).getCouponList(buildCouponParams());
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (order != null) {
            // carPoint is set here and nowhere else; onLocationChanged waits for it to be non-zero
            // before it starts the walking-route search.
            LatLng latLng = new LatLng(order.car_lat, order.car_lng);
            addCarMarker(latLng);
            carPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        }
    }

    /**
     * One of several click listeners set on the same toolbar view; the last one set, in initViews,
     * is the one that stays, and every one of them calls finish().
     */
    private void onCloseClick(View view) {
        finish();
    }

    /**
     * Treats the position (0,0) as missing and returns null without touching the map; otherwise it
     * adds a marker whose icon is built from an ImageView and centres the camera on it at zoom 16.
     */
    private Marker addCarMarker(@NonNull LatLng latLng) {
        Marker marker = null;
        if (latLng != null && (latLng.longitude != 0 || latLng.latitude != 0)) {
            markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            ImageView carMarkView = new ImageView(this);
            carMarkView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_car_location));
            markerOptions.icon(BitmapDescriptorFactory.fromView(carMarkView));
            marker = aMap.addMarker(markerOptions);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
        return marker;
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // Reuses an AMap object that is already set, so calling this again does not swap the map
        // instance.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Registering this activity as the LocationSource makes the map call activate and
        // deactivate, which own the location client.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15.0f));
        aMap.getUiSettings().setCompassEnabled(false);// 设置是否显示指南针
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(true);// 是否显示地图的缩放按钮
        aMap.setMyLocationEnabled(true);// 显示定位层并且可以触发定位
        locationStyle = new MyLocationStyle();
        ImageView markImag = new ImageView(this);
        markImag.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_mark_location));
        //设置小蓝点的图标
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(markImag));
        // Zero alpha on both stroke and fill hides the accuracy circle and leaves only the custom
        // icon visible.
        locationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        // This mode keeps the camera from following the fixes, so addCarMarker, the route overlay
        // and onLocationChanged are the only code that moves it.
        locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        aMap.setMyLocationStyle(locationStyle);
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // Sets up continuous fixes every 20000 ms with a 15000 ms network timeout, but does not
        // start them; startLocation is called only in activate.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // 设置是否返回地址信息
        locationOption.setOnceLocation(false);
        locationOption.setNeedAddress(true);
        locationOption.setInterval(20000);
        //定位超时时间
        locationOption.setHttpTimeOut(15000);
        //定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 给定位客户端对象设置定位参数
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(locationOption);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView has to be forwarded each lifecycle call; pause and destroy are forwarded in
        // the methods below.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stopping the location client here means no fixes arrive while the screen is paused; when
        // the map calls activate again, a new client is built.
        deactivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        destroyLocation();
        // Stops the countdown so its onCompleted cannot open a dialog or send a cancel after the
        // activity is gone.
        if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
            countDownSubscription.unsubscribe();
        }
        // Removes the pending poll so the self-reposting statusPollTask stops instead of running
        // on the Handler after destroy.
        if (statusTimerStarted && statusPollTask != null) {
            handler.removeCallbacks(statusPollTask);
            statusPollTask = null;
        }
    }

    /**
     * 销毁定位
     */

    private void destroyLocation() {
        // deactivate may already have destroyed the client and set it to null, so this only cleans
        // up a client that still exists.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 搜索步行路线
     */
    private void searchWalkRoute(LatLonPoint start, LatLonPoint end) {
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo);
        // Runs asynchronously; the result comes back in onWalkRouteSearched.
        routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
    }


    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // onLocationChanged forwards fixes to this listener to draw the location dot, and ignores
        // every fix while it is null.
        locationChangedListener = listener;
        // A new client is built and started only when none exists, for example after onPause's
        // deactivate set it to null; it uses high accuracy with the other options at their
        // defaults.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */

    @Override
    public void deactivate() {
        // Setting the listener to null first makes any fix that still arrives a no-op in
        // onLocationChanged.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * One-shot flags: routeStarted allows a single walking-route search and cameraMoved a single
     * camera jump to the user.
     */
    private boolean routeStarted = false;
    private boolean cameraMoved = false;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes are dropped while the source is deactivated or when the error code is not 0.
        if (locationChangedListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                // 显示系统小蓝点
                locationChangedListener.onLocationChanged(aMapLocation);
                currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // The first good fix, when the car has non-zero coordinates, starts the route
                // search once. When the car is at (0,0), the first fix with non-zero coordinates
                // centres the camera on the user instead. After the route has started, neither
                // branch moves the camera again.
                if (!routeStarted && carPoint != null && carPoint.getLatitude() != 0 && carPoint.getLongitude() != 0) {
                    routeStarted = true;
                    searchWalkRoute(new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude), carPoint);
                } else if (!cameraMoved) {
                    if (!routeStarted && aMapLocation.getLongitude() != 0 && aMapLocation.getLatitude() != 0) {
                        cameraMoved = true;
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 16));
                    }
                }
            }
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        Log.e(TAG, "onWalkRouteSearched:" + errorCode);
        // Only a successful search with a non-null result draws anything; failures are only
        // logged.
        if (result != null && errorCode == AMapException.CODE_AMAP_SUCCESS) {
            List<WalkPath> walkPaths = result.getPaths();
            if (walkPaths == null || walkPaths.size() == 0) {
            } else {
                Log.e(TAG, "walkPaths:" + walkPaths.size());
                // Only the first returned path is drawn.
                WalkPath walkPath = walkPaths.get(0);

                List<WalkStep> walkSteps = walkPath.getSteps();

                float distance = walkPath.getDistance();
                long duration = walkPath.getDuration();
                for (WalkStep step : walkSteps) {
                }
                walkRouteOverlay = new CustomWalkRouteOverlay(this,
                        aMap, walkPath, result.getStartPos(),
                        result.getTargetPos());
                // removeFromMap is called before addToMap on the overlay just built, which then
                // adds its lines and markers; zoomToSpan fits the camera to the route.
                walkRouteOverlay.removeFromMap();
                walkRouteOverlay.addToMap();
                walkRouteOverlay.zoomToSpan();

                // Built only for the log output below; it is not shown on screen.
                String des = AMapUtil.getFriendlyTime((int) duration) + "(" + AMapUtil.getFriendlyLength((int) distance) + ")";
                Log.e(TAG, "distance:" + distance);
                Log.e(TAG, "duration:" + duration);
                Log.e(TAG, "des:" + des);
            }
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    private LatLng currentLatLng = null;
    private LatLonPoint carPoint;

    public void initViews() {
        ((AppCompatImageView) findViewById(R.id.id_toolbar_left)).setOnClickListener(this::onBackButtonClick);
        ((AppCompatTextView) findViewById(R.id.id_toolbar_title)).setText("");

        titleBar = (AppBarLayout) findViewById(R.id.id_titleBar);
        backButton = (AppCompatImageView) findViewById(R.id.id_toolbar_left);
        // Replaces the method-reference listeners set earlier on this same view, so back presses
        // go through onClick, which also calls finish().
        backButton.setOnClickListener(this);
        carImage = (AppCompatImageView) findViewById(R.id.id_img_carImg);
        statusFrame = (FrameLayout) findViewById(R.id.id_fl);
        countDownText = (AppCompatTextView) findViewById(R.id.id_txt_countDown);
        statusText = (AppCompatTextView) findViewById(R.id.id_txt_order_status);
        carNumText = (AppCompatTextView) findViewById(R.id.id_txt_carNum);
        orderTimeText = (AppCompatTextView) findViewById(R.id.id_txt_orderTime);
        takeCarTimeText = (AppCompatTextView) findViewById(R.id.id_txt_takeCarTime);
        revertCarTimeText = (AppCompatTextView) findViewById(R.id.id_txt_revertCarTime);
        useTimeText = (AppCompatTextView) findViewById(R.id.id_txt_useTime);
        useDistanceText = (AppCompatTextView) findViewById(R.id.id_txt_useDistance);
        moneyText = (AppCompatTextView) findViewById(R.id.id_txt_money);
        singButton = (AppCompatImageButton) findViewById(R.id.id_but_sing);
        singButton.setOnClickListener(this);
        unlockButton = (AppCompatImageButton) findViewById(R.id.id_but_unlock);
        unlockButton.setOnClickListener(this);
        lockDoorButton = (AppCompatImageButton) findViewById(R.id.id_but_lockDoor);
        lockDoorButton.setOnClickListener(this);
        revertCarAreaButton = (AppCompatImageButton) findViewById(R.id.id_but_revertCarArea);
        revertCarAreaButton.setOnClickListener(this);
        orderDetailButton = (AppCompatButton) findViewById(R.id.id_but_orderDetail);
        orderDetailButton.setOnClickListener(this);
        outletNavButton = (AppCompatImageButton) findViewById(R.id.id_but_nav_outlet);
        outletNavButton.setOnClickListener(this);
        myOrderLayout = (LinearLayoutCompat) findViewById(R.id.id_layout_myOrder);
        myOrderLayout.setOnClickListener(this);
        orderScrollView = (ScrollView) findViewById(R.id.id_scroll_order);
        contentLayout = (LinearLayoutCompat) findViewById(R.id.id_layout_order_content);
        carAddressText = (AppCompatTextView) findViewById(R.id.id_txt_carAddress);
        priceText = (AppCompatTextView) findViewById(R.id.id_txt_order_price);
        priceText.setText(order.priceMinute);
        // Loads the car picture asynchronously through the shared image loader, using the URL from
        // the order.
        ImageLoaderUtil.getInstance(getRxContext()).displayImage(carImage, order.car_img);
        orderTimeText.setText(DateTimeUtils.getTimeInfo(order.start_time));
        carNumText.setText(order.car_model + "/" + order.car_no);

        // Made once and reused by every startOrderDialog call, which overwrites its class and
        // extras each time.
        dialogIntent = new Intent();

    }

    private void onBackButtonClick(View view) {
        finish();
    }

    private Intent dialogIntent;
    private AppBarLayout titleBar;
    private AppCompatImageView backButton;
    private AppCompatImageView carImage;
    private AppCompatTextView carNumText;
    private AppCompatTextView statusText;
    private FrameLayout statusFrame;
    private AppCompatTextView orderTimeText;
    private AppCompatTextView takeCarTimeText;
    private AppCompatTextView revertCarTimeText;
    private AppCompatTextView useTimeText;
    private AppCompatTextView useDistanceText;
    private AppCompatTextView moneyText;
    private AppCompatImageButton singButton;
    private AppCompatImageButton unlockButton;
    private AppCompatImageButton lockDoorButton;
    private AppCompatImageButton revertCarAreaButton;
    private AppCompatButton orderDetailButton;
    private AppCompatImageButton outletNavButton;
    private AppCompatTextView carAddressText;
    private AppCompatTextView priceText;
    private ScrollView orderScrollView;
    private LinearLayoutCompat myOrderLayout;
    private LinearLayoutCompat contentLayout;
    private AppCompatTextView countDownText;

    @Override
    public void onClick(View v) {
        // Payment-row ids exist only after refreshStatusView has inflated the pay layout for
        // status "4" or "5"; before that, those cases cannot be reached.
        switch (v.getId()) {
            case R.id.id_toolbar_left:
                finish();
                break;
            case R.id.id_layout_myOrder:
                // Without billing data there is nothing to show, so the tap sends a new billing
                // request and the user must tap again after it arrives.
                if (billingModel == null) {
                    Toast.makeText(this, "订单生成中，请稍后", Toast.LENGTH_SHORT).show();
                    ((OrderPresenter) presenter).getOrderBilling(buildBillingParams(orderId));
                    break;
                }
                startActivity(OrderBillingActivity.Companion.newIntent(billingModel));
                break;
            case R.id.id_but_nav_outlet:
                // The non-short-circuit | still gives the right result: if either value is null,
                // the popup is skipped. currentLatLng comes from the first good fix and carPoint
                // from init.
                if (currentLatLng == null | carPoint == null) {
                    toastS("无法获取您的位置，请检查网络和定位设置");
                    break;
                }
                showMapChoicePopup(order.outlet, currentLatLng.latitude, currentLatLng.longitude, carPoint.getLatitude(), carPoint.getLongitude());
                break;
            case R.id.id_but_orderDetail:
                // Status "0" opens the dialog with control type "7"; any other status uses "4".
                // The dialog's result code then becomes a cancel or a control request in
                // onActivityResult.
                if (order.status.equals("0")) {
                    startOrderDialog(orderId, "7");
                } else {
                    startOrderDialog(orderId, "4");
                }
                break;
            case R.id.id_but_unlock:
                // While status is "1", the unlock request goes out at once as control type "1"; in
                // any other status, the dialog asks first.
                if (order.status.equals("1")) {
                    ((OrderPresenter) presenter).submitOperation(buildControlParams("1"));
                    break;
                }
                startOrderDialog(orderId, "1");
                break;
            // Lock and the third button send control types "2" and "3" directly, with no
            // confirmation step.
            case R.id.id_but_lockDoor:
                ((OrderPresenter) presenter).submitOperation(buildControlParams("2"));
                break;
            case R.id.id_but_sing:
                ((OrderPresenter) presenter).submitOperation(buildControlParams("3"));
                break;
            case R.id.id_but_revertCarArea:
                // Started without a request code, so this screen's result never reaches
                // onActivityResult.
                startActivity(OrderDialogActivity.Companion.newIntent(orderId, "5"));
                break;
            // Each method row shows exactly one check icon, records the label in payType and
            // recomputes the button text, which also refreshes payAmount.
            case R.id.id_layout_pay_userAccount:
                accountCheck.setVisibility(View.VISIBLE);
                aliPayCheck.setVisibility(View.INVISIBLE);
                weixinCheck.setVisibility(View.INVISIBLE);
                payType = "众行账户EVPOP";
                payButton.setText(buildPayButtonText());
                break;
            case R.id.id_layout_pay_alipay:
                accountCheck.setVisibility(View.INVISIBLE);
                aliPayCheck.setVisibility(View.VISIBLE);
                weixinCheck.setVisibility(View.INVISIBLE);
                payType = "支付宝";
                payButton.setText(buildPayButtonText());
                break;
            case R.id.id_layout_pay_weixin:
                accountCheck.setVisibility(View.INVISIBLE);
                aliPayCheck.setVisibility(View.INVISIBLE);
                weixinCheck.setVisibility(View.VISIBLE);
                payType = "微信";
                payButton.setText(buildPayButtonText());
                break;
            // With no coupon list, only the text changes; otherwise the picker lists couponLabels,
            // and its selected index is read back against couponList in onCouponSelected.
            case R.id.id_layout_pay_coupon:
                if (couponList == null) {
                    couponText.setText("暂无可用优惠券");
                    break;
                }
                couponPicker = new OptionsPickerView.Builder(getRxContext(), this::onCouponSelected)
                        .setTitleText("选择优惠券")
                        .build();
                couponPicker.setPicker(couponLabels);
                couponPicker.show();
                break;
            // Payment starts only after the confirmation dialog, whose positive button dispatches
            // by payType.
            case R.id.id_btn_pay:
                showPayConfirmDialog();
                break;
        }
    }

    /**
     * 选择优惠券
     */
    private OptionsPickerView couponPicker;

    /**
     * options1 indexes couponList, which lines up with couponLabels. The blank model at the end
     * has a null amount and clears the coupon. Example: for [20, 10, blank], picking index 1 sets
     * the id of the 10 coupon and the text "¥ 10".
     */
    final void onCouponSelected(int options1, int option2, int options3, View v) {
        String s = null;
        if (couponList.get(options1).getAmount() == null) {
            s = "不使用优惠券";
            selectedCouponId = null;
            selectedCouponLimit = null;
        } else {
            selectedCouponId = couponList.get(options1).getId();
            s = "¥ " + couponList.get(options1).getAmount();
            selectedCouponLimit = couponList.get(options1).getLimit();
        }
        // buildPayButtonText reads the discount back out of this text, so the text has to be
        // updated before the button is recomputed.
        couponText.setText(s);

        // payType is the account unless another method was picked. buildPayButtonText is called in
        // either case.
        if (payType.equals("众行账户EVPOP")) {
            payButton.setText(buildPayButtonText());
        } else {
            payButton.setText(buildPayButtonText());
        }
    }

    /**
     * Sorts in descending order because the arguments are swapped; amounts "5", "20" and "10" sort
     * to 20, 10, 5. Each amount must parse as a double.
     */
    private static int compareCouponsByAmount(CouponModel p1, CouponModel p2) {
        return Double.valueOf(p2.getAmount()).compareTo(Double.valueOf(p1.getAmount()));
    }

    /**
     * The same descending numeric order for bare amount strings, so couponAmounts sorts like
     * couponList.
     */
    private static int compareAmountStrings(String p1, String p2) {
        return Double.valueOf(p2).compareTo(Double.valueOf(p1));
    }

    private void showPayConfirmDialog() {
        // A zero amount can only be paid from the account, so Alipay and WeChat are stopped here.
        // payType is the account unless another method was picked.
        if ((payType.equals("支付宝") | payType.equals("微信")) && payAmount == 0) {
            new MaterialDialog.Builder(this)
                    .title((CharSequence) getStringResource(R.string.prompt))
                    .content("当支付金额为零时，只能使用众行账户EVPOP支付")
                    .positiveText(getStringResource(R.string.sure))
                    .build().show();
        } else {
            // The confirmation dialog names the chosen method; the positive button goes to
            // onPositiveClick and the negative button only closes the dialog.
            new MaterialDialog.Builder(this)
                    .title((CharSequence) getStringResource(R.string.prompt))
                    .content(MessageFormat.format("确定使用{0}支付吗", payType))
                    .positiveText(getStringResource(R.string.sure))
                    .onPositive(this::onPositiveClick)
                    .onNegative(OrderActivity::onNegativeClick)
                    .negativeText("取消")
                    .build().show();
        }
    }

    final void onPositiveClick(MaterialDialog dialog, DialogAction which) {
        switch (payType) {
            case "支付宝":
                // The two external methods differ in the method code passed to PayActivity (1 or
                // 2) and in the request code (11 or 12); the coupon id is sent as -1 when none is
                // selected.
                startActivityForResult(PayActivity.newIntent(payAmount, 1, 2, orderId, selectedCouponId == null ? -1 : Long.parseLong(selectedCouponId)), 11);
                break;
            case "微信":
                startActivityForResult(PayActivity.newIntent(payAmount, 2, 2, orderId, selectedCouponId == null ? -1 : Long.parseLong(selectedCouponId)), 12);
                break;
            // Account payment goes through the presenter with type 0, and its reply arrives in
            // showPayRequest rather than in onActivityResult.
            case "众行账户EVPOP":
                ((OrderPresenter) presenter).payOrder(buildPayParams(0, selectedCouponId));
                break;
        }
    }

    /**
     * Nothing to undo on cancel, so this handler is empty.
     */
    private static void onNegativeClick(MaterialDialog dialog, DialogAction which) {
    }

    /**
     * The extra keys "oderId" and "controlType" must match the names OrderDialogActivity reads.
     * Request code 9 is never checked later; the answer is carried entirely by the result code.
     */
    private void startOrderDialog(Long orderId, String controlType) {
        dialogIntent.setClass(this, OrderDialogActivity.class);
        dialogIntent.putExtra("oderId", orderId);
        dialogIntent.putExtra("controlType", controlType);
        startActivityForResult(dialogIntent, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, resultCode + "resultCode");
        // The switch reads resultCode for every requestCode. RESULT_OK (-1) and RESULT_CANCELED
        // (0) fall outside 1–8, so payment results do not trigger it. Example: result 4 sends
        // controlType "4"; result 7 or 8 cancels the order.
        switch (resultCode) {
            case 8:
            case 7:
                ((OrderPresenter) presenter).cancelOrder(buildCancelOrderParams());
                break;
            case 5:
            case 4:
            case 3:
            case 2:
            case 1:
                ((OrderPresenter) presenter).submitOperation(buildControlParams(resultCode + ""));
                break;
        }
        // Request codes 11 and 12 are the Alipay and WeChat payment screens started in
        // onPositiveClick.
        if (requestCode == 12 | requestCode == 11) {
            if (resultCode == RESULT_OK) {
                Log.e(TAG, "pay success");
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                startActivity(EvaluateActivity.newIntent(orderId));
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                startActivity(FailureActivity.Companion.newIntent());
            }
        }
    }

    private void refreshStatusView(String status) {
        Log.e(TAG, "carStatusInit" + status);
        // The times and amounts are rewritten on every call, so each presenter reply that triggers
        // a refresh also updates these fields.
        takeCarTimeText.setText(DateTimeUtils.getTimeInfo(order.take_time));
        revertCarTimeText.setText(DateTimeUtils.getTimeInfo(order.ret_time));
        // Example: billing total "12.50" parses to 12.5 and shows as "¥ 12.5"; before billing
        // arrives, the text shows "¥ 0".
        moneyText.setText(MessageFormat.format("¥ {0}", billingModel == null ? "0" : Float.parseFloat(billingModel.total)));
        useTimeText.setText(MessageFormat.format("/{0}分钟 + ", billingModel == null ? "0" : billingModel.duration));
        useDistanceText.setText(MessageFormat.format("/{0}公里", billingModel == null ? "0" : billingModel.mileage));
        switch (status) {
            // Status "0" greys out the amount, disables the order row and the lock button, and
            // starts the 15-minute countdown from start_time; a start_time that fails to parse is
            // only printed, and no countdown runs.
            case "0":
                statusText.setText("待取");
                moneyText.setTextColor(ContextCompat.getColor(getRxContext(), R.color.gray_500));
                //无计费
                myOrderLayout.setClickable(false);
                orderDetailButton.setText("取消订单");
                lockDoorButton.setClickable(false);
                try {
                    startCountDown(order.start_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            // Status "7" closes the screen at once.
            case "7":
                finish();
                break;
            // The payment panel is removed and inflated again on every refresh, so its views and
            // listeners are rebound each time, while payType and selectedCouponId carry the user's
            // earlier choices across the rebuild.
            case"4":
            case "5":
                //已还车
                if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
                    countDownSubscription.unsubscribe();
                }
                titleBar.setVisibility(View.VISIBLE);
                statusFrame.setVisibility(View.GONE);
                countDownText.setVisibility(View.GONE);
                lockDoorButton.setClickable(false);
                contentLayout.removeAllViews();
                View rootView = LayoutInflater.from(getRxContext()).inflate(R.layout.layout_order_detail_pay, null);
                contentLayout.addView(rootView);
                rootView.findViewById(R.id.id_layout_pay_userAccount).setOnClickListener(this);
                rootView.findViewById(R.id.id_layout_pay_alipay).setOnClickListener(this);
                rootView.findViewById(R.id.id_layout_pay_coupon).setOnClickListener(this);
                rootView.findViewById(R.id.id_layout_pay_weixin).setOnClickListener(this);
                // Found through the activity rather than rootView; the fields below exist only
                // after this branch has run at least once.
                payButton = (AppCompatButton) findViewById(R.id.id_btn_pay);
                payButton.setOnClickListener(this);
                aliPayCheck = (ImageView) rootView.findViewById(R.id.id_img_seltAliPay);
                accountCheck = (ImageView) rootView.findViewById(R.id.id_img_seltAccout);
                weixinCheck = (ImageView) rootView.findViewById(R.id.id_img_seltWeixin);
                couponText = (TextView) rootView.findViewById(R.id.id_txt_coupon);
                accountText = (TextView) rootView.findViewById(R.id.id_txt_account);
                // When offline, the button reads as a connection failure and is disabled; a later
                // refresh with coupons can change its text but does not make it clickable again.
                if (!NetworkUtils.isConnectedByState(getRxContext())) {
                    payButton.setText("网络连接失败");
                    payButton.setClickable(false);
                }
                if (user != null) {
                    accountText.setText(MessageFormat.format("账户可用余额（¥ {0}）", user.remain));
                }
                if (order != null) {
                    payButton.setText(MessageFormat.format("众行EVPOP账户还需支付¥ {0}", order.total));
                }
                if (couponList == null || couponList.size() == 0) {
                    couponText.setText("暂无可用优惠券");
                    couponText.setClickable(false);
                } else {
                    // Shows the coupon still chosen (selectedCouponId), or the picker's no-coupon
                    // text, so the text and payAmount match the coupon sent; payType keeps the
                    // method chosen and becomes part of the button text.
                    String chosenCoupon = "不使用优惠券";
                    for (CouponModel coupon : couponList) {
                        if (coupon.getId() != null && coupon.getId().equals(selectedCouponId))
                            chosenCoupon = MessageFormat.format("¥ {0}", coupon.getAmount());
                    }
                    couponText.setText(chosenCoupon);
                    payButton.setText(buildPayButtonText());
                }
                break;
            // Status "1" slides the order panel to (0,0) over 500 ms, enables billing details and
            // locking, stops the countdown and starts billing polls.
            case "1":
                //租用中
                titleBar.setVisibility(View.VISIBLE);
                statusFrame.setVisibility(View.GONE);
                backButton.setImageResource(R.drawable.selector_nav_icon_back);
                countDownText.setVisibility(View.GONE);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(orderScrollView, "y", orderScrollView.getY(), 0);
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(orderScrollView, "x", orderScrollView.getX(), 0);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorY);
                animatorSet.setDuration(500);
                animatorSet.start();

                moneyText.setTextColor(getResources().getColor(R.color.black));
                myOrderLayout.setClickable(true);
                statusText.setText("计费");
                orderDetailButton.setText("还车");
                lockDoorButton.setClickable(true);
                lockDoorButton.setImageResource(R.mipmap.icon_lock_car_normal);
                if (countDownSubscription != null && !countDownSubscription.isUnsubscribed())
                    countDownSubscription.unsubscribe();
                // The statusTimerStarted flag ensures a single poll chain; the task reposts itself
                // every 30 s after its first run.
                if (!statusTimerStarted) {
                    handler.postDelayed(statusPollTask, 30000);
                    statusTimerStarted = true;
                }
                //进行新手引导
                if (PreferenceUtils.getString(getRxContext(), "isFirstUseCar") == null) {
                    startActivity(CarUsageTipActivity.Companion.newIntent());
                    PreferenceUtils.putString(getRxContext(), "isFirstUseCar", "yes");
                }
                break;
            // Any other status hides the countdown and marks the order as void.
            default:
                countDownText.setVisibility(View.GONE);
                orderDetailButton.setText("已取消作废");
                break;
        }
    }

    /**
     * These panel views are null until refreshStatusView has handled status "4" or "5".
     */
    private AppCompatButton payButton;
    private TextView accountText;
    private TextView couponText;
    private ImageView aliPayCheck;
    private ImageView accountCheck;
    private ImageView weixinCheck;

    /**
     * Needs couponText, so the pay panel must already exist. Sets payAmount as a side effect and
     * returns the button text; any limit other than null, "0" or "1" returns null and leaves
     * payAmount unchanged.
     */
    private String buildPayButtonText() {
        double amount;
        double discount = 0;
        // Strips the "¥ " prefix, so "¥ 20" becomes "20". The no-coupon label is not numeric,
        // which leaves discount at 0.
        String couponValue = couponText.getText().toString().replaceAll("¥ ", "");
        String rent = order.rent;
        if (isNumeric(couponValue)) {
            discount = Double.parseDouble(couponValue);
        }
        String text = null;
        double discountOverRent = discount - Double.parseDouble(rent);
        // No coupon: the full total is charged.
        if (selectedCouponLimit == null) {
            payAmount = Double.parseDouble(order.total);
            text = MessageFormat.format(payType + "还需支付¥ {0}", order.total);
        } else if (selectedCouponLimit.equals("1")) {
            if (discount - Double.parseDouble(rent) >= 0) {
                amount = Double.parseDouble(order.insurance);
            } else {
                amount = Double.parseDouble(order.insurance) + Double.parseDouble(rent) - discount;
            }
            payAmount = amount;
            text = MessageFormat.format(payType + "还需支付¥ {0}", amount);
        } else if (selectedCouponLimit.equals("0")) {
            double pay = 0;
            if (Double.parseDouble(order.total) - discount > 0) {
                pay = Double.parseDouble(order.total) - discount;
            }
            payAmount = pay;
            text = MessageFormat.format(payType + "还需支付¥ {0}", pay);
        }
        return text;
    }

    /**
     * Returns true when Double.parseDouble succeeds, for example "20" or "2.5", and false for
     * labels such as the no-coupon text.
     */
    public static boolean isNumeric(String str) {
        boolean isNumeric = false;
        try {
            Double.parseDouble(str);
            isNumeric = true;
        } catch (NumberFormatException ex) {

        }
        return isNumeric;
    }

    /**
     * The deadline is start_time plus 15 minutes. The integer minutes left are counted down once a
     * minute, and at zero the order is cancelled.
     */
    private void startCountDown(String start_time) throws ParseException {
        final long minus;
        // Only one countdown runs at a time; a repeated refresh for status "0" restarts it.
        if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
            countDownSubscription.unsubscribe();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startTime = simpleDateFormat.parse(start_time);
        startTime.setTime(startTime.getTime() + 15 * 60 * 1000);
        Date currentTime = new Date();
        // Integer division truncates. Example: start 10:00:00, now 10:03:30, deadline 10:15:00,
        // which leaves 690 s, so minus is 11.
        minus = (startTime.getTime() - currentTime.getTime()) / 60 / 1000;
        // interval emits 0 at once and then one value per minute; take(minus+1) with minus 11
        // emits 11, 10, … 0 and completes 11 minutes later. With minus 0, a single 0 is emitted
        // and the stream completes at once.
        countDownSubscription = Observable.interval(0, 60, TimeUnit.SECONDS)
                .take((int) (minus + 1))
                .map(elapsed -> remainingMinutes(minus, elapsed))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                        // On completion it opens the dialog with control type "8" and sends a
                        // cancel request; the cancel reply arrives in showPaidOrder, which closes
                        // the screen.
                        startOrderDialog(orderId, "8");
                        ((OrderPresenter) presenter).cancelOrder(buildCancelOrderParams());
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        showCountDown((Long) o);
                    }

                    public void showCountDown(Long time) {
                        countDownText.setText(MessageFormat.format("{0}分钟后取消", time));
                        Log.e(TAG, MessageFormat.format("{0}分钟后取消", time));
                    }
                });

    }

    /**
     * Example: total 11 and elapsed 3 gives 8 minutes left.
     */
    private static Long remainingMinutes(long total, Long elapsed) {
        return total - elapsed;
    }

    /**
     * Each builder serializes a small map with Gson, for example {"orderId":123}, and passes the
     * JSON to the matching URLHelper method, which returns the request map.
     */
    private HashMap<String, Object> buildCancelOrderParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        return URLHelper.cancelOrder(new Gson().toJson(params));
    }

    private HashMap<String, Object> buildBillingParams(long orderId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        return URLHelper.getOrderBilling(new Gson().toJson(params));
    }

    private HashMap<String, Object> buildCouponParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 0);
        return URLHelper.getCouponList(new Gson().toJson(params));
    }

    /**
     * Serializes an empty map, so the body is "{}".
     */
    private HashMap<String, Object> buildUserInfoParams() {
        HashMap<String, Object> params = new HashMap<>();
        return URLHelper.getUserInfo(new Gson().toJson(params));
    }

    private HashMap<String, Object> buildControlParams(String controlType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("controlType", controlType);
        return URLHelper.submitOperation(new Gson().toJson(params));
    }

    /**
     * This builder uses the keys "order" and "coupon", not "orderId". couponId must parse as an
     * int, otherwise Integer.parseInt throws NumberFormatException.
     */
    private HashMap<String, Object> buildPayParams(int type, String couponId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("order", orderId);
        params.put("type", type);
        if (couponId != null) {
            params.put("coupon", Integer.parseInt(couponId));
        }
        return URLHelper.payOrder(new Gson().toJson(params));
    }

    /**
     * Built while the activity is being constructed on the main thread, so statusPollTask runs
     * there and may touch views and fields directly.
     */
    Handler handler = new Handler();
    private boolean statusTimerStarted;
    /**
     * Allows showOrder's one extra billing fetch the first time status "1" is reported.
     */
    private boolean isFirstStatusLoad = true;
    /**
     * Each run fetches billing and reposts itself 30 s later; the chain ends only when onDestroy
     * removes the callbacks.
     */
    Runnable statusPollTask = new Runnable() {
        @Override
        public void run() {
            if (order.status != null && order.status.equals("2")
                    && countDownSubscription != null) {
                countDownSubscription.unsubscribe();
            }
            if (presenter != null) {
                ((OrderPresenter) presenter).getOrderBilling(buildBillingParams(orderId));
            }
            handler.postDelayed(this, 30 * 1000);
        }
    };

    @Override
    public void showOrder(CommonDataModel<CarOrderModel> model) {  //还车
        // Server reply to an order or control request; the local order is replaced before any
        // redraw.
        Log.e(TAG, "onSubmitSuccess" + model.toString() + model.data);
        if (model.success) {
            if (!TextUtils.isEmpty(model.message)) {
                Toast.makeText(this, model.message, Toast.LENGTH_SHORT).show();
            }
            if (order != null) {
                order = model.data;
                // Payment "2" sends the user straight to the evaluation screen and closes this
                // one.
                if (model.data.payment.equals("2")) {
                    startActivity(EvaluateActivity.newIntent(orderId));
                    finish();
                } else {
                    // On status "4", user info, billing and coupons are fetched so the payment
                    // panel can be filled in when each reply arrives.
                    if (model.data.status.equals("4")) {
                        ((OrderPresenter) presenter).getUserInfo(buildUserInfoParams());
                        ((OrderPresenter) presenter).getOrderBilling(buildBillingParams(orderId));
                        ((OrderPresenter) presenter).getCouponList(buildCouponParams());
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isFirstStatusLoad && model.data.status.equals("1")) {
                        isFirstStatusLoad = false;
                        ((OrderPresenter) presenter).getOrderBilling(buildBillingParams(orderId));
                    }
                    // Redraws using the new status from model.data.
                    refreshStatusView(order.status);
                }
            }

        }
    }

    @Override
    public void showPaidOrder(CarOrderModel model) {   //取消订单
        // Confirmed cancellation: stop the countdown so it cannot fire again, then close the
        // screen.
        if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
            countDownSubscription.unsubscribe();
        }
        Toast.makeText(this, "订单已取消", Toast.LENGTH_SHORT).show();
        finish();

    }

    @Override
    public void showCoupons(List<CouponModel> couponList) {
        // An empty list leaves couponList as it was, and the screen is still redrawn.
        if (couponList.size() != 0) {
            this.couponList = couponList;
            couponAmounts = new ArrayList<>();
            for (int i = 0; i < couponList.size(); i++) {
                couponAmounts.add(couponList.get(i).getAmount());
            }
            // 按金额降序排序
            Collections.sort(couponAmounts, OrderActivity::compareAmountStrings);
            // After both sorts, the largest coupon is first and is preselected as the default
            // discount.
            Collections.sort(this.couponList, OrderActivity::compareCouponsByAmount);
            selectedCouponId = this.couponList.get(0).getId();
            selectedCouponLimit = this.couponList.get(0).getLimit();
            couponLabels = new ArrayList<>();
            for (int i = 0; i < this.couponList.size(); i++) {
                // Coupons with limit "1" are labelled so the user can see that insurance is not
                // covered.
                if (this.couponList.get(i).getLimit().equals("1")) {
                    couponLabels.add("¥ " + this.couponList.get(i).getAmount() + "(不可抵扣保险)");
                } else {
                    couponLabels.add("¥ " + this.couponList.get(i).getAmount());
                }
            }
            // The no-coupon label and the blank model are appended together, so they share the
            // last index; the blank model's null amount tells onCouponSelected that no coupon was
            // chosen.
            couponLabels.add("不使用优惠券");
            CouponModel couponModel = new CouponModel();
            this.couponList.add(couponModel);
        }
        refreshStatusView(order.status);
    }


    @Override
    public void showPayRequest(CommonDataModel<PayRequestModel> paymentModel) { //使用账户支付
        Log.e(TAG, paymentModel.toString());
        // A reply that is not successful leaves the screen as it is, with no message.
        if (paymentModel.success) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            startActivity(EvaluateActivity.newIntent(orderId));
            finish();
        }
    }

    @Override
    public void showBilling(OrderBillingModel model) {
        // Status "4" means the pickup countdown is no longer needed, so it is stopped before the
        // redraw.
        if (order.status.equals("4")) {
            if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
                countDownSubscription.unsubscribe();
            }
        }
        Log.e(TAG, model.toString());
        // Both branches store the new billing and redraw, so each poll result updates the amounts
        // on screen.
        if (billingModel == null) {
            billingModel = model;
            refreshStatusView(order.status);
        } else {
            billingModel = model;
            refreshStatusView(order.status);
        }
    }

    @Override
    public void showUserCompanies(CommonListDataModel<UserModel, UserCompanyModel> userModel) {
        // payButton must already be bound by the "4"/"5" branch of refreshStatusView. The method
        // is reset to account payment before the button text is rebuilt.
        if (userModel != null && userModel.success && userModel.data != null) {
            payType = "众行账户EVPOP";
            user = userModel.data;
            payButton.setText(buildPayButtonText());

            refreshStatusView(order.status);
        } else T.showShort(this, "获取用户信息失败");
    }

    /* 显示"选择地图"的Popup */
    private View mapPopupView;
    /**
     * Rebuilt on each showMapChoicePopup call; the navigate methods dismiss it.
     */
    private PopupWindow mapPopup;
    /**
     * Obtained once from mapView in initMap and shared by the markers, camera moves and the route
     * overlay.
     */
    private AMap aMap;
    private MapView mapView;
    private MyLocationStyle locationStyle;

    /**
     * The inflated content view is reused, but any earlier popup is dismissed first and a new
     * window is made. The click lambdas are bound again each time, so they capture the current
     * coordinates.
     */
    private void showMapChoicePopup(String address, double myLat, double myLng, double destLat, double destLng) {
        if (mapPopupView == null) {
            mapPopupView = LayoutInflater.from(this).inflate(R.layout.pop_for_map_choice_layout, null);
        }
        if (mapPopup != null) {
            mapPopup.dismiss();
            mapPopup = null;
        }

        // Touches outside the popup close it, and the popup takes focus while it is shown.
        mapPopup = new PopupWindow(mapPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mapPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mapPopup.setAnimationStyle(R.style.charging_pile_pop_anim_style);
        mapPopup.setOutsideTouchable(true);
        mapPopup.setFocusable(true);

        mapPopupView.findViewById(R.id.id_txt_amap).setOnClickListener(v -> navigateByAmap(myLat, myLng, address, destLat, destLng, v));
        mapPopupView.findViewById(R.id.id_txt_bdmap).setOnClickListener(v -> navigateByBaidu(myLat, myLng, address, destLat, destLng, v));
        mapPopupView.findViewById(R.id.id_txt_txmap).setOnClickListener(v -> navigateByTencent(myLat, myLng, address, destLat, destLng, v));

        View view = LayoutInflater.from(this).inflate(R.layout.activity_return_car_area_layout, null);
        // The popup is placed at the bottom centre of the window, using a freshly inflated view as
        // its anchor.
        mapPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The three navigate methods differ only in which MapUtil launcher they call; each passes the
     * user's position, the outlet address and the car's position, then closes the popup.
     */
    final void navigateByAmap(double myLat, double myLon, String address, double destLat, double destLon, View view) {
        MapUtil.goToAmapActivity(getRxContext(), myLat, myLon, address, destLat, destLon, 0);
        mapPopup.dismiss();
    }

    final void navigateByBaidu(double myLat, double myLon, String address, double destLat, double destLon, View view) {
        MapUtil.goToBDmapActivity(getRxContext(), myLat, myLon, address, destLat, destLon, 0);
        mapPopup.dismiss();
    }

    final void navigateByTencent(double myLat, double myLon, String address, double destLat, double destLon, View view) {
        MapUtil.goToTXmapActivity(getRxContext(), myLat, myLon, address, destLat, destLon, 0);
        mapPopup.dismiss();
    }

    /**
     * Uses the application context. Without companyId, init reads -1.
     */
    public static Intent createIntent(CarOrderModel order) {
        Intent intent = new Intent(App.getCoreApplication(), OrderActivity.class);
        intent.putExtra("model", order);
        return intent;
    }

    public static Intent createIntent(CarOrderModel order, long companyId) {
        Intent intent = new Intent(App.getCoreApplication(), OrderActivity.class);
        intent.putExtra("model", order);
        intent.putExtra("companyId", companyId);
        return intent;
    }

    /**
     * Set by onWalkRouteSearched when the walking route is drawn.
     */
    private CustomWalkRouteOverlay walkRouteOverlay;
    private RouteSearch routeSearch;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * Null after deactivate or destroyLocation; activate builds a new client only in that state.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private MarkerOptions markerOptions;

}
