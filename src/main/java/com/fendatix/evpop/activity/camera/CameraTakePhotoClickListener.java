/*
 * Connects the picture dialog's positive button (拍照) to CameraAndPictureActivity: create wraps the
 * activity, and onClick passes the dialog and button code on, where the handler starts the camera
 * for REQUEST_CAMERA.
 */
package com.fendatix.evpop.activity.camera;

import android.content.DialogInterface;

/**
 * Forwards the dialog's click to onTakePhotoClick. The listener keeps a strong reference
 * to the activity for as long as the dialog holds it.
 */
final class CameraTakePhotoClickListener implements DialogInterface.OnClickListener {
  private final CameraAndPictureActivity activity;

  private CameraTakePhotoClickListener(CameraAndPictureActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener create(CameraAndPictureActivity activity) {
    return new CameraTakePhotoClickListener(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.onTakePhotoClick(dialog, which);
  }
}
