package com.fendatix.evpop.activity;

import android.widget.CompoundButton;

/**
 * Carries a text fixed at creation. Each toggle sends that text, the button and its new checked
 * state to saveIgnoredVersion.
 */
final class SplashCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
  private final SplashActivity activity;

  private final String text;

  private SplashCheckedChangeListener(SplashActivity activity, String text) {
    this.activity = activity;
    this.text = text;
  }

  public static CompoundButton.OnCheckedChangeListener create(SplashActivity activity,
      String text) {
    return new SplashCheckedChangeListener(activity, text);
  }

  @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    this.activity.saveIgnoredVersion(text,button,isChecked);
  }
}
