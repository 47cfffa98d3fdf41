/*
 * Shows nearby charging piles on an AMap map as clusters and opens a bottom popup with a pile's
 * details when a single pile is tapped. When the location-permission flag is set at view creation,
 * the map is configured and a continuous location client is started. The first successful fix
 * records the current position and triggers one pile request through the presenter, whose answer
 * reaches showChargerPiles. That method builds cluster items on a new thread and gives them to a
 * ClusterOverlay, which calls back here for cluster icons and clicks. Each pile's details travel
 * as a comma-joined title string that is split again on tap; the selected marker,
 * ClusterOverlay.isCustomClicked and the popup's dismiss listener link a tap to the later icon
 * reset.
 */
package com.fendatix.evpop.nearbymap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.fendatix.base.fragment.DkBaseFragment;
import com.fendatix.base.model.BaseListModel;
import com.fendatix.base.model.ChargerPileListModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.support.helper.ConstantHelper;
import com.fendatix.base.support.utils.DensityUtils;
import com.fendatix.common.base.BasePresenter;
import com.fendatix.evpop.R;
import com.fendatix.evpop.app.App;
import com.fendatix.evpop.view.charger.ChargerPileView;
import com.fendatix.evpop.presenter.chargerpile.ChargerPilePresenter;
import com.fendatix.maplib.cluster.ClusterOverlay;
import com.fendatix.maplib.cluster.listener.IClusterClickListener;
import com.fendatix.maplib.cluster.model.RegionItem;
import com.fendatix.maplib.cluster.model.imodel.IClusterItem;
import com.fendatix.maplib.cluster.render.IClusterRender;
import com.fendatix.maplib.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyPileMapFragment extends DkBaseFragment
        implements AMapLocationListener,
        AMap.OnMarkerClickListener, LocationSource,
        ChargerPileView, IClusterClickListener, IClusterRender {
    /**
     * Kept across onCreateView calls so the layout is inflated and mapView.onCreate runs only once
     * per fragment; later calls only detach and return it.
     */
    private View rootView;//缓存Fragment view

    //地图
    private AMap aMap;
    private MapView mapView;

    //定位
    private OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private MyLocationStyle locationStyle;

    /**
     * Set only from the first successful fix and null until then, in which case
     * buildLocationParams sends 0.0 for both coordinates.
     */
    private LatLng currentLatLng;

    /**
     * Shared instance handed out by getInstance; onDestroy clears it, so the next getInstance call
     * builds a fresh fragment.
     */
    private static NearbyPileMapFragment instance = null;

    //聚合
    private ClusterOverlay clusterOverlay;

    //充电桩
    private MarkerOptions markerOptions;

    //弹出层
    private View pileInfoView;
    /**
     * Child views of pileInfoView, bound once in initPileInfoView and rewritten by every
     * showPileInfo call.
     */
    private TextView nameText, addressText, distanceText, orderTypeText;
    private CheckBox navCheckBox;
    /**
     * Marker last enlarged by a tap. resetSelectedIcon reads it when the popup closes, so
     * onMarkerClick and onClick assign it before calling showPileInfo.
     */
    private Marker selectedMarker;

    //是否定位成功
    private boolean located = false;

    //是否请求聚合数据
    private boolean clusterRequested = false;

    /**
     * Converted by DensityUtils.dp2px in buildClusters and passed to the ClusterOverlay
     * constructor.
     */
    private int clusterRadiusDp = 100;

    /**
     * Keys are size buckets chosen in getDrawAble, not cluster sizes: 1 for a single pile, 2 for
     * 2–4, 3 for 5–9, 4 for 10 or more, so at most four drawables are ever created.
     */
    private Map<Integer, Drawable> drawableCache = new HashMap<>();

    @Override
    protected BasePresenter createPresenter() {
        // Goes through newPresenter so a subclass can supply its own; onLocationChanged casts the
        // presenter to ChargerPilePresenter, so an override must return that type.
        return newPresenter();
    }

    /**
     * Double-checked creation under the class lock; the new fragment gets an empty arguments
     * Bundle.
     */
    public static NearbyPileMapFragment getInstance() {
        if (instance == null) {
            synchronized (NearbyPileMapFragment.class) {
                if (instance == null) {
                    instance = new NearbyPileMapFragment();
                    instance.setArguments(new Bundle());
                }
            }
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_charger_pile_nearby_layout;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    protected ChargerPilePresenter newPresenter() {
        return new ChargerPilePresenter();
    }

    @Override
    protected void init() {
        super.init();
        // The popup content is inflated once here and reused by every PopupWindow that
        // showPileInfo creates.
        initPileInfoView();
    }

    private void initPileInfoView() {
        pileInfoView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_charger_pile_layout, null);
        nameText = (TextView) pileInfoView.findViewById(R.id.id_charging_pile_info_name);
        addressText = (TextView) pileInfoView.findViewById(R.id.id_charging_pile_info_address);
        distanceText = (TextView) pileInfoView.findViewById(R.id.id_charge_pile_info_txt_distance);
        navCheckBox = (CheckBox) pileInfoView.findViewById(R.id.id_charging_pile_info_btn_nav);
        orderTypeText = (TextView) pileInfoView.findViewById(R.id.id_charging_pile_info_order_type);

    }

    /**
     * Expects the field order written by formatPileInfo. Each call wraps the same pileInfoView in
     * a new PopupWindow whose dismissal restores the selected marker's icon.
     */
    private void showPileInfo(String[] info) {
        PopupWindow popupWindow = new PopupWindow(pileInfoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable colorDrawable = new ColorDrawable(0xffffffff);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.setAnimationStyle(R.style.charging_pile_pop_anim_style);
        popupWindow.setOnDismissListener(() -> resetSelectedIcon());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // Empty name, address or distance is shown as "未知".
        nameText.setText(TextUtils.isEmpty(info[0]) ? "未知" : info[0]);
        addressText.setText(TextUtils.isEmpty(info[1]) ? "未知" : info[1]);
        distanceText.setText(TextUtils.isEmpty(info[4]) ? "未知" : info[4]);

        // Fields 2 and 3 were written by formatPileInfo as Java double text, so parseDouble reads
        // them back.
        LatLng latLng = new LatLng(Double.parseDouble(info[2]), Double.parseDouble(info[3]));
        // The listener captures this popup and this pile's position, so navigation targets the
        // pile currently shown.
        navCheckBox.setOnClickListener(v -> navigateTo(popupWindow, latLng, v));
        try {
            // Only a field 5 of "1" means reservations are supported; any other number, or text
            // that does not parse, gives "不支持预约".
            orderTypeText.setText(Integer.valueOf(info[5]) == 1 ? "支持预约" : "不支持预约");
        } catch (Exception e) {
            orderTypeText.setText("不支持预约");
        }

        // Shown full width at the bottom of rootView, with outside touches dismissing it.
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Puts the normal icon back on the marker enlarged by the last tap and clears the shared flag
     * that onClick sets for single-pile clusters.
     */
    final void resetSelectedIcon() {
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.icon_for_map, null);
        selectedMarker.setIcon(BitmapDescriptorFactory.fromView(customView));
        ClusterOverlay.isCustomClicked = false;
    }

    /**
     * Dismissing first also fires the dismiss listener, which restores the marker icon, before
     * MapUtils starts navigation to the pile.
     */
    final void navigateTo(PopupWindow popupWindow, LatLng latLng, View v) {
        popupWindow.dismiss();
        MapUtils.startNavigatingByGDMap(getActivity(), latLng);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The map and location client are set up only if permission is already allowed at this
        // moment; the lifecycle methods below still forward to mapView either way.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_charger_pile_nearby_layout, container, false);
            mapView = (MapView) rootView.findViewById(R.id.map);
            mapView.onCreate(savedInstanceState);// 此方法必须重写
            if (ConstantHelper.isLocationPermissionAllowed) {
                setupMap(R.mipmap.ic_map_current_location);
                initLocationClient();
            }
        } else {
            // A cached view may still be attached to the previous container, and Android refuses
            // to add a view that already has a parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * setLocationSource(this) makes the map call activate and deactivate, and
     * setMyLocationEnabled(true) lets the location layer start that process. The camera starts at
     * zoom 15; showChargerPiles later changes it to 14.
     */
    private void setupMap(int resId) {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setLocationSource(this);// 设置定位监听
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(true);// 设置默认缩放按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMarkerClickListener(this);
        aMap.setMyLocationType(2);
        locationStyle = new MyLocationStyle();
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(resId));// 设置小蓝点的图标
        // Alpha 0 in both colours makes the accuracy circle around the location icon invisible.
        locationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        aMap.setMyLocationStyle(locationStyle);
    }

    /**
     * Requests a fix every 20 seconds with address data and a 15 second network timeout, reporting
     * to onLocationChanged.
     */
    private void initLocationClient() {
        // A client that activate has already started is stopped and released before it is
        // replaced, and the replacement is started, so one client runs.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        // 初始化定位
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        // 初始化定位参数
        locationOption = new AMapLocationClientOption();
        // 持续定位
        locationOption.setOnceLocation(false);
        // 需要地址信息
        locationOption.setNeedAddress(true);
        // 设置定位间隔,单位毫秒
        locationOption.setInterval(20000);
        //定位超时时长
        locationOption.setHttpTimeOut(15000);
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(this);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView is assigned in onCreateView, which runs before onResume, so the forwarding calls
        // here and below expect it to be set.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared instance and releases the cluster overlay only if showChargerPiles
        // built one.
        mapView.onDestroy();
        instance = null;
        if (clusterOverlay != null) {
            clusterOverlay.onDestroy();
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The stored listener is what onLocationChanged feeds; until it is set, every fix is
        // ignored. A client with default interval settings is created only when none exists yet.
        this.locationChangedListener = listener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getActivity());
            locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Nulling the client after releasing it lets a later activate create a new one.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (locationChangedListener != null && aMapLocation != null) {
            // An error code of 0 marks a successful fix; failed fixes are skipped without touching
            // any state.
            if (aMapLocation.getErrorCode() == 0) {
                // Only the first successful fix moves the location dot and sets currentLatLng;
                // later fixes change neither.
                if (!located) {
                    locationChangedListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                    currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    located = true;
                }
                //每次获取到定位信息后，试图请求聚合数据，只请求一次
                if (!clusterRequested) {
                    // Set before the call, so piles are requested once for the fragment's lifetime
                    // even if that request fails.
                    clusterRequested = true;
                    ((ChargerPilePresenter) presenter).loadChargerPiles(buildLocationParams());
                }
            }
        }
    }

    /**
     * The mixed int/double conditional is promoted to double, so a missing fix sends 0.0. A fix at
     * 31.23, 121.47 gives {longitude=121.47, latitude=31.23}.
     */
    public HashMap<String, Object> buildLocationParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("longitude", currentLatLng == null ? 0 : currentLatLng.longitude);
        params.put("latitude", currentLatLng == null ? 0 : currentLatLng.latitude);
        return params;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Untitled markers are ignored. Returning true for every marker consumes the click, so the
        // map's default reaction to a marker tap does not run.
        if (!TextUtils.isEmpty(marker.getTitle())) {
            String[] info = marker.getTitle().split(",");
            selectedMarker = marker;
            View customView = LayoutInflater.from(getActivity()).inflate(R.layout.icon_for_map_big, null);
            selectedMarker.setIcon(BitmapDescriptorFactory.fromView(customView));

            LatLng latLng = new LatLng(Double.parseDouble(info[2]), Double.parseDouble(info[3]));

            Point point = aMap.getProjection().toScreenLocation(latLng);

            // Centres the camera on the point 50dp below the marker on screen, so the marker ends
            // up 50dp above centre. With a marker at screen (540, 900) and 50dp = 150px, the new
            // centre is the map position under (540, 1050).
            CameraUpdate update = CameraUpdateFactory.changeLatLng(aMap.getProjection().fromScreenLocation(new Point(point.x, point.y + DensityUtils.dp2px(getActivity(), 50))));
            aMap.animateCamera(update);

            showPileInfo(info);
        }
        return true;
    }


    @Override
    public void showChargerPiles(CommonDataModel<BaseListModel<ChargerPileListModel>> response) {
        // Unwraps the response null-safely; a missing or empty list leaves the map unchanged, with
        // no zoom.
        BaseListModel<ChargerPileListModel> listModel = response == null ? null : response.data;
        List<ChargerPileListModel> list = listModel == null ? null : listModel.list;
        final int size = list == null ? 0 : list.size();
        if (response != null && listModel != null && list != null && size > 0) {
            if (markerOptions == null) {
                markerOptions = new MarkerOptions();
            }
            aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
            // Cluster items are built off the main thread from the list and size captured here.
            new Thread(() -> buildClusters(size, list)).start();
        }
    }

    /**
     * Piles that are null or have a latitude or longitude of exactly 0.0 are left out. The overlay
     * is created only after all items are collected, and its renderer and click listener are set
     * right after construction.
     */
    private void buildClusters(int size, List<ChargerPileListModel> list) {
        List<IClusterItem> regionItemList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ChargerPileListModel pileModel = list.get(i);
            if (pileModel != null &&
                pileModel.latitude != 0.0 &&
                pileModel.longitude != 0.0
                    ) {
                LatLng latLng = new LatLng(pileModel.latitude, pileModel.longitude, false);
                RegionItem regionItem = new RegionItem(latLng, formatPileInfo(pileModel));
                regionItemList.add(regionItem);
            }
        }
        clusterOverlay = new ClusterOverlay(aMap, regionItemList,
                DensityUtils.dp2px(App.getCoreApplication(), clusterRadiusDp), App.getCoreApplication());
        clusterOverlay.setClusterRenderer(this);
        clusterOverlay.setOnClusterClickListener(this);
    }

    /**
     * Packs a pile into a comma-joined title that is read back by position: 0 name, 1 address, 2
     * latitude, 3 longitude, 4 distance, 5 onLineType. showPileInfo, onMarkerClick and onClick all
     * index into this order, so new fields may only be appended. A comma in the name or address
     * is written as a full-width one, so it does not shift the fields.
     */
    private String formatPileInfo(ChargerPileListModel model) {
        // Doubles are appended in Double.toString form, for example 31.2304 becomes "31.2304",
        // which showPileInfo and the click handlers parse back.
        StringBuilder builder = new StringBuilder();
        builder.append(String.valueOf(model.name).replace(",", "，"))
                .append(",")
                .append(String.valueOf(model.address).replace(",", "，"))
                .append(",")
                .append(model.latitude)
                .append(",")
                .append(model.longitude)
                .append(",")
                .append(model.distance)
                .append(",")
                .append(model.onLineType);
        return builder.toString();
    }

    @Override
    public Drawable getDrawAble(int clusterNum) {
        // Cluster circles are 80dp in radius, so each cached bitmap is 160dp square.
        int radius = DensityUtils.dp2px(getActivity().getApplicationContext(), 80);
        Drawable bitmapDrawable;
        // Worked case: clusterNum 7 fails the first two tests, passes clusterNum < 10, and uses
        // bucket 3, an orange circle with alpha 199. A single pile uses the mipmap icon instead of
        // a circle.
        if (clusterNum == 1) {
            bitmapDrawable = drawableCache.get(1);
            if (bitmapDrawable == null) {
                bitmapDrawable = getActivity().getApplicationContext().getResources().getDrawable(
                        R.mipmap.icon_charge_pile_g);
                drawableCache.put(1, bitmapDrawable);
            }
        } else if (clusterNum < 5) {
            bitmapDrawable = drawableCache.get(2);
            if (bitmapDrawable == null) {
                bitmapDrawable = new BitmapDrawable(null, createCircleBitmap(radius, Color.argb(159, 210, 154, 6)));
                drawableCache.put(2, bitmapDrawable);
            }
        } else if (clusterNum < 10) {
            bitmapDrawable = drawableCache.get(3);
            if (bitmapDrawable == null) {
                bitmapDrawable = new BitmapDrawable(null, createCircleBitmap(radius, Color.argb(199, 217, 114, 0)));
                drawableCache.put(3, bitmapDrawable);
            }
        } else {
            bitmapDrawable = drawableCache.get(4);
            if (bitmapDrawable == null) {
                bitmapDrawable = new BitmapDrawable(null, createCircleBitmap(radius, Color.argb(235, 215, 66, 2)));
                drawableCache.put(4, bitmapDrawable);
            }
        }
        return bitmapDrawable;
    }

    private Bitmap createCircleBitmap(int radius, int color) {
        // ARGB_8888 keeps the alpha channel, so the corners outside the disc stay transparent and
        // the colour alphas apply.
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        RectF rect = new RectF(0, 0, radius * 2, radius * 2);
        paint.setColor(color);
        // A 360 degree sweep with useCenter true fills the whole disc inside the square.
        canvas.drawArc(rect, 0, 360, true, paint);
        return bitmap;
    }


    @Override
    public void onClick(Marker marker, List<IClusterItem> clusterItems) {
        // A one-pile cluster is handled like a titled marker tap. The shared flag is set here and
        // cleared again in resetSelectedIcon when the popup closes.
        if (clusterItems != null && clusterItems.size() == 1) {
            ClusterOverlay.isCustomClicked = true;
            // The cast relies on every cluster item being a RegionItem, as buildClusters creates.
            RegionItem regionItem = (RegionItem) clusterItems.get(0);
            if (!TextUtils.isEmpty(regionItem.getTitle())) {
                // Copying the item's title onto the marker gives it the same comma-joined fields
                // that onMarkerClick reads.
                marker.setTitle(regionItem.getTitle());
                String[] info = marker.getTitle().split(",");
                selectedMarker = marker;
                View customView = LayoutInflater.from(getActivity()).inflate(R.layout.icon_for_map_big, null);
                selectedMarker.setIcon(BitmapDescriptorFactory.fromView(customView));

                LatLng latLng = new LatLng(Double.parseDouble(info[2]), Double.parseDouble(info[3]));

                Point point = aMap.getProjection().toScreenLocation(latLng);

                CameraUpdate update = CameraUpdateFactory.changeLatLng(aMap.getProjection().fromScreenLocation(new Point(point.x, point.y + DensityUtils.dp2px(getActivity(), 50))));
                aMap.animateCamera(update);
                showPileInfo(info);
            }
        } else {
            // 移动到该簇能显示所有点的最大缩放倍数
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (IClusterItem clusterItem : clusterItems) {
                builder.include(clusterItem.getPosition());
            }
            final LatLngBounds bounds = builder.build();
            // For a larger cluster, the camera fits the bounds of all its items with zero padding,
            // so every member pile fits in view.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        }
    }

}
