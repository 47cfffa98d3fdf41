/*
 * Turns an AnchorCallback's restoreAnchorPoint call into a Runnable that can be handed to code
 * expecting one.
 */
package com.fendatix.evpop.activity;

/**
 * Holds an AnchorCallback. Running this calls restoreAnchorPoint.
 */
final class HomeAnchorRestoreRunnable implements Runnable {
  private final HomeActivity.AnchorCallback callback;

  private HomeAnchorRestoreRunnable(HomeActivity.AnchorCallback callback) {
    this.callback = callback;
  }

  public static Runnable create(HomeActivity.AnchorCallback callback) {
    return new HomeAnchorRestoreRunnable(callback);
  }

  /**
   * Each run calls restoreAnchorPoint again; nothing limits it to a single call.
   */
  @Override public void run() {
    this.callback.restoreAnchorPoint();
  }
}
