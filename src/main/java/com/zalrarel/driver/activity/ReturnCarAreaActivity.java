/*
 * Shows a map for one order: the car's position as a marker and each return area as a filled
 * polygon with an animated marker at its given point. init sets up the map and route search before
 * asking the presenter for the areas, and showReturnCarArea draws what comes back and stores the
 * car position. Tapping an area marker parses its "lat,lng,name" title, starts one walking-route
 * search from the car to that point and opens an address popup. A button in that popup leads to a
 * second popup that hands the car and destination coordinates to an external navigation app.
 */
package com.zalrarel.driver.activity;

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
import com.fendatix.maplib.overlay.CustomWalkRouteOverlay;
import com.fendatix.maplib.utils.AMapUtil;
import com.fendatix.maplib.utils.MapUtil;
import com.fendatix.maplib.utils.MarkerAnimationUtils;
import com.google.gson.Gson;
import com.zalrarel.driver.R;
import com.zalrarel.driver.app.App;
import com.zalrarel.driver.presenter.ReturnCarAreaPresenter;
import com.zalrarel.driver.view.ReturnCarAreaView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own marker-click, route-search and view callback, so map taps, route results and
 * presenter results all work on the same map fields.
 */
public class ReturnCarAreaActivity extends DkBasePermissionActivity
        implements AMap.OnMarkerClickListener,
        RouteSearch.OnRouteSearchListener,
        ReturnCarAreaView {

    /**
     * One scale animation, built on first use and shared by every area marker.
     */
    private Animation scaleAnimation;

    private MapView mapView;
    private AMap aMap;

    /**
     * A single options object is reused for every marker; each add overwrites position and icon
     * before calling addMarker.
     */
    private MarkerOptions markerOptions;

    /**
     * Order whose areas are requested; -1 when the start intent carries no "orderId" extra.
     */
    private long orderId;

    private MaterialDialog dialog;

    /**
     * Packs the order id under the same "orderId" key that init reads back.
     */
    public static Intent getStartIntent(long orderId) {
        Intent intent = new Intent(App.getCoreApplication(), ReturnCarAreaActivity.class);
        intent.putExtra("orderId", orderId);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_return_car_area_layout;
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Separate factory so a subclass can supply another presenter; createPresenter delegates here.
     */
    protected ReturnCarAreaPresenter newPresenter() {
        return new ReturnCarAreaPresenter();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        AppCompatImageView imgClose = (AppCompatImageView) findViewById(com.fendatix.evpop.R.id.id_img_close);
        imgClose.setOnClickListener(v -> finish());
        mapView = (MapView) findViewById(com.fendatix.base.R.id.id_map);
        // MapView must get onCreate with the saved state before initMap calls getMap, and the map
        // must be ready before the presenter request, since showReturnCarArea draws on aMap and
        // reuses markerOptions.
        mapView.onCreate(savedInstanceState);
        initMap();
        // Route search must exist before any marker tap reaches searchWalkRoute.
        initRouteSearch();
        // A missing extra yields -1, which is still sent as "orderid".
        orderId = getIntent().getLongExtra("orderId", -1);
        ((ReturnCarAreaPresenter) presenter).loadReturnCarArea(buildReturnCarAreaParams());
    }

    /**
     * Places the car icon at the point and centres the camera on it at zoom 14, replacing the zoom
     * 15 set in initMap. Returns null without drawing only when the point is exactly (0, 0); a
     * single zero coordinate still draws, e.g. (31.2, 0) is shown.
     */
    private Marker addCarMarker(@NonNull LatLng point) {
        if (point == null || (point.longitude == 0 && point.latitude == 0)) return null;
        markerOptions.position(point);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                R.mipmap.icon_car_location));
        // The icon is rendered from an ImageView so it goes through
        // BitmapDescriptorFactory.fromView like the area markers.
        markerOptions.icon(BitmapDescriptorFactory.fromView(imageView));
        Marker marker = aMap.addMarker(markerOptions);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 14));
        return marker;
    }

    /**
     * Serialises {"orderid": id} as JSON and lets URLHelper turn it into the parameter map the
     * presenter sends.
     */
    private HashMap<String, Object> buildReturnCarAreaParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderid", orderId);
        return URLHelper.getReturnCarArea(new Gson().toJson(params));
    }

    private void initMap() {
        // Keeps an existing map instance; getMap is only called on the first setup.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        markerOptions = new MarkerOptions();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(true);
        aMap.setMyLocationEnabled(false);
        // Registers this activity so taps on area markers reach onMarkerClick.
        aMap.setOnMarkerClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs onResume, onPause and onDestroy forwarded in step with the activity.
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

    @Override
    public void showReturnCarArea(CommonListDataModel<LatLngModel, ReturnCarAreaModel> result) {
        if (result.data != null) {
            LatLngModel model = result.data;
            addCarMarker(new LatLng(Double.valueOf(model.lat), Double.valueOf(model.lng)));
            areaPoint = new LatLonPoint(model.lat, model.lng);
            areaLat = model.lat;
            areaLng = model.lng;
        }


        if (result.list == null || result.list.size() == 0) {
            return;
        }
        for (ReturnCarAreaModel model : result.list) {
            List<LatLngModel> list = model.list;
            if (list == null || list.size() < 3) {
                continue;
            }
            LatLngModel latLngModel = new LatLngModel();
            // The area centre arrives as text on ReturnCarAreaModel and is parsed here; a
            // non-numeric value throws NumberFormatException.
            latLngModel.lat = Double.parseDouble(model.lat);
            latLngModel.lng = Double.parseDouble(model.lng);
            Marker addMarker = addAreaMarker(latLngModel, model.name);
            // addAreaMarker returns null for a zero coordinate; startMarkerAnimation ignores that
            // case.
            startMarkerAnimation(addMarker);
            List<LatLng> latLngList = new ArrayList<>();
            for (LatLngModel lngModel : list) {
                // Null vertices are dropped, so a four-entry list with two nulls yields two points
                // and drawAreaPolygon then declines to draw it.
                if (lngModel != null) {
                    latLngList.add(new LatLng(lngModel.lat, lngModel.lng));
                }
            }
            drawAreaPolygon(latLngList);
        }
    }

    /**
     * Adds the inflated area icon at the point and stores "lat,lng,name" as the marker title,
     * which handleMarkerTitle later parses. Returns null when either coordinate is zero, stricter
     * than addCarMarker. A name containing a comma splits into more than three parts, so tapping
     * that marker does nothing.
     */
    private Marker addAreaMarker(@NonNull LatLngModel latLngModel, String posName) {
        double lng = latLngModel.lng;
        double lat = latLngModel.lat;
        if (lng == 0 || lat == 0) return null;
        LatLng point = new LatLng(lat, lng);
        markerOptions.position(point);
        View view = LayoutInflater.from(this).inflate(R.layout.icon_for_map_p, null);
        markerOptions.icon(BitmapDescriptorFactory.fromView(view));
        Marker marker = aMap.addMarker(markerOptions);
        StringBuilder sb = new StringBuilder();
        sb.append(lat).append(",");
        sb.append(lng).append(",");
        sb.append(posName);
        marker.setTitle(sb.toString());
        return marker;
    }

    /**
     * Scales the marker from half size to full over 300 ms with a linear interpolator; the same
     * Animation object is set on every marker.
     */
    private void startMarkerAnimation(@NonNull Marker marker) {
        if (marker == null) {
            return;
        }
        if (scaleAnimation == null) {
            scaleAnimation = MarkerAnimationUtils.getScaleAnimation(0.5F, 1F, 0.5F, 1F, 300L,
                    new LinearInterpolator());
        }
        marker.setAnimation(scaleAnimation);
        marker.startAnimation();
    }


    @Override
    public void showError(Throwable error) {

    }

    /**
     * Needs at least three vertices to enclose an area; draws a half-transparent fill (alpha 127
     * of 255) with a 2sp outline converted to pixels.
     */
    private void drawAreaPolygon(List<LatLng> latLngList) {
        if (latLngList == null || latLngList.size() < 3) return;

        PolygonOptions polygonOptions = new PolygonOptions();
        for (LatLng latLng : latLngList) {
            polygonOptions.add(latLng);
        }

        polygonOptions
                .strokeWidth(DensityUtils.sp2px(this, 2))
                .fillColor(Color.argb(127, 252, 148, 145))
                .strokeColor(Color.parseColor("#DD551B"));

        aMap.addPolygon(polygonOptions);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        handleMarkerTitle(marker.getTitle());
        return true;
    }

    // Marker titles are "lat,lng,name"
    private void handleMarkerTitle(String title) {
        if (TextUtils.isEmpty(title)) return;
        // Exactly three comma-separated fields are required; anything else is ignored before any
        // overlay is removed.
        String[] parts = title.split(",");
        if (parts == null || parts.length != 3) return;

        // Clears the previous walking route before the new search so only one route is on the map.
        removeWalkRouteOverlay();
        double lat = Double.valueOf(parts[0]);
        double lng = Double.valueOf(parts[1]);

        // If a search is still pending, searchWalkRoute drops this one, but the popup below still
        // opens for the new point.
        searchWalkRoute(new LatLonPoint(lat, lng));
        showAddressPopup(parts[2], Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
    }

    private View addressView;
    private PopupWindow addressPopup;

    /**
     * Inflates the address view once and reuses it, but builds a fresh PopupWindow on each call,
     * dismissing the old one first so only one address popup shows. The click listener is
     * reattached every time so it carries the current address and destination. The window is
     * focusable and closes on an outside touch.
     */
    private void showAddressPopup(String address, double des_lat, double des_lng) {
        if (addressView == null) {
            addressView = LayoutInflater.from(this).inflate(R.layout.pop_for_map_address_layout,
                    null);
        }
        if (addressPopup != null) {
            addressPopup.dismiss();
            addressPopup = null;
        }
        addressPopup = new PopupWindow(addressView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT, false);
        addressPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        addressPopup.setAnimationStyle(R.style.charging_pile_pop_anim_style);
        addressPopup.setOutsideTouchable(true);
        addressPopup.setFocusable(true);
        TextView txtAddress = (TextView) addressView.findViewById(R.id.id_txt_address);
        txtAddress.setText(MessageFormat.format("示例站点：{0}", address));
        addressView.findViewById(R.id.id_txt_txmap).setOnClickListener(v -> {
            showNavigationChoicePopup(address, des_lat, des_lng);
            addressPopup.dismiss();
        });

        View rootView = getWindow().getDecorView();
        addressPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private View mapChoiceView;
    private PopupWindow mapChoicePopup;
    private double areaLat;
    private double areaLng;

    /**
     * Same single-popup pattern as the address popup. Each of the three buttons passes the car
     * position (areaLat, areaLng) as start and the tapped area as destination to a MapUtil
     * launcher, then closes the popup.
     */
    private void showNavigationChoicePopup(String address, double des_lat, double des_lng) {
        if (mapChoiceView == null) {
            mapChoiceView = LayoutInflater.from(this).inflate(R.layout.pop_for_map_choice_layout,
                    null);
        }
        if (mapChoicePopup != null) {
            mapChoicePopup.dismiss();
            mapChoicePopup = null;
        }
        mapChoicePopup = new PopupWindow(mapChoiceView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mapChoicePopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mapChoicePopup.setAnimationStyle(R.style.charging_pile_pop_anim_style);
        mapChoicePopup.setOutsideTouchable(true);
        mapChoicePopup.setFocusable(true);
        mapChoiceView.findViewById(R.id.id_txt_amap).setOnClickListener(v -> {
            MapUtil.goToAmapActivity(getRxContext(), areaLat, areaLng, address, des_lat, des_lng, 1);
            mapChoicePopup.dismiss();
        });
        mapChoiceView.findViewById(R.id.id_txt_bdmap).setOnClickListener(v -> {
            MapUtil.goToBDmapActivity(getRxContext(), areaLat, areaLng, address, des_lat, des_lng, 1);
            mapChoicePopup.dismiss();
        });
        mapChoiceView.findViewById(R.id.id_txt_txmap).setOnClickListener(v -> {
            MapUtil.goToTXmapActivity(getRxContext(), areaLat, areaLng, address, des_lat, des_lng, 1);
            mapChoicePopup.dismiss();
        });

        View rootView = getWindow().getDecorView();
        mapChoicePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private LatLonPoint areaPoint;
    private CustomWalkRouteOverlay walkRouteOverlay;
    /**
     * True while no walking-route request is in flight; cleared by each search and set again first
     * thing in onWalkRouteSearched, whatever the outcome.
     */
    private boolean canSearchRoute = true;
    private RouteSearch routeSearch;

    /**
     * Starts an asynchronous walking route from the car position to the given point; the result
     * arrives in onWalkRouteSearched.
     */
    private void searchWalkRoute(LatLonPoint latLonPoint) {
        if (canSearchRoute) {
            canSearchRoute = false;
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(areaPoint, latLonPoint);
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo);
            routeSearch.calculateWalkRouteAsyn(query);
        }
    }

    private void removeWalkRouteOverlay() {
        if (walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
        }
    }

    private void initRouteSearch() {
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        // Reset before any early return so a failed search does not block later taps.
        canSearchRoute = true;
        if (result == null || errorCode != AMapException.CODE_AMAP_SUCCESS) {
            T.showShort(this, getStringResource(R.string.cannot_find_route));
            return;
        }
        List<WalkPath> paths = result.getPaths();
        if (paths == null || paths.size() == 0) {
            T.showShort(this, getStringResource(R.string.cannot_find_route));
            return;
        }

        WalkPath walkPath = paths.get(0);
        List<WalkStep> walkSteps = walkPath.getSteps();
        float distance = walkPath.getDistance();
        long duration = walkPath.getDuration();

        walkRouteOverlay = new CustomWalkRouteOverlay(this, aMap, walkPath,
                result.getStartPos(), result.getTargetPos());
        walkRouteOverlay.removeFromMap();
        walkRouteOverlay.addToMap();

        String time = AMapUtil.getFriendlyTime((int) duration);
        String length = AMapUtil.getFriendlyLength((int) distance);
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }
}
