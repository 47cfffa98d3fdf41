package com.fendatix.evpop.activity;

import android.view.View;

/**
 * Routes to the static dismissDepositDialog with the captured dialog. This is the third static
 * dialog handler, beside dismissAuthDialog and dismissBalanceDialog.
 */
final class HomeDialogOtherClickListener implements View.OnClickListener {
  private final com.afollestad.materialdialogs.MaterialDialog dialog;

  private HomeDialogOtherClickListener(com.afollestad.materialdialogs.MaterialDialog dialog) {
    this.dialog = dialog;
  }

  public static View.OnClickListener create(com.afollestad.materialdialogs.MaterialDialog dialog) {
    return new HomeDialogOtherClickListener(dialog);
  }

  @Override public void onClick(View view) {
    HomeActivity.dismissDepositDialog(dialog, view);
  }
}
