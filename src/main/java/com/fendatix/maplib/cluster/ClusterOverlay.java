/*
 * Groups map points by on-screen distance in one greedy pass: each point joins the first group
 * whose first point lies closer than clusterSize pixels, or else it starts a new group.
 * assignClusters rebuilds every marker from scratch, and all map work goes through mainHandler.
 * markerClusters ties each drawn marker to its group for onMarkerClick, iconCache reuses icons per
 * point count, and destroyed stops queued work.
 */
package com.fendatix.maplib.cluster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.fendatix.maplib.cluster.listener.IClusterClickListener;
import com.fendatix.maplib.cluster.model.imodel.IClusterItem;
import com.fendatix.maplib.cluster.render.IClusterRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点聚合：屏幕上相距不到 clusterSize 像素的点合成一个 Marker，Marker 上显示点数，
 * 背景图由 IClusterRender 提供；点击 Marker 时经 IClusterClickListener 回调其包含的点。
 * 镜头移动结束后按新的缩放重新聚合。
 * 可以在后台线程创建，所有地图操作都转到主线程执行。
 */
public class ClusterOverlay implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    /**
     * 为 true 时（调用方点开了某个点并改了它的图标），镜头移动后不重新聚合，以免该 Marker 被替换
     */
    public static boolean isCustomClicked = false;

    private final AMap aMap;
    private final Context context;
    /**
     * A private copy is made in the constructor, so later changes to the caller's list are not
     * seen, and no method adds or removes items.
     */
    private final List<IClusterItem> clusterItems;
    /**
     * 聚合半径，像素
     */
    private final int clusterSize;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable assignTask = new Runnable() {
        @Override
        public void run() {
            assignClusters();
        }
    };

    /**
     * These are volatile because the setters may run on any thread while the main thread reads the
     * fields in getIcon, onMarkerClick and the queued tasks.
     */
    private volatile IClusterRender clusterRender;
    private volatile IClusterClickListener clusterClickListener;
    private volatile boolean destroyed;

    /**
     * 以下只在主线程访问
     */
    private final Map<Marker, Cluster> markerClusters = new HashMap<>();
    private final Map<Integer, BitmapDescriptor> iconCache = new HashMap<>();
    private IClusterRender cachedRender;

    /**
     * @param aMap         地图
     * @param clusterItems 参与聚合的点
     * @param clusterSize  聚合半径，像素
     * @param context      用来生成图标的 Context
     */
    public ClusterOverlay(AMap aMap, List<IClusterItem> clusterItems, int clusterSize, Context context) {
        this.aMap = aMap;
        this.context = context;
        this.clusterItems = clusterItems == null ? new ArrayList<IClusterItem>() : new ArrayList<>(clusterItems);
        this.clusterSize = clusterSize;
        // Listener registration is posted rather than done inline, so the constructor may run off
        // the main thread, and the destroyed check skips registration if the overlay was destroyed
        // before this task ran.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                ClusterOverlay.this.aMap.setOnCameraChangeListener(ClusterOverlay.this);
                ClusterOverlay.this.aMap.setOnMarkerClickListener(ClusterOverlay.this);
            }
        });
        // This is posted after the registration task on the same handler, so the listeners are in
        // place before the first clustering runs.
        scheduleAssign();
    }

    /**
     * 设置聚合点图标，设置后重新绘制
     */
    public void setClusterRenderer(IClusterRender render) {
        clusterRender = render;
        scheduleAssign();
    }

    public void setOnClusterClickListener(IClusterClickListener listener) {
        clusterClickListener = listener;
    }

    /**
     * 移除所有聚合点，之后不再响应地图事件
     */
    public void onDestroy() {
        destroyed = true;
        // Drops any pending assign or listener registration, so no markers are drawn after this
        // point.
        mainHandler.removeCallbacksAndMessages(null);
        // markerClusters and iconCache are only touched on the main thread, so removal runs inline
        // there and is posted otherwise. That post comes after the purge above, so it is not lost.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeMarkers();
            iconCache.clear();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeMarkers();
                    iconCache.clear();
                }
            });
        }
    }

    /**
     * 合并多次请求，在主线程重新聚合一次
     */
    private void scheduleAssign() {
        // Example: if the constructor and setClusterRenderer are called back to back before the
        // main thread runs, one task stays queued and there is one clustering pass.
        mainHandler.removeCallbacks(assignTask);
        mainHandler.post(assignTask);
    }

    private void assignClusters() {
        if (destroyed) {
            return;
        }
        Projection projection = aMap.getProjection();
        List<Cluster> clusters = new ArrayList<>();
        for (IClusterItem item : clusterItems) {
            LatLng position = item.getPosition();
            // Items without a position are left out of every cluster and get no marker.
            if (position == null) {
                continue;
            }
            Point point = projection.toScreenLocation(position);
            Cluster target = null;
            // Example with clusterSize 50: A at (0,0) starts a cluster, B at (30,40) is exactly 50
            // away and starts its own, and C at (10,0) joins A. Only a cluster's first point is
            // compared, never its later members.
            for (Cluster cluster : clusters) {
                if (distance(cluster.point, point) < clusterSize) {
                    target = cluster;
                    break;
                }
            }
            if (target == null) {
                target = new Cluster(position, point);
                clusters.add(target);
            }
            target.items.add(item);
        }

        removeMarkers();
        for (Cluster cluster : clusters) {
            MarkerOptions options = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(getIcon(cluster.items.size()))
                    .position(cluster.center);
            Marker marker = aMap.addMarker(options);
            if (marker != null) {
                markerClusters.put(marker, cluster);
            }
        }
    }

    private static double distance(Point a, Point b) {
        double dx = a.x - b.x;
        double dy = a.y - b.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    private void removeMarkers() {
        for (Marker marker : markerClusters.keySet()) {
            marker.remove();
        }
        markerClusters.clear();
    }

    /**
     * 点数文字加 IClusterRender 给的背景；按点数缓存
     */
    private BitmapDescriptor getIcon(int count) {
        IClusterRender render = clusterRender;
        // Example: icons for counts 1 and 3 are cached. After setClusterRenderer(newRender), the
        // next call sees a different renderer, clears both and redraws icons as they are needed.
        if (render != cachedRender) {
            iconCache.clear();
            cachedRender = render;
        }
        BitmapDescriptor descriptor = iconCache.get(count);
        if (descriptor == null) {
            TextView textView = new TextView(context);
            // A single point gets no number, only the background.
            if (count > 1) {
                textView.setText(String.valueOf(count));
            }
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            Drawable background = render == null ? null : render.getDrawAble(count);
            if (background == null) {
                background = defaultBackground();
            }
            textView.setBackground(background);
            descriptor = BitmapDescriptorFactory.fromView(textView);
            iconCache.put(count, descriptor);
        }
        return descriptor;
    }

    private Drawable defaultBackground() {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.argb(200, 58, 146, 240));
        drawable.setSize(size, size);
        return drawable;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The flag is only read here and this class never sets it, so callers must clear it for
        // reclustering to resume.
        if (!isCustomClicked) {
            scheduleAssign();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster cluster = markerClusters.get(marker);
        // Markers this overlay did not create return false, which leaves the click unconsumed.
        if (cluster == null) {
            return false;
        }
        IClusterClickListener listener = clusterClickListener;
        if (listener != null) {
            // The listener gets a copy, so changing it cannot alter the cluster stored for this
            // marker.
            listener.onClick(marker, new ArrayList<>(cluster.items));
        }
        return true;
    }

    /**
     * 一个聚合点：以第一个点为中心
     */
    private static class Cluster {
        final LatLng center;
        final Point point;
        final List<IClusterItem> items = new ArrayList<>();

        Cluster(LatLng center, Point point) {
            this.center = center;
            this.point = point;
        }
    }
}
