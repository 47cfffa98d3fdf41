/*
 * PopupWindow dismiss listener that calls restoreWindowAlpha on the given UserInfoActivity when
 * the popup closes; the constructor is private, so instances come only from create.
 */
package com.fendatix.evpop.activity.userinfo;

import android.widget.PopupWindow;

final class UserInfoPopupDismissListener
    implements PopupWindow.OnDismissListener {
  private final UserInfoActivity activity;

  private UserInfoPopupDismissListener(UserInfoActivity activity) {
    this.activity = activity;
  }

  public static PopupWindow.OnDismissListener create(UserInfoActivity activity) {
    return new UserInfoPopupDismissListener(activity);
  }

  @Override
  public void onDismiss() {
    activity.restoreWindowAlpha();
  }
}
