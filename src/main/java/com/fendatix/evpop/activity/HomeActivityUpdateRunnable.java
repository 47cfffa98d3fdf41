/*
 * Wraps HomeActivity.performUpdate as a Runnable so it can be posted or scheduled; each run makes
 * one call on the activity held since construction.
 */
package com.fendatix.evpop.activity;

final class HomeActivityUpdateRunnable implements Runnable {
  private final HomeActivity activity;

  private HomeActivityUpdateRunnable(HomeActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(HomeActivity activity) {
    return new HomeActivityUpdateRunnable(activity);
  }

  @Override public void run() {
    activity.performUpdate();
  }
}
