/*
 * Shows a map of where an order's car may be returned. On start it asks the presenter for the
 * return areas of the order id in the intent; the answer comes back through showReturnCarAreas,
 * which places the car marker and draws each area as a polygon with an animated marker at its
 * center. Tapping an area marker reads the latitude, longitude and name packed into the marker
 * title, starts an asynchronous walking route search from the car, and opens a bottom popup with
 * the area name. The popup's navigate action swaps it for a second popup that launches an external
 * map app from the car to the area.
 */
package com.fendatix.evpop.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.animation.Animation;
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
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.LatLngModel;
import com.fendatix.base.model.ReturnCarAreaModel;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.base.support.utils.DensityUtils;
import com.fendatix.base.support.utils.T;
import com.fendatix.common.base.BasePresenter;
import com.fendatix.evpop.R;
import com.fendatix.evpop.app.App;
import com.fendatix.evpop.view.ReturnCarAreaView;
import com.fendatix.evpop.presenter.ReturnCarAreaPresenter;
import com.fendatix.maplib.overlay.CustomWalkRouteOverlay;
import com.fendatix.maplib.utils.AMapUtil;
import com.fendatix.maplib.utils.MapUtil;
import com.fendatix.maplib.utils.MarkerAnimationUtils;
import com.google.gson.Gson;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReturnCarAreaActivity extends DkBasePermissionActivity implements
        AMap.OnMarkerClickListener, RouteSearch.OnRouteSearchListener, ReturnCarAreaView {

    /**
     * Read from the "orderId" extra and sent as "orderid"; it is -1 when the intent carries no id.
     */
    private long orderId;

    private MapView mapView;
    private AMap aMap;
    /**
     * One options object is reused for every marker; position and icon are overwritten before each
     * addMarker call, so every marker takes only what was set just before it.
     */
    private MarkerOptions markerOptions;
    /**
     * Built on first use and then shared by all area markers.
     */
    private Animation scaleAnimation;
    /**
     * Car position, used as the origin of every walk route search; it stays null until the server
     * response carries a car location.
     */
    private LatLonPoint startPoint;
    private MaterialDialog dialog;

    private View addressView;
    private PopupWindow addressPopup;

    private View mapChoiceView;
    private PopupWindow mapChoicePopup;

    /**
     * Car position passed as origin to the external map apps; it stays 0 until a car location
     * arrives.
     */
    private double carLat;
    private double carLng;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    private RouteSearch routeSearch;
    /**
     * True means no walk search is in flight; it is cleared when a query is sent and set again in
     * onWalkRouteSearched, so taps made during a search start no second query.
     */
    private boolean routeSearching = true;
    /**
     * Holds the most recently drawn route so the next tap can remove it from the map.
     */
    private CustomWalkRouteOverlay walkRouteOverlay;

    /**
     * The order id is stored under the same "orderId" key that init reads back.
     */
    public static Intent newIntent(long orderId) {
        Intent intent = new Intent(App.getCoreApplication(), ReturnCarAreaActivity.class);
        intent.putExtra("orderId", orderId);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_return_car_area_layout;
    }

    protected ReturnCarAreaPresenter newPresenter() {
        return new ReturnCarAreaPresenter();
    }

    /**
     * mapView.onCreate must run before initMap, because initMap takes the map object from the
     * view; the area request is sent last, once the map and marker options it draws with exist.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((AppCompatImageView) findViewById(R.id.id_ib_close))
                .setOnClickListener(ReturnCarAreaCloseClickListener.create(this));
        mapView = (MapView) findViewById(R.id.id_map);
        mapView.onCreate(savedInstanceState);
        initMap();
        initRouteSearch();
        orderId = getIntent().getLongExtra("orderId", -1);
        ((ReturnCarAreaPresenter) presenter).loadReturnCarArea(buildReturnCarAreaParams());
    }

    void onCloseClicked(View view) {
        finish();
    }

    /**
     * Returns null and adds nothing when the point is null or both coordinates are 0; otherwise it
     * turns the car icon into an ImageView-based marker icon and moves the camera to zoom 14 on
     * the car.
     */
    private Marker addCarMarker(@NonNull LatLng centerPoint) {
        Marker carLocMarker = null;
        if (centerPoint == null || (centerPoint.longitude == 0 && centerPoint.latitude == 0)) {
            return carLocMarker;
        } else {
            markerOptions.position(centerPoint);
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(
                    BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_car_location));
            markerOptions.icon(BitmapDescriptorFactory.fromView(imageView));
            carLocMarker = aMap.addMarker(markerOptions);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerPoint, 14));
            return carLocMarker;
        }
    }

    /**
     * Wraps the order id as JSON, e.g. {"orderid":42}, and lets URLHelper build the request
     * parameters from that string.
     */
    private HashMap<String, Object> buildReturnCarAreaParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderid", orderId);
        return URLHelper.getReturnCarArea(new Gson().toJson(params));
    }

    /**
     * The camera starts at zoom 15 until a car marker moves it; this activity becomes the click
     * listener for every marker, the car marker included.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        markerOptions = new MarkerOptions();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(true);
        aMap.setMyLocationEnabled(false);
        aMap.setOnMarkerClickListener(this);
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * data.data is the car location and data.list the return areas; either may be absent, and each
     * part is handled on its own.
     */
    @Override
    public void showReturnCarAreas(CommonListDataModel<LatLngModel, ReturnCarAreaModel> data) {
        if (data.data != null) {
            LatLngModel loc = data.data;
            addCarMarker(new LatLng(loc.lat, loc.lng));
            startPoint = new LatLonPoint(loc.lat, loc.lng);
            carLat = loc.lat;
            carLng = loc.lng;
        }
        if (data.list != null && data.list.size() != 0) {
            for (ReturnCarAreaModel areaModel : data.list) {
                List<LatLngModel> latLngs = areaModel.list;
                // Areas with fewer than three vertices are skipped entirely, with neither marker
                // nor polygon.
                if (latLngs != null && latLngs.size() >= 3) {
                    LatLngModel latLng = new LatLngModel();
                    // The area center arrives as strings; a value that is not a number makes
                    // parseDouble throw NumberFormatException.
                    latLng.lat = Double.parseDouble(areaModel.lat);
                    latLng.lng = Double.parseDouble(areaModel.lng);
                    Marker marker = addAreaMarker(latLng, areaModel.name);
                    startMarkerAnimation(marker);
                    List<LatLng> listLatLng = new ArrayList<>();
                    // Null vertices are dropped, so the list can shrink below three, in which case
                    // drawAreaPolygon draws nothing while the center marker stays.
                    for (LatLngModel latLngModel : latLngs) {
                        if (latLngModel != null) {
                            listLatLng.add(new LatLng(latLngModel.lat, latLngModel.lng));
                        }
                    }
                    drawAreaPolygon(listLatLng);
                }
            }
        }
    }

    /**
     * Returns null when either coordinate is exactly 0, which is stricter than the car check
     * needing both to be 0. The title packs the values for onMarkerInfoParsed: latitude 31.2,
     * longitude 121.5 and name "A" give "31.2,121.5,A".
     */
    private Marker addAreaMarker(@NonNull LatLngModel centerPoint, String address) {
        Marker carLocMarker = null;
        double lng = centerPoint.lng;
        double lat = centerPoint.lat;
        if (lng == 0 || lat == 0) {
            return carLocMarker;
        } else {
            LatLng latLng = new LatLng(lat, lng);
            markerOptions.position(latLng);
            View defaultView = LayoutInflater.from(this).inflate(R.layout.icon_for_map_p, null);
            markerOptions.icon(BitmapDescriptorFactory.fromView(defaultView));
            carLocMarker = aMap.addMarker(markerOptions);
            // the title carries "lat,lng,name" for the marker click handler
            StringBuilder buffer = new StringBuilder();
            buffer.append(lat).append(",").append(lng).append(",").append(address);
            carLocMarker.setTitle(buffer.toString());
            return carLocMarker;
        }
    }

    /**
     * A null marker is ignored; the scale animation is created once with the shown factors, a 300
     * duration and a linear interpolator, then reused.
     */
    private void startMarkerAnimation(@NonNull Marker marker) {
        if (marker != null) {
            if (scaleAnimation == null) {
                scaleAnimation = MarkerAnimationUtils.getScaleAnimation(
                        0.5f, 1.0f,
                        0.5f, 1.0f,
                        300,
                        new LinearInterpolator());
            }
            marker.setAnimation(scaleAnimation);
            marker.startAnimation();
        }
    }

    @Override
    public void showError(Throwable e) {

    }

    /**
     * Fewer than three points draw nothing; the fill uses alpha 0x7f, about half opacity, and the
     * 2 sp stroke width is converted to pixels for the device.
     */
    private void drawAreaPolygon(List<LatLng> latLngs) {
        if (latLngs != null && latLngs.size() >= 3) {
            PolygonOptions polygonOptions = new PolygonOptions();
            for (LatLng latLng : latLngs) {
                polygonOptions.add(latLng);
            }
            polygonOptions
                    .strokeWidth(DensityUtils.sp2px(this, 2))
                    .fillColor(Color.argb(0x7f, 0xfc, 0x94, 0x91))
                    .strokeColor(Color.parseColor("#DD551B"));
            aMap.addPolygon(polygonOptions);
        }
    }

    /**
     * Returning true consumes the click, so the map applies none of its default marker handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        onMarkerInfoParsed(marker.getTitle());
        return true;
    }

    /**
     * A title such as "31.2,121.5,A" splits into three parts: the old route is cleared, a walk to
     * (31.2, 121.5) is searched and a popup shows "A". An empty title, which the car marker has,
     * or any other part count, for instance a name containing a comma, does nothing.
     */
    private void onMarkerInfoParsed(String title) {
        if (!TextUtils.isEmpty(title)) {
            String[] tips = title.split(",");
            if (tips != null && tips.length == 3) {
                clearWalkRoute();
                double lat = Double.valueOf(tips[0]);
                double lng = Double.valueOf(tips[1]);
                searchWalkRoute(new LatLonPoint(lat, lng));
                showAddressPopup(tips[2], Double.parseDouble(tips[0]), Double.parseDouble(tips[1]));
            }
        }
    }

    /**
     * The content view is inflated once and reused, while a new PopupWindow is built on every call
     * after the previous one is dismissed, so at most one address popup is open. The click
     * listener is replaced each time, so navigation always uses the latest tapped area.
     */
    private void showAddressPopup(String address, double lat, double lng) {
        if (addressView == null)
            addressView = LayoutInflater.from(this).inflate(
                    R.layout.pop_for_map_address_layout, null);
        if (addressPopup != null) {
            addressPopup.dismiss();
            addressPopup = null;
        }
        addressPopup = new PopupWindow(addressView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                false);
        addressPopup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        addressPopup.setAnimationStyle(R.style.charging_pile_pop_anim_style);
        addressPopup.setOutsideTouchable(true);
        // With a background set, outside-touchable and focusable let a touch outside or the back
        // key close the popup.
        addressPopup.setFocusable(true);
        ((TextView) addressView.findViewById(R.id.id_txt_address))
                .setText(MessageFormat.format("青橙站点：{0}", address));
        addressView.findViewById(R.id.id_txt_txmap).setOnClickListener(
                AddressNavigateClickListener.create(ReturnCarAreaActivity.this, address, lat, lng));
        View rootView = getWindow().getDecorView();
        addressPopup
                .showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The choice popup is opened before the address popup closes; both sit at the bottom of the
     * decor view.
     */
    final void onAddressNavigate(String address, double lat, double lng, View view) {
        showMapChoicePopup(address, lat, lng);
        addressPopup.dismiss();
    }

    /**
     * Same pattern as the address popup: one reused view, a fresh window each time and listeners
     * rebound to the current area.
     */
    private void showMapChoicePopup(String address, double lat, double lng) {
        if (mapChoiceView == null) {
            mapChoiceView = LayoutInflater.from(this).inflate(
                    R.layout.pop_for_map_choice_layout, null);
        }
        if (mapChoicePopup != null) {
            mapChoicePopup.dismiss();
            mapChoicePopup = null;
        }
        mapChoicePopup = new PopupWindow(mapChoiceView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                false);
        mapChoicePopup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        mapChoicePopup.setAnimationStyle(R.style.charging_pile_pop_anim_style);
        mapChoicePopup.setOutsideTouchable(true);
        mapChoicePopup.setFocusable(true);
        mapChoiceView.findViewById(R.id.id_txt_amap).setOnClickListener(
                AmapClickListener.create(ReturnCarAreaActivity.this, address, lat, lng));
        mapChoiceView.findViewById(R.id.id_txt_bdmap).setOnClickListener(
                BaiduMapClickListener.create(ReturnCarAreaActivity.this, address, lat, lng));
        mapChoiceView.findViewById(R.id.id_txt_txmap).setOnClickListener(
                TencentMapClickListener.create(ReturnCarAreaActivity.this, address, lat, lng));
        View rootView = getWindow().getDecorView();
        mapChoicePopup
                .showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Origin is the car position and destination the tapped area; the last argument 1 is passed
     * through unchanged, and the popup closes after the launch.
     */
    final void onAmapClicked(String address, double lat, double lng, View view) {
        MapUtil.goToAmapActivity(getRxContext(), carLat, carLng, address, lat, lng, 1);
        mapChoicePopup.dismiss();
    }

    final void onBaiduMapClicked(String address, double lat, double lng, View view) {
        MapUtil.goToBDmapActivity(getRxContext(), carLat, carLng, address, lat, lng, 1);
        mapChoicePopup.dismiss();
    }

    final void onTencentMapClicked(String address, double lat, double lng, View view) {
        MapUtil.goToTXmapActivity(getRxContext(), carLat, carLng, address, lat, lng, 1);
        mapChoicePopup.dismiss();
    }

    /**
     * Does nothing while an earlier search is pending; the result arrives asynchronously in
     * onWalkRouteSearched.
     */
    private void searchWalkRoute(LatLonPoint targetPoint) {
        if (routeSearching) {
            routeSearching = false;
            final RouteSearch.FromAndTo fromAndTo =
                    new RouteSearch.FromAndTo(startPoint, targetPoint);
            final RouteSearch.WalkRouteQuery query =
                    new RouteSearch.WalkRouteQuery(fromAndTo);
            routeSearch.calculateWalkRouteAsyn(query);
        }
    }

    /**
     * Removes the previous route from the map; the field keeps its reference until the next result
     * replaces it.
     */
    private void clearWalkRoute() {
        if (walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
        }
    }

    private void initRouteSearch() {
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {

    }

    /**
     * The flag is reset before any result check, so a failed or empty search still allows the next
     * tap to search again.
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        routeSearching = true;
        if (result != null && rCode == AMapException.CODE_AMAP_SUCCESS) {
            List<WalkPath> paths = result.getPaths();
            if (paths == null || paths.size() == 0) {
                T.showShort(this, getStringResource(R.string.cannot_find_route));
                return;
            }
            // Only the first returned path is drawn.
            WalkPath walkPath = paths.get(0);
            List<WalkStep> steps = walkPath.getSteps();
            float distance = walkPath.getDistance();
            long duration = walkPath.getDuration();
            walkRouteOverlay = new CustomWalkRouteOverlay(
                    this, aMap, walkPath,
                    result.getStartPos(),
                    result.getTargetPos());
            walkRouteOverlay.removeFromMap();
            walkRouteOverlay.addToMap();

            AMapUtil.getFriendlyTime((int) duration);
            AMapUtil.getFriendlyLength((int) distance);
        } else {
            T.showShort(this, getStringResource(R.string.cannot_find_route));
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }
}
