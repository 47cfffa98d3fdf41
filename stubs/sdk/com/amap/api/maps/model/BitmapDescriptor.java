// Stand-in for the AMap 3D map SDK (com.amap.api.maps): a marker or location icon. The stand-in
// draws nothing; it keeps the icon's size in pixels, which the map uses to tell whether a tap hits
// a marker.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int width;
    private final int height;

    BitmapDescriptor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
