/*
 * Checks two map rules under Robolectric: items that lie close together on screen come back as one
 * cluster while a distant one forms its own, and LatLngUtil.getDistance gives metres. The cluster
 * test sizes a MapView, builds a ClusterOverlay over three items, and records every item list
 * handed to the click listener. It then taps the screen points of a and c and compares what was
 * recorded.
 */
package com.fendatix.maplib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.fendatix.evpop.host.AppHost;
import com.fendatix.maplib.cluster.ClusterOverlay;
import com.fendatix.maplib.cluster.model.RegionItem;
import com.fendatix.maplib.cluster.model.imodel.IClusterItem;
import com.fendatix.maplib.utils.LatLngUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules the map jobs rest on: pile clustering and distances. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void itemsCloseOnScreenFormOneClusterAndFarOnesStandAlone() {
        MapView mapView = new MapView(RuntimeEnvironment.getApplication());
        mapView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 1000, 1000);
        // The map's starting camera is Beijing at zoom 10: about 730 px a degree.
        RegionItem a = new RegionItem(new LatLng(39.90923, 116.397428), "a");
        RegionItem b = new RegionItem(new LatLng(39.91, 116.40), "b"); // ~2 px from a
        RegionItem c = new RegionItem(new LatLng(39.90923, 116.70), "c"); // ~220 px from a
        ClusterOverlay overlay = new ClusterOverlay(mapView.getMap(), Arrays.<IClusterItem>asList(a, b, c),
                100, RuntimeEnvironment.getApplication());
        List<List<IClusterItem>> clicked = new ArrayList<>();
        overlay.setOnClusterClickListener((marker, items) -> clicked.add(items));
        // Runs what is queued on the main looper, so anything posted while the overlay was set up
        // has run before the first tap.
        shadowOf(Looper.getMainLooper()).idle();

        // b lies about 2 px from a and c about 220 px, so this tap should record the cluster [a,
        // b] and the next tap [c].
        tap(mapView, mapView.getMap().getProjection().toScreenLocation(a.getPosition()));
        tap(mapView, mapView.getMap().getProjection().toScreenLocation(c.getPosition()));

        assertEquals(Arrays.asList(Arrays.asList(a, b), Arrays.asList(c)), clicked);
    }

    @Test
    public void distanceIsInMetres() {
        // 0.009 degrees of latitude is about 1 km.
        double metres = LatLngUtil.getDistance(new LatLng(32.0603, 118.7969), new LatLng(32.0693, 118.7969));
        // On a sphere of radius 6371 km one degree of latitude spans about 111.2 km, so 0.009
        // degrees is about 1000.8 m, inside the 5 m delta.
        assertEquals(1000, metres, 5);
    }

    private static void tap(View view, Point at) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        // The up event keeps the down event's start time and comes 50 ms later at the same point,
        // a short tap; idling the looper lets the click callback run before the caller goes on.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
