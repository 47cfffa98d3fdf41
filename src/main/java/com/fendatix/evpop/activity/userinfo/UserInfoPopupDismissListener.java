package com.fendatix.evpop.activity.userinfo;

import android.widget.PopupWindow;

/**
 * Calls UserInfoActivity.restoreWindowAlpha whenever the popup closes, whatever closed it. The
 * listener holds the activity while the popup keeps it.
 */
final class UserInfoPopupDismissListener
    implements PopupWindow.OnDismissListener {
  private final UserInfoActivity activity;

  private UserInfoPopupDismissListener(UserInfoActivity activity) {
    this.activity = activity;
  }

  public static PopupWindow.OnDismissListener create(UserInfoActivity activity) {
    return new UserInfoPopupDismissListener(activity);
  }

  /**
   * Returns a {@link PopupWindow.OnDismissListener} which calls, in order:
   *
   *
   * <ol type="1">
   * <li>{@link UserInfoActivity#restoreWindowAlpha}</li>
   *
   * </ol>
   */
  private static PopupWindow.OnDismissListener createInternal(UserInfoActivity activity) {
    UserInfoPopupDismissListener hackyListener = new UserInfoPopupDismissListener(activity);
    return hackyListener;
  }

  @Override
  public void onDismiss() {
    activity.restoreWindowAlpha();
  }
}
