/*
 * Computes great-circle distances in meters with the haversine formula on a spherical Earth of
 * mean radius.
 */
package com.fendatix.maplib.utils;

import com.amap.api.maps.model.LatLng;

/**
 * 经纬度计算
 */
public class LatLngUtil {

    /**
     * 地球平均半径，米
     */
    private static final double EARTH_RADIUS = 6371008.8;

    private LatLngUtil() {
    }

    /**
     * 两点间的球面距离，单位米
     */
    public static double getDistance(LatLng start, LatLng end) {
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(end.longitude - start.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Clamping sqrt(a) to 1 keeps asin inside its domain when rounding pushes the value
        // slightly above 1 for nearly opposite points. One degree of latitude works out to about
        // 111195 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
