// Stand-in for the AMap search SDK (com.amap.api.services): the answer to a forward geocode (the
// app asks for none, so the stand-in never makes one).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
