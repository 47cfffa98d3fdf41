/*
 * Captures one deposit request in a click listener, so the activity's deposit handler gets the
 * mobile number, amount and dialog without looking them up again when the click happens.
 */
package com.fendatix.evpop.activity.userinfo;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * mobile, amount and dialog are fixed when the listener is created. Each click passes those same
 * values to UserInfoActivity.onDepositClick with the clicked view, so later changes elsewhere are
 * not seen.
 */
final class UserInfoDepositClickListener
    implements View.OnClickListener {
  /**
   * Strong reference: the activity stays reachable for as long as any view keeps this listener.
   */
  private final UserInfoActivity activity;

  private final String mobile;

  private final double amount;

  private final MaterialDialog dialog;

  private UserInfoDepositClickListener(UserInfoActivity activity, String mobile, double amount,
      MaterialDialog dialog) {
    this.activity = activity;
    this.mobile = mobile;
    this.amount = amount;
    this.dialog = dialog;
  }

  /**
   * Every call returns a distinct listener, even when the arguments are equal.
   */
  public static View.OnClickListener create(UserInfoActivity activity, String mobile, double amount,
      MaterialDialog dialog) {
    return new UserInfoDepositClickListener(activity, mobile, amount, dialog);
  }

  @Override
  public void onClick(View view) {
    activity.onDepositClick(mobile, amount, dialog, view);
  }
}
