package com.fendatix.evpop.activity;

import android.view.View;

/**
 * Routes clicks to HomeActivity.onClick. The clicked view is passed through, so one instance
 * can serve several views.
 */
final class HomeActivityClickListener implements View.OnClickListener {
  private final HomeActivity activity;

  private HomeActivityClickListener(HomeActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(HomeActivity activity) {
    return new HomeActivityClickListener(activity);
  }

  @Override public void onClick(View view) {
    this.activity.onClick(view);
  }
}
