package com.fendatix.evpop.activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Pairs a dialog button callback with a text fixed at creation. The text, the dialog and the
 * pressed action go to startApkDownload, text first.
 */
final class SplashDialogClickListener implements MaterialDialog.SingleButtonCallback {
  private final SplashActivity activity;

  private final String text;

  private SplashDialogClickListener(SplashActivity activity, String text) {
    this.activity = activity;
    this.text = text;
  }

  public static MaterialDialog.SingleButtonCallback create(SplashActivity activity, String text) {
    return new SplashDialogClickListener(activity, text);
  }

  @Override public void onClick(MaterialDialog dialog, DialogAction which) {
    this.activity.startApkDownload(text,dialog,which);
  }
}
