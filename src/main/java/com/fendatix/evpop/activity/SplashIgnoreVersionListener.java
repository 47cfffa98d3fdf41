/*
 * Binds one version string to a CompoundButton: create stores the activity and the version, and
 * every checked-state change is passed on to SplashActivity with no filtering.
 */
package com.fendatix.evpop.activity;

import android.widget.CompoundButton;

/**
 * Carries a version fixed at creation. Each toggle sends that version, the button and its new
 * checked state to saveIgnoredVersion.
 */
final class SplashIgnoreVersionListener implements CompoundButton.OnCheckedChangeListener {
  private final SplashActivity activity;

  private final String version;

  private SplashIgnoreVersionListener(SplashActivity activity, String version) {
    this.activity = activity;
    this.version = version;
  }

  public static CompoundButton.OnCheckedChangeListener create(SplashActivity activity,
      String version) {
    return new SplashIgnoreVersionListener(activity, version);
  }

  /**
   * Runs on both checking and unchecking; isChecked tells which, and the version is the same each
   * time.
   */
  @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    this.activity.saveIgnoredVersion(version,button,isChecked);
  }
}
