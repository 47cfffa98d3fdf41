/*
 * Callback for the update dialog's negative button: it keeps the splash activity and whether the
 * update is forced, and passes both, with the dialog and the pressed action, to onUpdateChoice.
 */
package com.fendatix.evpop.activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class UpdateChoiceListener implements MaterialDialog.SingleButtonCallback {
  private final SplashActivity activity;

  private final boolean forceUpdate;

  private UpdateChoiceListener(SplashActivity activity, boolean forceUpdate) {
    this.activity = activity;
    this.forceUpdate = forceUpdate;
  }

  @Override
  public void onClick(MaterialDialog dialog, DialogAction which) {
    activity.onUpdateChoice(forceUpdate, dialog, which);
  }

  public static MaterialDialog.SingleButtonCallback create(SplashActivity activity, boolean forceUpdate) {
    return new UpdateChoiceListener(activity, forceUpdate);
  }
}
