/*
 * Forwards a click, together with one fixed MaterialDialog, to the static
 * HomeActivity.dismissAuthDialog.
 */
package com.fendatix.evpop.activity;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Holds only the dialog and no activity, because the handler is static. The dialog and the clicked
 * view are passed on.
 */
final class HomeAuthDismissClickListener implements View.OnClickListener {
  private final MaterialDialog dialog;

  private HomeAuthDismissClickListener(MaterialDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * Each call returns a new listener bound to the given dialog; the constructor is private.
   */
  public static View.OnClickListener create(MaterialDialog dialog) {
    return new HomeAuthDismissClickListener(dialog);
  }

  @Override public void onClick(View view) {
    HomeActivity.dismissAuthDialog(this.dialog, view);
  }
}
