package com.fendatix.evpop.activity;

import android.view.View;

/**
 * Routed to the static dismissBalanceDialog with the captured dialog. Like HomeDialogClickListener,
 * it keeps no activity reference.
 */
final class HomeDialogViewClickListener implements View.OnClickListener {
  private final com.afollestad.materialdialogs.MaterialDialog dialog;

  private HomeDialogViewClickListener(com.afollestad.materialdialogs.MaterialDialog dialog) {
    this.dialog = dialog;
  }

  public static View.OnClickListener create(com.afollestad.materialdialogs.MaterialDialog dialog) {
    return new HomeDialogViewClickListener(dialog);
  }

  @Override public void onClick(View view) {
    HomeActivity.dismissBalanceDialog(dialog, view);
  }
}
