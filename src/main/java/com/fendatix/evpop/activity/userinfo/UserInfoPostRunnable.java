package com.fendatix.evpop.activity.userinfo;

/**
 * Calls UserInfoActivity.dimWindow on whichever thread runs it. It holds the activity until then.
 */
final class UserInfoPostRunnable
    implements Runnable {
  private final UserInfoActivity activity;

  private UserInfoPostRunnable(UserInfoActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(UserInfoActivity activity) {
    return new UserInfoPostRunnable(activity);
  }

  /**
   * Returns a {@link Runnable} which calls, in order:
   *
   *
   * <ol type="1">
   * <li>{@link UserInfoActivity#dimWindow}</li>
   *
   * </ol>
   */
  private static Runnable createInternal(UserInfoActivity activity) {
    UserInfoPostRunnable hackyListener = new UserInfoPostRunnable(activity);
    return hackyListener;
  }

  @Override
  public void run() {
    activity.dimWindow();
  }
}
