/*
 * Wraps SplashActivity.jumpToAd as a Runnable so it can be posted; each run makes one call on the
 * activity held since construction.
 */
package com.fendatix.evpop.activity;

final class SplashNavigateRunnable implements Runnable {
  private final SplashActivity activity;

  private SplashNavigateRunnable(SplashActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(SplashActivity activity) {
    return new SplashNavigateRunnable(activity);
  }

  @Override public void run() {
    activity.jumpToAd();
  }
}
