/*
 * Formats route times and distances as Chinese display text. Both methods are static, and the
 * private constructor prevents instances.
 */
package com.fendatix.maplib.utils;

import java.util.Locale;

/**
 * 路线时间、距离的显示文字
 */
public class AMapUtil {

    private AMapUtil() {
    }

    /**
     * 秒数转成 "x分钟"，满一小时为 "x小时x分钟"（不足一分钟按一分钟算）
     */
    public static String getFriendlyTime(int second) {
        // Rounds up to whole minutes: 3661 s becomes 62 minutes and is shown as 1小时2分钟, and even 1
        // s shows 1分钟.
        int totalMinutes = (second + 59) / 60;
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        if (hours > 0) {
            return hours + "小时" + minutes + "分钟";
        }
        return minutes + "分钟";
    }

    /**
     * 米数转成 "x米"，满一千米为 "x.x公里"
     */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter < 1000) {
            return lenMeter + "米";
        }
        // Locale.ROOT keeps the decimal separator a dot; 2345 m is shown as 2.3公里.
        return String.format(Locale.ROOT, "%.1f公里", lenMeter / 1000.0);
    }
}
