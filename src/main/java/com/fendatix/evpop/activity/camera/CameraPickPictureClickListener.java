/*
 * Connects the picture dialog's neutral button (从相册选择) to CameraAndPictureActivity: create wraps
 * the activity, and onClick passes the dialog and button code on, where the handler starts the
 * gallery pick for REQUEST_PICTURE.
 */
package com.fendatix.evpop.activity.camera;

import android.content.DialogInterface;

/**
 * Forwards the dialog's click to onPickPictureClick. The listener keeps a strong reference
 * to the activity for as long as the dialog holds it.
 */
final class CameraPickPictureClickListener implements DialogInterface.OnClickListener {
  private final CameraAndPictureActivity activity;

  private CameraPickPictureClickListener(CameraAndPictureActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener create(CameraAndPictureActivity activity) {
    return new CameraPickPictureClickListener(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.onPickPictureClick(dialog, which);
  }
}
