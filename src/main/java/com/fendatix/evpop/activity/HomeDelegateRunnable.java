package com.fendatix.evpop.activity;

/**
 * Although the field is named activity, it holds an AnchorCallback. Running this calls
 * restoreAnchorPoint.
 */
final class HomeDelegateRunnable implements Runnable {
  private final HomeActivity.AnchorCallback activity;

  private HomeDelegateRunnable(HomeActivity.AnchorCallback activity) {
    this.activity = activity;
  }

  public static Runnable create(HomeActivity.AnchorCallback activity) {
    return new HomeDelegateRunnable(activity);
  }

  @Override public void run() {
    this.activity.restoreAnchorPoint();
  }
}
