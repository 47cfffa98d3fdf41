/*
 * Draws a walking route as map markers: a straight line of small blue dots between the start and
 * the end, plus larger green and red end markers. The constructor only converts the two
 * LatLonPoints to LatLng, and nothing appears until addToMap is called. addToMap records every
 * marker it adds, so removeFromMap can take them all off again. zoomToSpan only moves the camera
 * and does not depend on the markers, so it can be called before or after adding them.
 */
package com.fendatix.maplib.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.fendatix.maplib.utils.LatLngUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行路线图层：起点、终点两个 Marker，其间每隔约 DOT_SPACING 米画一个小圆点表示路线。
 * 路线画在起点与终点之间（WalkPath 的步骤不带坐标）。
 */
public class CustomWalkRouteOverlay {

    /**
     * 路线圆点间距，米；圆点最多 MAX_DOTS 个
     */
    private static final double DOT_SPACING = 20;
    /**
     * The segment count is capped at MAX_DOTS + 1 = 51, which leaves at most 50 inner dots. From
     * about 1020 m on, the dots are therefore spaced further apart than DOT_SPACING.
     */
    private static final int MAX_DOTS = 50;
    /**
     * zoomToSpan 时路线与地图边缘的距离，dp
     */
    private static final int SPAN_PADDING_DP = 50;

    private static final int START_COLOR = Color.rgb(30, 180, 90);
    private static final int END_COLOR = Color.rgb(230, 70, 60);
    private static final int PATH_COLOR = Color.rgb(58, 146, 240);

    private final Context context;
    private final AMap aMap;
    private final LatLng startPoint;
    private final LatLng targetPoint;
    /**
     * Holds every marker this overlay has put on the map. Calling addToMap twice without
     * removeFromMap in between keeps both sets, both here and on the map.
     */
    private final List<Marker> markers = new ArrayList<>();

    /**
     * @param walkPath 路线（其步骤不带坐标，图层只用起终点）
     */
    public CustomWalkRouteOverlay(Context context, AMap aMap, WalkPath walkPath,
                                  LatLonPoint start, LatLonPoint target) {
        this.context = context;
        this.aMap = aMap;
        this.startPoint = new LatLng(start.getLatitude(), start.getLongitude());
        this.targetPoint = new LatLng(target.getLatitude(), target.getLongitude());
    }

    /**
     * 把起终点和路线加到地图上
     */
    public void addToMap() {
        BitmapDescriptor dot = circleIcon(6, PATH_COLOR);
        double length = LatLngUtil.getDistance(startPoint, targetPoint);
        // Splits the line into segments about DOT_SPACING long and puts a dot at each inner
        // boundary. For example, 100 m gives 5 segments and dots at 20, 40, 60 and 80 m. Under 40
        // m there is at most 1 segment, so no dots. 2000 m is capped at 51 segments, giving 50
        // dots about 39 m apart.
        int segments = (int) Math.min(MAX_DOTS + 1, Math.floor(length / DOT_SPACING));
        for (int i = 1; i < segments; i++) {
            double fraction = (double) i / segments;
            // Interpolates linearly in degrees, so the dots follow a straight lat/lng line, not
            // the walking path itself.
            LatLng point = new LatLng(
                    startPoint.latitude + (targetPoint.latitude - startPoint.latitude) * fraction,
                    startPoint.longitude + (targetPoint.longitude - startPoint.longitude) * fraction);
            addMarker(point, dot);
        }
        // The end markers are added after all the dots and use a larger 14 dp circle.
        addMarker(startPoint, circleIcon(14, START_COLOR));
        addMarker(targetPoint, circleIcon(14, END_COLOR));
    }

    /**
     * 移除本图层加到地图上的全部 Marker
     */
    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /**
     * 移动镜头，使起点和终点都在屏幕内
     */
    public void zoomToSpan() {
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(startPoint)
                .include(targetPoint)
                .build();
        // The padding is converted to pixels, so the margin around the route stays 50 dp on every
        // screen density.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, dp(SPAN_PADDING_DP)));
    }

    private void addMarker(LatLng position, BitmapDescriptor icon) {
        Marker marker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(icon)
                .position(position));
        // Only markers the map actually returned are tracked, so removeFromMap never dereferences
        // null.
        if (marker != null) {
            markers.add(marker);
        }
    }

    /**
     * 白边圆点图标，直径 sizeDp
     */
    private BitmapDescriptor circleIcon(int sizeDp, int color) {
        int size = dp(sizeDp);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        // The stroke is at least one pixel, even where dp(1) would round to zero.
        drawable.setStroke(Math.max(1, dp(1)), Color.WHITE);
        View view = new View(context);
        // Gives the view an explicit size, so fromView renders a circle sizeDp across instead of
        // an empty view.
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        view.setBackground(drawable);
        view.setMinimumWidth(size);
        view.setMinimumHeight(size);
        return BitmapDescriptorFactory.fromView(view);
    }

    private int dp(int value) {
        // Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating.
        // For example, 6 dp at density 2.75 is 16.5, which becomes 17.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
