package com.fendatix.evpop.activity;

import android.view.animation.Interpolator;

/**
 * Holds no state, so one shared instance serves every caller. getInterpolation defers to
 * HomeActivity.easeInOut.
 */
final class HomeInterpolator implements Interpolator {
  private static final HomeInterpolator instance = new HomeInterpolator();

  private HomeInterpolator() {
  }

  public static Interpolator getInstance() {
    return instance;
  }

  @Override public float getInterpolation(float x) {
    return HomeActivity.easeInOut(x);
  }
}
