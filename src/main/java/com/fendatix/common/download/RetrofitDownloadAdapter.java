/*
 * Callback base for RetrofitDownloadManager; the manager posts every call through a main-thread
 * Handler, and a download ends with one of success, failure or error after any progress reports.
 */
package com.fendatix.common.download;

/**
 * Callbacks of a {@link RetrofitDownloadManager} download, on the main thread. Override the ones
 * needed.
 */
public class RetrofitDownloadAdapter {

    /**
     * @param total the file size, 0 or less when the server does not give it
     */
    public void onDownloading(int id, String url, long total, long current) {
    }

    public void onDownloadSuccess(int id, String path) {
    }

    /**
     * The server answered with an error status.
     */
    public void onDownloadFailure(int id, String errMsg) {
    }

    /**
     * The download could not be done (network or file error).
     */
    public void onDownloadError(Throwable throwable) {
    }
}
