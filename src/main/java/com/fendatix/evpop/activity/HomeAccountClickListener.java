package com.fendatix.evpop.activity;

import android.view.View;

/**
 * Captures name, position and tag at creation. A click passes those values, the dialog and the
 * view to goToAccount.
 */
final class HomeAccountClickListener implements View.OnClickListener {
  private final HomeActivity activity;

  private final String name;

  private final int position;

  private final String tag;

  private final com.afollestad.materialdialogs.MaterialDialog dialog;

  private HomeAccountClickListener(HomeActivity activity, String name, int position,
      String tag, com.afollestad.materialdialogs.MaterialDialog dialog) {
    this.activity = activity;
    this.name = name;
    this.position = position;
    this.tag = tag;
    this.dialog = dialog;
  }

  public static View.OnClickListener create(HomeActivity activity, String name, int position,
      String tag, com.afollestad.materialdialogs.MaterialDialog dialog) {
    return new HomeAccountClickListener(activity, name, position, tag, dialog);
  }

  /**
   * Argument order must match goToAccount: name, position, tag, dialog, then view.
   */
  @Override public void onClick(View view) {
    this.activity.goToAccount(name, position, tag, dialog, view);
  }
}
