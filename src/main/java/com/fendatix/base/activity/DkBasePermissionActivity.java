/*
 * Asks for one runtime permission at a time and reports how it ended. dealWithPermission answers
 * true at once when the permission is already held. Otherwise it shows a rationale dialog or asks
 * the system directly, returns false, and the outcome arrives later through notifyResult, either
 * from the dialog's cancel button or from onRequestPermissionsResult. Every outcome for a location
 * permission, including an already granted one, is written to the shared ConstantHelper flag
 * before any registered callback is told.
 */
package com.fendatix.base.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.fendatix.base.R;
import com.fendatix.base.support.helper.ConstantHelper;
import com.fendatix.common.base.BasePresenter;
import com.fendatix.common.base.RxBaseView;

/**
 * Base of the screens that ask for runtime permissions one at a time: {@link #dealWithPermission}
 * returns true for a granted permission; otherwise it asks (after showing the rationale when the
 * user has refused before) and the answer goes to the {@link OnSinglePermissionRequestCallBack}.
 * The location permission's state is kept in {@link ConstantHelper#isLocationPermissionAllowed}.
 */
public abstract class DkBasePermissionActivity<V extends RxBaseView, P extends BasePresenter> extends DkBaseActivity<V, P> {
    /**
     * Matched in onRequestPermissionsResult, so results of requests made with other codes pass
     * through without touching the callback.
     */
    private static final int REQUEST_CODE_SINGLE_PERMISSION = 0x51;

    /**
     * Only one listener is held: setting a new one replaces the old, and null means outcomes only
     * update the location flag.
     */
    private OnSinglePermissionRequestCallBack singlePermissionRequestCallBack;

    public interface OnSinglePermissionRequestCallBack {
        void onPermissionAllowed(String permission);

        void onPermissionDenied(String permission);
    }

    public void setSinglePermissionRequestCallBack(OnSinglePermissionRequestCallBack callBack) {
        singlePermissionRequestCallBack = callBack;
    }

    /**
     * @param permission   the permission to hold
     * @param rationaleTip shown before asking again for a permission the user has refused
     * @return true when the permission is already granted; false when it was asked for
     */
    public boolean dealWithPermission(final String permission, String rationaleTip) {
        // The granted path calls onPermissionResult directly, not notifyResult, so the callback is
        // never told here and the caller must rely on the true return value.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            onPermissionResult(permission, true);
            return true;
        }
        // True when the user refused before without choosing not to be asked again. The dialog
        // cannot be cancelled, so one of its two buttons always ends the flow, and cancel reports
        // a denial without any system request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setMessage(rationaleTip)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_sure, (dialog, which) -> requestPermission(permission))
                    .setNegativeButton(R.string.common_cancel, (dialog, which) -> notifyResult(permission, false))
                    .show();
        } else {
            // Used on the first request, and also after a permanent refusal, when the system
            // answers denied without asking the user.
            requestPermission(permission);
        }
        // False covers both the dialog and the system request; the callback may still report the
        // permission as allowed later.
        return false;
    }

    private void requestPermission(String permission) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CODE_SINGLE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is passed up first so the base class still sees it before this class reacts.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request can deliver empty arrays; those are ignored, so neither callback
        // fires. Only index 0 is read because exactly one permission is ever asked for.
        if (requestCode == REQUEST_CODE_SINGLE_PERMISSION && permissions.length > 0) {
            // Missing grant results count as a denial.
            notifyResult(permissions[0], grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void notifyResult(String permission, boolean allowed) {
        onPermissionResult(permission, allowed);
        if (singlePermissionRequestCallBack != null) {
            if (allowed) {
                singlePermissionRequestCallBack.onPermissionAllowed(permission);
            } else {
                singlePermissionRequestCallBack.onPermissionDenied(permission);
            }
        }
    }

    /**
     * Fine and coarse location share one flag, so the latest answer for either wins. For example,
     * fine granted and then coarse denied leaves the flag false.
     */
    private static void onPermissionResult(String permission, boolean allowed) {
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
            ConstantHelper.isLocationPermissionAllowed = allowed;
        }
    }
}
