package com.fendatix.evpop.activity.order;

import android.view.View;

final class OrderClickListener implements View.OnClickListener {
  private final OrderActivity activity;
  private final double lat1;
  private final double lng1;
  private final String label;
  private final double lat2;
  private final double lng2;

  private OrderClickListener(OrderActivity activity, double lat1, double lng1, String label,
      double lat2, double lng2) {
    this.activity = activity;
    this.lat1 = lat1;
    this.lng1 = lng1;
    this.label = label;
    this.lat2 = lat2;
    this.lng2 = lng2;
  }

  public static View.OnClickListener create(OrderActivity activity, double lat1, double lng1,
      String label, double lat2, double lng2) {
    return new OrderClickListener(activity, lat1, lng1, label, lat2, lng2);
  }

  @Override
  public void onClick(View view) {
    activity.navigateByAmap(lat1, lng1, label, lat2, lng2, view);
  }
}
