/*
 * Runs each download on its own new thread: downloadFile takes an id from a process-wide counter
 * and starts the thread, and download makes a streaming GET with a Retrofit built for the URL's
 * root, copies the body to the configured file and posts progress and the outcome to the adapter
 * through a main-thread Handler. The optional notification is shown under the download's id for
 * the thread's whole run and cancelled in finally whatever the outcome. installApk runs on the
 * main thread right after onDownloadSuccess.
 */
package com.fendatix.common.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.fendatix.common.support.ConfigurationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Downloads a file on a worker thread into the configured file, reporting progress, success,
 * failure (error status) and errors to the adapter on the main thread. When auto-install is set, a
 * finished download opens the package installer on it (through a FileProvider with authority
 * {@code <package>.fileprovider} from Android N on).
 */
public class RetrofitDownloadManager {
    /**
     * Static, so ids are unique across all managers in the process; they also serve as
     * notification ids, and incrementAndGet makes the first one 1.
     */
    private static final AtomicInteger ids = new AtomicInteger();
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private final RetrofitDownloadConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    interface DownloadService {
        @Streaming
        @GET
        Call<ResponseBody> download(@Url String url);
    }

    public RetrofitDownloadManager(RetrofitDownloadConfig config) {
        this.config = config;
    }

    /**
     * @param url absolute URL of the file
     */
    public void downloadFile(final String url) {
        final int id = ids.incrementAndGet();
        // Returns at once; every result reaches the caller only through the adapter.
        new Thread(() -> download(id, url), "RetrofitDownload-" + id).start();
    }

    private void download(final int id, final String url) {
        final RetrofitDownloadAdapter adapter = config.getRetrofitDownloadAdapter();
        NotificationManager notificationManager = null;
        if (config.getNotification() != null) {
            notificationManager = (NotificationManager) config.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Posted before the request so the notification is visible for the whole download.
            notificationManager.notify(id, config.getNotification());
        }
        try {
            OkHttpClient client = ConfigurationHelper.getOkhttpClient();
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl(HttpUrl.get(url).resolve("/"));
            // Uses the app-wide client when ConfigurationHelper holds one, otherwise Retrofit's
            // default client.
            if (client != null) {
                builder.client(client);
            }
            Response<ResponseBody> response = builder.build().create(DownloadService.class).download(url).execute();
            if (!response.isSuccessful()) {
                final String message = response.code() + " " + response.message();
                // Closes the error body so the connection is released before the failure is
                // reported.
                response.errorBody().close();
                mainHandler.post(() -> adapter.onDownloadFailure(id, message));
                return;
            }
            final File file = config.getSavingFile();
            // All three are closed when the copy ends or throws; a partly written file stays on
            // disk after an error.
            try (ResponseBody body = response.body();
                 InputStream in = body.byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                // contentLength is -1 when the server sends no length, which selects the 64 KiB
                // step below.
                final long total = body.contentLength();
                long current = 0;
                long reported = 0;
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    // At most about one report per percent (per 64 KiB when the size is unknown).
                    if (current - reported >= (total > 0 ? Math.max(total / 100, 1) : 65536)) {
                        reported = current;
                        // A final copy, because the lambda runs later on the main thread while
                        // current keeps changing.
                        final long done = current;
                        mainHandler.post(() -> adapter.onDownloading(id, url, total, done));
                    }
                }
                // Sends the final count unless the last report in the loop already carried it; an
                // empty body gets no progress report at all.
                if (reported != current) {
                    final long done = current;
                    mainHandler.post(() -> adapter.onDownloading(id, url, total, done));
                }
            }
            // Posted after the try block has closed the streams, so the file is complete when the
            // adapter and the installer see it.
            mainHandler.post(() -> {
                adapter.onDownloadSuccess(id, file.getAbsolutePath());
                if (config.isAutoInstallApk()) {
                    installApk(file);
                }
            });
        } catch (final Exception e) {
            // Any exception on this thread ends here, and then no success is posted for this id,
            // though progress may already have been reported.
            mainHandler.post(() -> adapter.onDownloadError(e));
        } finally {
            if (notificationManager != null) {
                // Runs after success, failure and error alike, removing the notification shown at
                // the start.
                notificationManager.cancel(id);
            }
        }
    }

    private void installApk(File file) {
        Context context = config.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the context is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N a file URI handed to another app throws FileUriExposedException, so a
            // content URI from the FileProvider is used with read access granted to the installer;
            // the manifest must declare a provider with this authority.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        context.startActivity(intent);
    }
}
