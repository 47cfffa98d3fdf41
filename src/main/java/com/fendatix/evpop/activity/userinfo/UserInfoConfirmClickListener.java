package com.fendatix.evpop.activity.userinfo;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * text, amount and dialog are fixed when the listener is created. Each click passes those same
 * values to UserInfoActivity.onDepositClick with the clicked view, so later changes elsewhere are
 * not seen.
 */
final class UserInfoConfirmClickListener
    implements View.OnClickListener {
  private final UserInfoActivity activity;

  private final String text;

  private final double amount;

  private final MaterialDialog dialog;

  private UserInfoConfirmClickListener(UserInfoActivity activity, String text, double amount,
      MaterialDialog dialog) {
    this.activity = activity;
    this.text = text;
    this.amount = amount;
    this.dialog = dialog;
  }

  public static View.OnClickListener create(UserInfoActivity activity, String text, double amount,
      MaterialDialog dialog) {
    return new UserInfoConfirmClickListener(activity, text, amount, dialog);
  }

  @Override
  public void onClick(View view) {
    activity.onDepositClick(text, amount, dialog, view);
  }
}
