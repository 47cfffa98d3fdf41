// Stand-in for the AMap 3D map SDK (com.amap.api.maps): a change of the map camera, made by
// CameraUpdateFactory and applied by AMap.moveCamera / animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    /** The zoom levels the map allows. */
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /** A null target keeps the camera's target; a NaN zoom keeps its zoom. */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update, for a map of the given size in pixels. */
    CameraPosition apply(CameraPosition current, int width, int height) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
        if (bounds != null) {
            LatLng sw = bounds.southwest, ne = bounds.northeast;
            newTarget = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            // The largest zoom at which the box fits inside the map less the padding.
            double spanLat = ne.latitude - sw.latitude, spanLng = ne.longitude - sw.longitude;
            int w = width - 2 * padding, h = height - 2 * padding;
            if (w > 0 && h > 0) {
                double fit = Double.POSITIVE_INFINITY;
                if (spanLng > 0)
                    fit = Math.min(fit, Math.log(w / (spanLng * Projection.pixelsPerDegree(0))) / Math.log(2));
                if (spanLat > 0)
                    fit = Math.min(fit, Math.log(h / (spanLat * Projection.pixelsPerDegree(0))) / Math.log(2));
                newZoom = (float) Math.min(fit, MAX_ZOOM);
            }
        }
        newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        return CameraPosition.fromLatLngZoom(newTarget, newZoom);
    }
}
