// Stand-in for the AMap 3D map SDK (com.amap.api.maps): a marker on the map. It keeps a copy of the
// options it was added with, its position, title, icon, visibility and attached object. A marker
// pinned to screen pixels (setPositionByPixels) stays at that point while the camera moves, so its
// position is the map point under that pixel. The stand-in draws nothing, so an animation leaves
// no lasting change (the app's animations end where they start or at full size).
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;

public final class Marker {
    private final AMap map;
    private final MarkerOptions options;
    private String title;
    private Object object;
    private boolean visible = true;
    private boolean removed;
    private Point pixelPosition;
    private Animation animation;

    /** Made by {@link AMap#addMarker(MarkerOptions)}. */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options.copy();
    }

    public LatLng getPosition() {
        if (pixelPosition != null)
            return map.getProjection().fromScreenLocation(pixelPosition);
        return options.getPosition();
    }

    public void setPositionByPixels(int x, int y) {
        pixelPosition = new Point(x, y);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public boolean startAnimation() {
        return animation != null;
    }

    /**
     * Only sets the flag that isRemoved reports. The SDK's remove takes the marker off the map.
     */
    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
