/*
 * Forwards a company row's toggle change to the adapter. The row position is fixed when the
 * listener is created, so turning the toggle on or off marks that company as selected or not.
 */
package com.fendatix.evpop.fragment;

import com.fendatix.base.widget.ToggleButton;

final class CompanyToggleListener implements ToggleButton.OnToggleChanged {
  private final HomeDragFragment.CompanyAdapter adapter;

  private final int position;

  private CompanyToggleListener(HomeDragFragment.CompanyAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public void onToggle(boolean isOn) {
    adapter.setSelected(position, isOn);
  }

  public static ToggleButton.OnToggleChanged create(HomeDragFragment.CompanyAdapter adapter,
      int position) {
    return new CompanyToggleListener(adapter, position);
  }
}
