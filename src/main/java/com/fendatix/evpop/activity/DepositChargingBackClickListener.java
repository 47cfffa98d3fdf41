/*
 * Routes a back click on DepositChargingActivity to its onBackClick, passing the clicked view.
 */
package com.fendatix.evpop.activity;

import android.view.View;

/**
 * Forwards every click to onBackClick. Holding the activity keeps it reachable for as long as a
 * view holds this listener.
 */
final class DepositChargingBackClickListener implements View.OnClickListener {
  private final DepositChargingActivity activity;

  /**
   * Private: create is the only way to build one, and it returns the plain OnClickListener type.
   */
  private DepositChargingBackClickListener(DepositChargingActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(DepositChargingActivity activity) {
    return new DepositChargingBackClickListener(activity);
  }

  @Override public void onClick(View view) {
    this.activity.onBackClick(view);
  }
}
