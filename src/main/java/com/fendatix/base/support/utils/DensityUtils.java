/*
 * Converts dp or sp to whole pixels with the screen's display metrics, rounding by adding 0.5
 * before truncating.
 */
package com.fendatix.base.support.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp、sp 与 px 换算
 */
public class DensityUtils {

    private DensityUtils() {
    }

    /**
     * dp 转 px（四舍五入）
     */
    public static int dp2px(Context context, float dpVal) {
        // At density 2.0, 1.3 dp gives 2.6 + 0.5 = 3.1, then 3. Truncation is toward zero, so this
        // rounds correctly only for results that are not negative.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * sp 转 px（四舍五入）
     */
    public static int sp2px(Context context, float spVal) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
