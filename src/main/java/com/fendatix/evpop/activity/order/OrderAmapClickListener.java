/*
 * Binds a fixed set of map values to a click: create stores myLat, myLng, address, destLat and
 * destLng with the activity, and each click passes all five with the view to
 * OrderActivity.navigateByAmap.
 */
package com.fendatix.evpop.activity.order;

import android.view.View;

final class OrderAmapClickListener implements View.OnClickListener {
  private final OrderActivity activity;
  private final double myLat;
  private final double myLng;
  private final String address;
  private final double destLat;
  private final double destLng;

  private OrderAmapClickListener(OrderActivity activity, double myLat, double myLng, String address,
      double destLat, double destLng) {
    this.activity = activity;
    this.myLat = myLat;
    this.myLng = myLng;
    this.address = address;
    this.destLat = destLat;
    this.destLng = destLng;
  }

  public static View.OnClickListener create(OrderActivity activity, double myLat, double myLng,
      String address, double destLat, double destLng) {
    return new OrderAmapClickListener(activity, myLat, myLng, address, destLat, destLng);
  }

  @Override
  public void onClick(View view) {
    // The order follows navigateByAmap's parameters; the four doubles share one type, so swapping
    // two of them still compiles.
    activity.navigateByAmap(myLat, myLng, address, destLat, destLng, view);
  }
}
