// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the checked error of AMapUtils, e.g. when
// the AMap navigation app is not installed.
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String errorMessage) {
        super(errorMessage);
    }
}
