/*
 * Immutable settings for one RetrofitDownloadManager, made with the nested Builder: the target
 * file, an optional notification, whether to open the installer afterwards, and the callback
 * adapter. build copies the Builder's fields into a new config, so Builder changes made afterwards
 * do not affect a config already built.
 */
package com.fendatix.common.download;

import android.app.Notification;
import android.content.Context;

import java.io.File;

/**
 * What a {@link RetrofitDownloadManager} downloads to and whom it tells.
 */
public class RetrofitDownloadConfig {
    /**
     * Always an application context, since the Builder converts the one it is given.
     */
    private final Context context;
    /**
     * build does not check this; when it is null, opening the output stream throws and the
     * download ends in onDownloadError after the request has been made.
     */
    private final File savingFile;
    private final Notification notification;
    private final boolean autoInstallApk;
    private final RetrofitDownloadAdapter retrofitDownloadAdapter;

    private RetrofitDownloadConfig(Builder builder) {
        this.context = builder.context;
        this.savingFile = builder.savingFile;
        this.notification = builder.notification;
        this.autoInstallApk = builder.autoInstallApk;
        this.retrofitDownloadAdapter = builder.retrofitDownloadAdapter;
    }

    public Context getContext() {
        return context;
    }

    public File getSavingFile() {
        return savingFile;
    }

    public Notification getNotification() {
        return notification;
    }

    public boolean isAutoInstallApk() {
        return autoInstallApk;
    }

    public RetrofitDownloadAdapter getRetrofitDownloadAdapter() {
        return retrofitDownloadAdapter;
    }

    public static class Builder {
        private final Context context;
        private File savingFile;
        private Notification notification;
        private boolean autoInstallApk;
        /**
         * Defaults to a do-nothing adapter, so the manager can call it when the caller sets none.
         */
        private RetrofitDownloadAdapter retrofitDownloadAdapter = new RetrofitDownloadAdapter();

        public Builder(Context context) {
            // Keeps the application context rather than the one passed in, so a config kept by the
            // manager does not hold an activity.
            this.context = context.getApplicationContext();
        }

        public Builder setSavingFile(File savingFile) {
            this.savingFile = savingFile;
            return this;
        }

        /**
         * @param notification shown while the download runs; null for none
         */
        public Builder setNotification(Notification notification) {
            this.notification = notification;
            return this;
        }

        /**
         * @param autoInstallApk open the package installer on the downloaded file when done
         */
        public Builder setAutoInstallApk(boolean autoInstallApk) {
            this.autoInstallApk = autoInstallApk;
            return this;
        }

        public Builder setRetrofitDownloadAdapter(RetrofitDownloadAdapter adapter) {
            this.retrofitDownloadAdapter = adapter;
            return this;
        }

        /**
         * No validation: fields never set stay null, or false for autoInstallApk.
         */
        public RetrofitDownloadConfig build() {
            return new RetrofitDownloadConfig(this);
        }
    }
}
