/*
 * Wraps a call to HomeActivity.showAdDialog in a Runnable, for code that takes a Runnable to run
 * later.
 */
package com.fendatix.evpop.activity;

import com.fendatix.base.model.CommonListDataModel;

/**
 * Defers showAdDialog for one model. The model is fixed at creation, so each runnable shows the
 * model it was built with.
 */
final class HomeAdDialogRunnable implements Runnable {
  /**
   * Strong reference: a posted runnable that has not yet run keeps the activity reachable.
   */
  private final HomeActivity activity;

  private final CommonListDataModel model;

  private HomeAdDialogRunnable(HomeActivity activity, CommonListDataModel model) {
    this.activity = activity;
    this.model = model;
  }

  public static Runnable create(HomeActivity activity, CommonListDataModel model) {
    return new HomeAdDialogRunnable(activity, model);
  }

  @Override public void run() {
    activity.showAdDialog(model);
  }
}
