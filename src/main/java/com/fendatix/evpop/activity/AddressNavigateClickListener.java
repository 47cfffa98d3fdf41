/*
 * Binds a navigate click on ReturnCarAreaActivity to one fixed destination, so each listener made
 * by create sends its own address and coordinates.
 */
package com.fendatix.evpop.activity;

import android.view.View;

/**
 * Fixes one address and its coordinates at creation, and passes them with the view to
 * onAddressNavigate when clicked.
 */
final class AddressNavigateClickListener implements View.OnClickListener {
  /**
   * Strong reference: the activity stays reachable while any view keeps this listener.
   */
  private final ReturnCarAreaActivity activity;

  private final String address;

  private final double latitude;

  private final double longitude;

  /**
   * Private, so instances come only from create, which hands them out typed as
   * View.OnClickListener.
   */
  private AddressNavigateClickListener(ReturnCarAreaActivity activity, String address,
      double latitude, double longitude) {
    this.activity = activity;
    this.address = address;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public static View.OnClickListener create(ReturnCarAreaActivity activity, String address,
      double latitude, double longitude) {
    return new AddressNavigateClickListener(activity, address, latitude, longitude);
  }

  @Override public void onClick(View view) {
    this.activity.onAddressNavigate(address,latitude,longitude,view);
  }
}
