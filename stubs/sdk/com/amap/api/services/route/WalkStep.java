// Stand-in for the AMap search SDK (com.amap.api.services): one step of a walking path.
package com.amap.api.services.route;

/**
 * Empty; the SDK's step carries its instruction, distance and polyline.
 */
public class WalkStep {
}
