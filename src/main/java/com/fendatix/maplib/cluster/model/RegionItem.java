/*
 * Holds a fixed position and a title for one map point. getPosition meets IClusterItem so the
 * point can be clustered, while getTitle is extra data the interface does not expose.
 */
package com.fendatix.maplib.cluster.model;

import com.amap.api.maps.model.LatLng;
import com.fendatix.maplib.cluster.model.imodel.IClusterItem;

/**
 * 聚合点：位置加一段标题文字
 */
public class RegionItem implements IClusterItem {

    private final LatLng latLng;
    private final String title;

    public RegionItem(LatLng latLng, String title) {
        this.latLng = latLng;
        this.title = title;
    }

    @Override
    public LatLng getPosition() {
        return latLng;
    }

    public String getTitle() {
        return title;
    }
}
