package com.fendatix.evpop.activity;

/**
 * Calls refreshOrderState on the activity each time it runs. The same instance can be posted repeatedly.
 */
final class HomeRefreshRunnable implements Runnable {
  private final HomeActivity activity;

  private HomeRefreshRunnable(HomeActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(HomeActivity activity) {
    return new HomeRefreshRunnable(activity);
  }

  @Override public void run() {
    activity.refreshOrderState();
  }
}
