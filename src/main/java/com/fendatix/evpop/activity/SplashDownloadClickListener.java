/*
 * Binds one url to a MaterialDialog button: create stores the activity and the url, and a press
 * calls SplashActivity with the stored url plus the dialog and action it received.
 */
package com.fendatix.evpop.activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Pairs a dialog button callback with a url fixed at creation. The url, the dialog and the
 * pressed action go to startApkDownload, url first.
 */
final class SplashDownloadClickListener implements MaterialDialog.SingleButtonCallback {
  private final SplashActivity activity;

  /**
   * Fixed per instance, so a dialog for another url needs a new listener from create.
   */
  private final String url;

  private SplashDownloadClickListener(SplashActivity activity, String url) {
    this.activity = activity;
    this.url = url;
  }

  public static MaterialDialog.SingleButtonCallback create(SplashActivity activity, String url) {
    return new SplashDownloadClickListener(activity, url);
  }

  @Override public void onClick(MaterialDialog dialog, DialogAction which) {
    this.activity.startApkDownload(url,dialog,which);
  }
}
