/*
 * Connects a click to HomeActivity.openAuthPage for one user model and dialog, built only through
 * create.
 */
package com.fendatix.evpop.activity;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fendatix.base.model.UserModel;

/**
 * Captures the user model and dialog at creation, and a click passes both plus the view to
 * openAuthPage. Reassigning the caller's variables later does not change what is passed.
 */
final class HomeAuthPageClickListener implements View.OnClickListener {
  /**
   * Strong reference: the activity stays reachable as long as a view holds this listener.
   */
  private final HomeActivity activity;

  /**
   * The field keeps the model object itself, so changes made to that object are still seen when
   * the click arrives.
   */
  private final UserModel model;

  private final MaterialDialog dialog;

  private HomeAuthPageClickListener(HomeActivity activity, UserModel model,
      MaterialDialog dialog) {
    this.activity = activity;
    this.model = model;
    this.dialog = dialog;
  }

  public static View.OnClickListener create(HomeActivity activity, UserModel model,
      MaterialDialog dialog) {
    return new HomeAuthPageClickListener(activity, model, dialog);
  }

  @Override public void onClick(View view) {
    activity.openAuthPage(model, dialog, view);
  }
}
