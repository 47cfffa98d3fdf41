/*
 * Converts server timestamps for display and builds date formats in the device's default locale.
 * Every call creates its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.fendatix.common.utils.java;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String UNSET = "0000-00-00 00:00:00";
    private static final String DISPLAY_FORMAT = "MM-dd HH:mm";

    /**
     * Server time ("yyyy-MM-dd HH:mm:ss") for display ("MM-dd HH:mm"). Null, empty and the unset
     * time give ""; text that is not a server time comes back unchanged.
     */
    public static String getTimeInfo(String time) {
        if (TextUtils.isEmpty(time) || UNSET.equals(time)) {
            return "";
        }
        try {
            // parse reads from the start of the text and ignores anything after a full match;
            // seconds and the year are dropped by the display format.
            Date date = new SimpleDateFormat(SERVER_FORMAT, Locale.getDefault()).parse(time);
            return new SimpleDateFormat(DISPLAY_FORMAT, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    public static DateFormat getDateTimeFormatByCustom(String pattern) {
        // A new instance on every call, so the caller owns it and it is shared with no one.
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }
}
