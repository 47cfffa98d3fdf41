package com.fendatix.evpop.activity.userinfo;

import android.view.View;

/**
 * position and the view holder are fixed when the listener is created and are not read again. Each
 * click passes them, with the clicked view, to ItemAdapter.onItemClick.
 */
final class UserInfoChoiceClickListener
    implements View.OnClickListener {
  private final UserInfoActivity.ItemAdapter choice;

  private final int position;

  private final UserInfoActivity.ItemAdapter.ItemViewHolder option;

  private UserInfoChoiceClickListener(UserInfoActivity.ItemAdapter choice, int position,
      UserInfoActivity.ItemAdapter.ItemViewHolder option) {
    this.choice = choice;
    this.position = position;
    this.option = option;
  }

  public static View.OnClickListener create(UserInfoActivity.ItemAdapter choice, int position,
      UserInfoActivity.ItemAdapter.ItemViewHolder option) {
    return new UserInfoChoiceClickListener(choice, position, option);
  }

  @Override
  public void onClick(View view) {
    choice.onItemClick(position, option, view);
  }
}
