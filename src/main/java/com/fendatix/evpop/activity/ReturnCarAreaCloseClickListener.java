/*
 * Adapts a ReturnCarAreaActivity method to View.OnClickListener: create wraps the activity, and
 * each click forwards the view unchanged.
 */
package com.fendatix.evpop.activity;

import android.view.View;

/**
 * Forwards clicks with the clicked view to ReturnCarAreaActivity.onCloseClicked. This is separate
 * from the four location listeners.
 */
final class ReturnCarAreaCloseClickListener implements View.OnClickListener {
  /**
   * A strong reference, kept for as long as a view holds this listener.
   */
  private final ReturnCarAreaActivity activity;

  private ReturnCarAreaCloseClickListener(ReturnCarAreaActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(ReturnCarAreaActivity activity) {
    return new ReturnCarAreaCloseClickListener(activity);
  }

  @Override public void onClick(View view) {
    this.activity.onCloseClicked(view);
  }
}
