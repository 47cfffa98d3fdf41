/*
 * Adapts AMap's map-loaded callback to HomeActivity: when the map reports it has loaded,
 * refreshCenterMarker runs on the activity held since construction.
 */
package com.fendatix.evpop.activity;

import com.amap.api.maps.AMap;

final class HomeMapLoadedListener implements AMap.OnMapLoadedListener {
  private final HomeActivity activity;

  private HomeMapLoadedListener(HomeActivity activity) {
    this.activity = activity;
  }

  public static AMap.OnMapLoadedListener create(HomeActivity activity) {
    return new HomeMapLoadedListener(activity);
  }

  @Override public void onMapLoaded() {
    this.activity.refreshCenterMarker();
  }
}
