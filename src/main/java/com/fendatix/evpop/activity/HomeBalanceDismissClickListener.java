package com.fendatix.evpop.activity;

import android.view.View;

/**
 * Routed to the static dismissBalanceDialog with the captured dialog. Like
 * HomeAuthDismissClickListener, it keeps no activity reference.
 */
final class HomeBalanceDismissClickListener implements View.OnClickListener {
  private final com.afollestad.materialdialogs.MaterialDialog dialog;

  private HomeBalanceDismissClickListener(com.afollestad.materialdialogs.MaterialDialog dialog) {
    this.dialog = dialog;
  }

  public static View.OnClickListener create(com.afollestad.materialdialogs.MaterialDialog dialog) {
    return new HomeBalanceDismissClickListener(dialog);
  }

  @Override public void onClick(View view) {
    HomeActivity.dismissBalanceDialog(dialog, view);
  }
}
