// Stand-in for the AMap 3D map SDK (com.amap.api.maps): a polygon the map keeps (it draws nothing).
package com.amap.api.maps.model;

import java.util.List;

public final class Polygon {
    private final PolygonOptions options;

    /** Made by {@link com.amap.api.maps.AMap#addPolygon(PolygonOptions)}. */
    public Polygon(PolygonOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }
}
