/*
 * Turns clicks into a dismissal of one fixed MaterialDialog: create wraps the dialog in a new
 * listener, and every click hands that dialog and the clicked view to HomeActivity. No activity
 * instance is held, only the dialog.
 */
package com.fendatix.evpop.activity;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Routes to the static dismissDepositDialog with the captured dialog. This is the third static
 * dialog handler, beside dismissAuthDialog and dismissBalanceDialog.
 */
final class HomeDepositDismissClickListener implements View.OnClickListener {
  private final MaterialDialog dialog;

  private HomeDepositDismissClickListener(MaterialDialog dialog) {
    this.dialog = dialog;
  }

  public static View.OnClickListener create(MaterialDialog dialog) {
    return new HomeDepositDismissClickListener(dialog);
  }

  @Override public void onClick(View view) {
    HomeActivity.dismissDepositDialog(dialog, view);
  }
}
