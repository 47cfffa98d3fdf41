/*
 * Gives the deposit dialog's dismiss control a click listener that is tied to one MaterialDialog
 * and has no logic of its own.
 */
package com.fendatix.evpop.activity.userinfo;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Holds only the dialog, not the activity. Each click passes that dialog and the clicked view to
 * the static UserInfoActivity.dismissDepositDialog.
 */
final class UserInfoDepositDismissClickListener
    implements View.OnClickListener {
  private final MaterialDialog dialog;

  private UserInfoDepositDismissClickListener(MaterialDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * The constructor is private, so instances come only from here, and each call builds a new one.
   */
  public static View.OnClickListener create(MaterialDialog dialog) {
    return new UserInfoDepositDismissClickListener(dialog);
  }

  @Override
  public void onClick(View view) {
    UserInfoActivity.dismissDepositDialog(dialog, view);
  }
}
