/*
 * Lets a MaterialDialog button press reach HomeActivity: create wraps the activity, and onClick
 * passes the dialog and the action through unchanged. The listener makes no choice between buttons
 * itself, so one instance behaves the same on any of them.
 */
package com.fendatix.evpop.activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Sends the dialog and the pressed DialogAction to requestLocationPermission, so one instance can be
 * attached to several buttons.
 */
final class HomeLocationPermissionListener implements MaterialDialog.SingleButtonCallback {
  private final HomeActivity activity;

  private HomeLocationPermissionListener(HomeActivity activity) {
    this.activity = activity;
  }

  public static MaterialDialog.SingleButtonCallback create(HomeActivity activity) {
    return new HomeLocationPermissionListener(activity);
  }

  @Override public void onClick(MaterialDialog dialog, DialogAction which) {
    this.activity.requestLocationPermission(dialog, which);
  }
}
