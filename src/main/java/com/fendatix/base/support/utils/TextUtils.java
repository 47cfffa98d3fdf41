/*
 * Replaces null or empty text with a fixed placeholder, so display code never shows a null or
 * blank label.
 */
package com.fendatix.base.support.utils;

/**
 * 显示文字
 */
public class TextUtils {

    /**
     * 无内容时显示的占位文字
     */
    private static final String PLACEHOLDER = "--";

    private TextUtils() {
    }

    /**
     * 文字非空时原样返回，null 或空串返回 "--"
     */
    public static String getText(String text) {
        // A string of only spaces has a length above zero and is returned unchanged.
        if (text == null || text.length() == 0) {
            return PLACEHOLDER;
        }
        return text;
    }
}
