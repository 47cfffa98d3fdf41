/*
 * Shows a short-duration toast through one static helper; the private constructor keeps the class
 * from being instantiated.
 */
package com.fendatix.base.support.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 统一管理
 */
public class T {

    private T() {
    }

    /**
     * 短时间显示 Toast
     */
    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
