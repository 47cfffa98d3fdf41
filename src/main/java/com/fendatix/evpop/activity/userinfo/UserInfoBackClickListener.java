/*
 * Click listener that forwards each click to the given UserInfoActivity's onBackClick; the
 * constructor is private, so instances come only from the static create factory.
 */
package com.fendatix.evpop.activity.userinfo;

import android.view.View;

final class UserInfoBackClickListener
    implements View.OnClickListener {
  private final UserInfoActivity activity;

  private UserInfoBackClickListener(UserInfoActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(UserInfoActivity activity) {
    return new UserInfoBackClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onBackClick(view);
  }
}
