package com.fendatix.evpop.activity;

import android.view.View;

/**
 * Holds only the dialog and no activity, because the handler is static. The dialog and the clicked
 * view are passed on.
 */
final class HomeDialogClickListener implements View.OnClickListener {
  private final com.afollestad.materialdialogs.MaterialDialog dialog;

  private HomeDialogClickListener(com.afollestad.materialdialogs.MaterialDialog dialog) {
    this.dialog = dialog;
  }

  public static View.OnClickListener create(com.afollestad.materialdialogs.MaterialDialog dialog) {
    return new HomeDialogClickListener(dialog);
  }

  @Override public void onClick(View view) {
    HomeActivity.dismissAuthDialog(this.dialog, view);
  }
}
