/*
 * Sends a click on ReturnCarAreaActivity to onBaiduMapClicked for one destination. Instances come
 * only from create.
 */
package com.fendatix.evpop.activity;

import android.view.View;

/**
 * Holds an address, latitude and longitude fixed at creation. A click forwards them with the view
 * to onBaiduMapClicked.
 */
final class BaiduMapClickListener implements View.OnClickListener {
  /**
   * A view holding this listener also keeps the activity reachable through this field.
   */
  private final ReturnCarAreaActivity activity;

  private final String address;

  /**
   * Stored as primitive doubles, so each listener keeps the coordinates it was created with.
   */
  private final double latitude;

  private final double longitude;

  private BaiduMapClickListener(ReturnCarAreaActivity activity, String address,
      double latitude, double longitude) {
    this.activity = activity;
    this.address = address;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public static View.OnClickListener create(ReturnCarAreaActivity activity, String address,
      double latitude, double longitude) {
    return new BaiduMapClickListener(activity, address, latitude, longitude);
  }

  @Override public void onClick(View view) {
    this.activity.onBaiduMapClicked(address,latitude,longitude,view);
  }
}
