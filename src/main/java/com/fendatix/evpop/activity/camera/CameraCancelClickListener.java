/*
 * Connects the picture dialog's negative button (取消) to CameraAndPictureActivity: create wraps the
 * activity, and onClick hands over the dialog and button code unchanged, after which that handler
 * sets RESULT_CANCELED and finishes.
 */
package com.fendatix.evpop.activity.camera;

import android.content.DialogInterface;

/**
 * Forwards the dialog's click to onCancelClick. The listener keeps a strong reference
 * to the activity for as long as the dialog holds it.
 */
final class CameraCancelClickListener implements DialogInterface.OnClickListener {
  private final CameraAndPictureActivity activity;

  private CameraCancelClickListener(CameraAndPictureActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener create(CameraAndPictureActivity activity) {
    return new CameraCancelClickListener(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.onCancelClick(dialog, which);
  }
}
