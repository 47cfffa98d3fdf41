// Stand-in for the AMap search SDK (com.amap.api.services): the answer to a ride-route search (the
// app asks for none, so the stand-in never makes one).
package com.amap.api.services.route;

/**
 * Empty; the SDK's carries paths, start and target.
 */
public class RideRouteResult {
}
