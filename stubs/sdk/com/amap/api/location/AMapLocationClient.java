// Stand-in for the AMap location SDK (com.amap.api.location): the device-location service. After
// startLocation it hands its listener a fix on the main thread, then again every option interval
// unless the option asks for one fix only, until stopLocation or onDestroy.
// The device's position is the system property "amap.location" = "lat,lng" (e.g.
// "32.0603,118.7969"), read at each fix; the fix's city is the property "amap.city". Without
// "amap.location" the fix is an error fix (getErrorCode() != 0), as when nothing can be located.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AMapLocationClient {
    private static final String PROPERTY_LOCATION = "amap.location";
    private static final String PROPERTY_CITY = "amap.city";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable deliver = this::deliver;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private boolean destroyed;

    /**
     * The context is neither kept nor used, whereas AMap's client needs it to reach the device's
     * location services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (destroyed || started)
            return;
        started = true;
        handler.post(deliver);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        destroyed = true;
        listener = null;
    }

    private void deliver() {
        if (!started)
            return;
        AMapLocation location = currentLocation();
        if (option.onceLocation)
            started = false;
        else
            handler.postDelayed(deliver, option.interval);
        if (listener != null)
            listener.onLocationChanged(location);
    }

    private static AMapLocation currentLocation() {
        AMapLocation location = new AMapLocation("lbs");
        location.setTime(System.currentTimeMillis());
        String position = System.getProperty(PROPERTY_LOCATION);
        if (TextUtils.isEmpty(position)) {
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            return location;
        }
        String[] latLng = position.split(",");
        location.setLatitude(Double.parseDouble(latLng[0].trim()));
        location.setLongitude(Double.parseDouble(latLng[1].trim()));
        location.setCity(System.getProperty(PROPERTY_CITY, ""));
        return location;
    }
}
