/*
 * Adapts a HomeActivity method to View.OnClickListener: create wraps the activity, and each click
 * passes only the clicked view on, with no checks or state of its own.
 */
package com.fendatix.evpop.activity;

import android.view.View;

/**
 * Sends clicks to onHeaderClick, a different handler from the onClick used by
 * HomeActivityClickListener.
 */
final class HomeHeaderClickListener implements View.OnClickListener {
  private final HomeActivity activity;

  private HomeHeaderClickListener(HomeActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(HomeActivity activity) {
    return new HomeHeaderClickListener(activity);
  }

  @Override public void onClick(View view) {
    activity.onHeaderClick(view);
  }
}
