/*
 * Sends a back-button click on AddressSearchActivity to its onBackClick, passing the clicked view
 * along.
 */
package com.fendatix.evpop.activity;

import android.view.View;

final class AddressSearchBackClickListener implements View.OnClickListener {
  private final AddressSearchActivity activity;

  private AddressSearchBackClickListener(AddressSearchActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.onBackClick(view);
  }

  /**
   * The only way to build one, since the constructor is private.
   */
  public static View.OnClickListener create(AddressSearchActivity activity) {
    return new AddressSearchBackClickListener(activity);
  }
}
