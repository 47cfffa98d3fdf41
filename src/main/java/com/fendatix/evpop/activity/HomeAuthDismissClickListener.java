package com.fendatix.evpop.activity;

import android.view.View;

/**
 * Holds only the dialog and no activity, because the handler is static. The dialog and the clicked
 * view are passed on.
 */
final class HomeAuthDismissClickListener implements View.OnClickListener {
  private final com.afollestad.materialdialogs.MaterialDialog dialog;

  private HomeAuthDismissClickListener(com.afollestad.materialdialogs.MaterialDialog dialog) {
    this.dialog = dialog;
  }

  public static View.OnClickListener create(com.afollestad.materialdialogs.MaterialDialog dialog) {
    return new HomeAuthDismissClickListener(dialog);
  }

  @Override public void onClick(View view) {
    HomeActivity.dismissAuthDialog(this.dialog, view);
  }
}
