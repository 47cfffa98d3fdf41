package com.fendatix.evpop.activity;

import android.view.MotionEvent;

import com.amap.api.maps.AMap;

/**
 * Passes every AMap touch event unchanged to HomeActivity.handleMapTouch. It does no filtering of its
 * own.
 */
final class HomeMapTouchListener implements AMap.OnMapTouchListener {
  private final HomeActivity activity;

  private HomeMapTouchListener(HomeActivity activity) {
    this.activity = activity;
  }

  public static AMap.OnMapTouchListener create(HomeActivity activity) {
    return new HomeMapTouchListener(activity);
  }

  @Override public void onTouch(MotionEvent event) {
    this.activity.handleMapTouch(event);
  }
}
