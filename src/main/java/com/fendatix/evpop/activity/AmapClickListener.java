package com.fendatix.evpop.activity;

import android.view.View;

/**
 * Captures the same kind of address and coordinates as the first listener, but a click goes to
 * onAmapClicked instead.
 */
final class AmapClickListener implements View.OnClickListener {
  private final ReturnCarAreaActivity activity;

  private final String address;

  private final double latitude;

  private final double longitude;

  private AmapClickListener(ReturnCarAreaActivity activity, String address,
      double latitude, double longitude) {
    this.activity = activity;
    this.address = address;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public static View.OnClickListener create(ReturnCarAreaActivity activity, String address,
      double latitude, double longitude) {
    return new AmapClickListener(activity, address, latitude, longitude);
  }

  /**
   * Latitude precedes longitude. A swap would still compile, because both are doubles, and would
   * hand over wrong coordinates.
   */
  @Override public void onClick(View view) {
    this.activity.onAmapClicked(address,latitude,longitude,view);
  }
}
