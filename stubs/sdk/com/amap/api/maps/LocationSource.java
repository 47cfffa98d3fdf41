// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the app's supplier of location fixes for
// the map's my-location layer. The map activates it when my-location is enabled and it hands the
// map's listener the fixes.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
