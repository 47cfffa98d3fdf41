/*
 * Hands a destination coordinate to the installed AMap app for navigation through one static
 * helper; if opening navigation throws AMapException, the app's download page is opened instead.
 */
package com.fendatix.maplib.utils;

import android.content.Context;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.NaviPara;

public class MapUtils {
    public MapUtils() {
        //cannot be instantiated
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 调起高德地图导航
     * @param context
     * @param latLng 目标点
     */
    public static void startNavigatingByGDMap(Context context, LatLng latLng) {
        NaviPara para = new NaviPara();
        // 制定目的地(传入经纬度)
        para.setTargetPoint(latLng);
        // 制定导航方式
        para.setNaviStyle(4);
        // Both calls below use the application context of the passed context, so the caller's
        // context must be non-null.
        try {
            // para为传递的参数，context为调用方的上下文，获取参数
            AMapUtils.openAMapNavi(para, context.getApplicationContext());
        } catch (AMapException e) {
            // 调起导航失败时，调起下载页面
            AMapUtils.getLatestAMapApp(context.getApplicationContext());
        }
    }
}
