// Stand-in for the AMap 3D map SDK (com.amap.api.maps): makes icons. fromView measures the view
// (the SDK renders it to a bitmap of that size); fromResource keeps no size, as the stand-in has no
// context to decode the resource with.
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return new BitmapDescriptor(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(0, 0);
    }
}
