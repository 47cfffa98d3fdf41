// Stand-in for the AMap search SDK (com.amap.api.services): geocoding, answered here instead of by
// AMap's servers. A reverse geocode calls the listener back on the main thread with code 1000 and
// an address built from the query point: the city is the system property "amap.city" (the same
// setting as the location stand-in; empty when unset), the formatted address is that city followed
// by the coordinates. A query without a point is answered with the SDK's invalid-parameter code.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private static final int CODE_INVALID_PARAMETER = 1901;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final LatLonPoint point = query.getPoint();
        handler.post(() -> {
            if (listener == null)
                return;
            if (point == null) {
                listener.onRegeocodeSearched(null, CODE_INVALID_PARAMETER);
                return;
            }
            String city = System.getProperty("amap.city", "");
            String formatAddress = String.format(Locale.US, "%s(%.6f,%.6f)", city,
                    point.getLatitude(), point.getLongitude());
            RegeocodeAddress address = new RegeocodeAddress(formatAddress, "", city);
            listener.onRegeocodeSearched(new RegeocodeResult(query, address), AMapException.CODE_AMAP_SUCCESS);
        });
    }
}
