/*
 * Wraps the global Universal-Image-Loader instance: the first getInstance initializes it with the
 * default configuration for the application context unless it is already set up, and displayImage
 * hands each URL to it with shared options that cache in memory and on disk. The singleton keeps
 * no context, so the context passed on later calls is not used.
 */
package com.fendatix.common.utils.android;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads images by URL into ImageViews through Universal-Image-Loader, which is set up on first use
 * with the application context. A null or empty URL loads nothing.
 */
public class ImageLoaderUtil {
    private static ImageLoaderUtil instance;

    /**
     * One options object built per instance and shared by every display call.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private ImageLoaderUtil(Context context) {
        // The isInited check keeps a configuration that was already set up.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static synchronized ImageLoaderUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderUtil(context);
        }
        return instance;
    }

    public void displayImage(ImageView imageView, String url) {
        displayImage(imageView, url, null);
    }

    public void displayImage(ImageView imageView, String url, ImageLoadingListener listener) {
        // Returns before touching the ImageView, so the view keeps whatever it showed before.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Loading is asynchronous; the listener, when not null, is told the outcome later.
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }
}
