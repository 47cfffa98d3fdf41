// Stand-in for the AMap location SDK (com.amap.api.location): one location fix. It is an
// android.location.Location, with AMap's error code (0 for a good fix) and the city name.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** The SDK's code for "no location could be determined". */
    static final int ERROR_CODE_FAILURE_LOCATION = 6;

    private int errorCode;
    private String city = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = city;
    }
}
