/*
 * Connects a clicked list row to the adapter's item handler, carrying that row's index and holder
 * from the time the listener was made.
 */
package com.fendatix.evpop.activity.userinfo;

import android.view.View;

/**
 * position and the view holder are fixed when the listener is created and are not read again. Each
 * click passes them, with the clicked view, to ItemAdapter.onItemClick.
 */
final class UserInfoItemClickListener
    implements View.OnClickListener {
  private final UserInfoActivity.ItemAdapter adapter;

  /**
   * If rows are inserted or removed after binding, this value can differ from the row's current
   * place in the list, because it is never refreshed.
   */
  private final int position;

  private final UserInfoActivity.ItemAdapter.ItemViewHolder holder;

  private UserInfoItemClickListener(UserInfoActivity.ItemAdapter adapter, int position,
      UserInfoActivity.ItemAdapter.ItemViewHolder holder) {
    this.adapter = adapter;
    this.position = position;
    this.holder = holder;
  }

  public static View.OnClickListener create(UserInfoActivity.ItemAdapter adapter, int position,
      UserInfoActivity.ItemAdapter.ItemViewHolder holder) {
    return new UserInfoItemClickListener(adapter, position, holder);
  }

  @Override
  public void onClick(View view) {
    adapter.onItemClick(position, holder, view);
  }
}
