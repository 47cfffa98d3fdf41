// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.animation): moves a marker towards a
// target point, the interpolator giving the share of the way at each moment.
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;

public class TranslateAnimation extends Animation {
    private final LatLng target;

    public TranslateAnimation(LatLng target) {
        this.target = target;
    }
}
