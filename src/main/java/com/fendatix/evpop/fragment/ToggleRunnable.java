/*
 * Wraps a company row's view holder in a Runnable, so that its toggle flip can be posted to a
 * Handler and run later through CompanyAdapter.toggleHolder.
 */
package com.fendatix.evpop.fragment;

final class ToggleRunnable implements Runnable {
  private final HomeDragFragment.CompanyAdapter.ViewHolder holder;

  private ToggleRunnable(HomeDragFragment.CompanyAdapter.ViewHolder holder) {
    this.holder = holder;
  }

  @Override
  public void run() {
    HomeDragFragment.CompanyAdapter.toggleHolder(holder);
  }

  public static Runnable create(HomeDragFragment.CompanyAdapter.ViewHolder holder) {
    return new ToggleRunnable(holder);
  }
}
