package com.fendatix.maplib.cluster.model.imodel;

import com.amap.api.maps.model.LatLng;

/**
 * 可参与聚合的点
 */
public interface IClusterItem {

    /**
     * @return 点的经纬度
     */
    LatLng getPosition();
}
