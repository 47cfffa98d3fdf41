/*
 * Wraps the activity's window-dimming call as a Runnable, so anything that accepts a Runnable can
 * hand it over and run it later.
 */
package com.fendatix.evpop.activity.userinfo;

/**
 * Calls UserInfoActivity.dimWindow on whichever thread runs it. It holds the activity until then.
 */
final class UserInfoDimWindowRunnable
    implements Runnable {
  private final UserInfoActivity activity;

  private UserInfoDimWindowRunnable(UserInfoActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(UserInfoActivity activity) {
    return new UserInfoDimWindowRunnable(activity);
  }

  @Override
  public void run() {
    activity.dimWindow();
  }
}
