/*
 * Turns a click into a call of the static HomeActivity.dismissBalanceDialog, with the dialog that
 * was given to create.
 */
package com.fendatix.evpop.activity;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Routed to the static dismissBalanceDialog with the captured dialog. Like
 * HomeAuthDismissClickListener, it keeps no activity reference.
 */
final class HomeBalanceDismissClickListener implements View.OnClickListener {
  private final MaterialDialog dialog;

  private HomeBalanceDismissClickListener(MaterialDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * The private constructor makes create the only entry point, and each call makes a new listener.
   */
  public static View.OnClickListener create(MaterialDialog dialog) {
    return new HomeBalanceDismissClickListener(dialog);
  }

  @Override public void onClick(View view) {
    HomeActivity.dismissBalanceDialog(dialog, view);
  }
}
