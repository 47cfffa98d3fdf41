/*
 * Adapts a View click to the activity's settings handler, passing the clicked view through
 * unchanged. create returns a new instance on every call.
 */
package com.fendatix.evpop.activity.userinfo;

import android.view.View;

/**
 * Each click calls UserInfoActivity.onSettingClick with the clicked view. The listener holds the
 * activity for as long as the view keeps the listener.
 */
final class UserInfoSettingClickListener
    implements View.OnClickListener {
  private final UserInfoActivity activity;

  private UserInfoSettingClickListener(UserInfoActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(UserInfoActivity activity) {
    return new UserInfoSettingClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onSettingClick(view);
  }
}
