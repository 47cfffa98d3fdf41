/*
 * Ties a click in HomeActivity to goToAccount, with account values and a MaterialDialog fixed when
 * create runs.
 */
package com.fendatix.evpop.activity;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Captures mobile, status and reason at creation. A click passes those values, the dialog and the
 * view to goToAccount.
 */
final class HomeAccountClickListener implements View.OnClickListener {
  /**
   * Strong reference, so the activity stays reachable while a view holds this listener.
   */
  private final HomeActivity activity;

  private final String mobile;

  /**
   * A primitive copy, so the status passed at creation is the one forwarded.
   */
  private final int status;

  private final String reason;

  /**
   * The same dialog instance is forwarded on every click; this listener does not dismiss it
   * itself.
   */
  private final MaterialDialog dialog;

  private HomeAccountClickListener(HomeActivity activity, String mobile, int status,
      String reason, MaterialDialog dialog) {
    this.activity = activity;
    this.mobile = mobile;
    this.status = status;
    this.reason = reason;
    this.dialog = dialog;
  }

  public static View.OnClickListener create(HomeActivity activity, String mobile, int status,
      String reason, MaterialDialog dialog) {
    return new HomeAccountClickListener(activity, mobile, status, reason, dialog);
  }

  /**
   * Argument order must match goToAccount: mobile, status, reason, dialog, then view.
   */
  @Override public void onClick(View view) {
    this.activity.goToAccount(mobile, status, reason, dialog, view);
  }
}
