package com.fendatix.evpop.activity.userinfo;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Holds only the dialog, not the activity. Each click passes that dialog and the clicked view to
 * the static UserInfoActivity.dismissDepositDialog.
 */
final class UserInfoCloseDialogClickListener
    implements View.OnClickListener {
  private final MaterialDialog dialog;

  private UserInfoCloseDialogClickListener(MaterialDialog dialog) {
    this.dialog = dialog;
  }

  public static View.OnClickListener create(MaterialDialog dialog) {
    return new UserInfoCloseDialogClickListener(dialog);
  }

  @Override
  public void onClick(View view) {
    UserInfoActivity.dismissDepositDialog(dialog, view);
  }
}
