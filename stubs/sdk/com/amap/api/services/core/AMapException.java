// Stand-in for the AMap search SDK (com.amap.api.services): its error type, holding the result
// code that search callbacks report on success.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
