// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the destination and style handed to the
// AMap navigation app by AMapUtils.openAMapNavi.
package com.amap.api.maps.model;

public class NaviPara {
    private LatLng targetPoint;
    private int naviStyle;

    public NaviPara() {
    }

    public void setTargetPoint(LatLng targetPoint) {
        this.targetPoint = targetPoint;
    }

    public void setNaviStyle(int naviStyle) {
        this.naviStyle = naviStyle;
    }

    public LatLng getTargetPoint() {
        return targetPoint;
    }

    public int getNaviStyle() {
        return naviStyle;
    }
}
