package com.fendatix.maplib.cluster.listener;

import com.amap.api.maps.model.Marker;
import com.fendatix.maplib.cluster.model.imodel.IClusterItem;

import java.util.List;

/**
 * 聚合点点击
 */
public interface IClusterClickListener {

    /**
     * @param marker       被点击的聚合点
     * @param clusterItems 该聚合点包含的所有点
     */
    void onClick(Marker marker, List<IClusterItem> clusterItems);
}
