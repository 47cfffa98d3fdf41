// Stand-in for the AMap 3D map SDK (com.amap.api.maps): where the map camera looks (target) and
// how close (zoom level).
package com.amap.api.maps.model;

/**
 * Holds no tilt or bearing, unlike the SDK's CameraPosition.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
