/*
 * Compares the running SDK_INT with a given API level; for example, isLowerThan(21) is true on a
 * device at API 19 and false at 21.
 */
package com.fendatix.base.support.helper;

import android.os.Build;

/**
 * 系统版本判断
 */
public class ApiLevelHelper {

    private ApiLevelHelper() {
    }

    /**
     * @return 当前系统版本低于 apiLevel 时为 true
     */
    public static boolean isLowerThan(int apiLevel) {
        return Build.VERSION.SDK_INT < apiLevel;
    }
}
