/*
 * Checks whether GPS or network location is on. When neither is, it shows a dialog that cannot be
 * cancelled by tapping outside, offers a jump to the system location settings, and returns false
 * at once without waiting. The caller learns nothing of the user's choice and must check again to
 * see a change.
 */
package com.fendatix.base.support.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * 定位服务（GPS）开关检查
 */
public class GpsUtils {

    private GpsUtils() {
    }

    /**
     * 定位服务已打开（GPS 或网络定位）时返回 true；
     * 否则弹框提示用户去系统设置中打开定位服务，并返回 false。
     */
    public static boolean checkGpsSettting(final Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager is treated like location being off, so the dialog still
        // appears.
        if (locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return true;
        }
        // One enabled provider is enough to return true, so the dialog appears only when both are
        // off.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("定位服务未开启，请在设置中打开定位服务")
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens the system location settings screen; returning to the app does not
                        // re-run the check.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        return false;
    }
}
