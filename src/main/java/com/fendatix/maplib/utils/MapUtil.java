/*
 * Builds a route-planning URI for one of three map apps and starts it through an ACTION_VIEW
 * intent bound to that app's package. Each goTo method takes the caller's position and a named
 * destination in GCJ-02 coordinates. It maps the int mode to that app's own walk or drive value
 * and hands the URI to start. start shows the given not-installed toast when no activity matches.
 * Only the Baidu path converts coordinates, through gcj02ToBd09, and declares bd09ll as the
 * coordinate type.
 */
package com.fendatix.maplib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 调起高德、百度、腾讯地图 App 规划路线，起终点为高德（GCJ-02）坐标；
 * 手机上没有对应 App 时提示未安装
 */
public class MapUtil {

    /**
     * mode：0 步行，其他（调用方传 1）驾车
     */
    private static final int MODE_WALK = 0;

    private static final String PACKAGE_AMAP = "com.autonavi.minimap";
    private static final String PACKAGE_BAIDU_MAP = "com.baidu.BaiduMap";
    private static final String PACKAGE_TENCENT_MAP = "com.tencent.map";

    /**
     * Used as the name of the starting point in every app's route.
     */
    private static final String MY_LOCATION = "我的位置";
    /**
     * 百度 origin/destination 参数中的分隔符不转义
     */
    private static final String BAIDU_ALLOWED = ":|,.-";

    private MapUtil() {
    }

    /**
     * 高德地图路线规划（t：0 驾车，2 步行；dev=0 表示坐标已是 GCJ-02）
     */
    public static void goToAmapActivity(Context context, double myLat, double myLng, String destName,
                                        double destLat, double destLng, int mode) {
        // A null destName becomes an empty dname through encodeName. Mode 0 (walk) maps to t=2,
        // and any other value maps to t=0.
        String uri = "androidamap://route/plan/?sourceApplication=" + Uri.encode(context.getPackageName())
                + "&slat=" + myLat + "&slon=" + myLng + "&sname=" + Uri.encode(MY_LOCATION)
                + "&dlat=" + destLat + "&dlon=" + destLng + "&dname=" + encodeName(destName)
                + "&dev=0&t=" + (mode == MODE_WALK ? 2 : 0);
        start(context, uri, PACKAGE_AMAP, "未安装高德地图");
    }

    /**
     * 百度地图路线规划，坐标先转成百度（BD-09）坐标
     */
    public static void goToBDmapActivity(Context context, double myLat, double myLng, String destName,
                                         double destLat, double destLng, int mode) {
        double[] origin = gcj02ToBd09(myLat, myLng);
        double[] destination = gcj02ToBd09(destLat, destLng);
        // BAIDU_ALLOWED leaves the separators of name:…|latlng:lat,lng unescaped, so the parameter
        // keeps its structure while the rest is percent-encoded. gcj02ToBd09 returns the latitude
        // first, which matches the latlng order.
        String uri = "baidumap://map/direction?origin=" + Uri.encode("name:" + MY_LOCATION + "|latlng:" + origin[0] + "," + origin[1], BAIDU_ALLOWED)
                + "&destination=" + Uri.encode("name:" + (destName == null ? "" : destName) + "|latlng:" + destination[0] + "," + destination[1], BAIDU_ALLOWED)
                + "&coord_type=bd09ll"
                + "&mode=" + (mode == MODE_WALK ? "walking" : "driving")
                + "&src=" + Uri.encode(context.getPackageName());
        start(context, uri, PACKAGE_BAIDU_MAP, "未安装百度地图");
    }

    /**
     * 腾讯地图路线规划（腾讯地图使用 GCJ-02 坐标）
     */
    public static void goToTXmapActivity(Context context, double myLat, double myLng, String destName,
                                         double destLat, double destLng, int mode) {
        // Tencent takes GCJ-02 directly, so the coordinates are passed unchanged as lat,lng pairs.
        String uri = "qqmap://map/routeplan?type=" + (mode == MODE_WALK ? "walk" : "drive")
                + "&from=" + Uri.encode(MY_LOCATION) + "&fromcoord=" + myLat + "," + myLng
                + "&to=" + encodeName(destName) + "&tocoord=" + destLat + "," + destLng
                + "&referer=" + Uri.encode(context.getPackageName());
        start(context, uri, PACKAGE_TENCENT_MAP, "未安装腾讯地图");
    }

    private static String encodeName(String name) {
        return Uri.encode(name == null ? "" : name);
    }

    private static void start(Context context, String uri, String packageName, String notInstalledTip) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Binding the intent to one package means only that app can handle the URI, and a missing
        // app shows up as ActivityNotFoundException.
        intent.setPackage(packageName);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context, such as the application, needs
            // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only the not-found case is caught; the user sees the tip and nothing else happens.
            Toast.makeText(context, notInstalledTip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * GCJ-02 转 BD-09
     *
     * @return {纬度, 经度}
     */
    private static double[] gcj02ToBd09(double lat, double lng) {
        // Rotates and shifts the point in degree space with small sine and cosine corrections,
        // then returns {latitude, longitude} in the order the callers read it.
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
        double bdLng = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        return new double[]{bdLat, bdLng};
    }
}
