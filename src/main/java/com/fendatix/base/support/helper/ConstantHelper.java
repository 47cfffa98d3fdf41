package com.fendatix.base.support.helper;

/**
 * App-wide state shared between screens.
 */
public class ConstantHelper {
    /** Whether the location permission is granted; kept by DkBasePermissionActivity. */
    public static boolean isLocationPermissionAllowed;
}
