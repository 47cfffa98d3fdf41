// Stand-in for the AMap 3D map SDK (com.amap.api.maps): converts between map points and screen
// pixels of the MapView. A plain linear mapping around the camera: the camera target is at the
// centre of the view, north is up, and a degree (of latitude or longitude alike) is
// 256 * 2^zoom / 360 pixels, as on the SDK's 256-pixel tiles.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    static double pixelsPerDegree(float zoom) {
        return 256.0 * Math.pow(2.0, zoom) / 360.0;
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double scale = pixelsPerDegree(camera.zoom);
        double x = map.getWidth() / 2.0 + (latLng.longitude - camera.target.longitude) * scale;
        double y = map.getHeight() / 2.0 - (latLng.latitude - camera.target.latitude) * scale;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = pixelsPerDegree(camera.zoom);
        double longitude = camera.target.longitude + (point.x - map.getWidth() / 2.0) / scale;
        double latitude = camera.target.latitude - (point.y - map.getHeight() / 2.0) / scale;
        return new LatLng(latitude, longitude);
    }
}
