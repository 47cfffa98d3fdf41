/*
 * Declares two image-loading hooks for implementations to fill in. The overload called depends on
 * the static type of the view the banner passes, so both must be implemented.
 */
package com.fendatix.base.widget.banner.loader;

import android.content.Context;
import android.widget.ImageView;

import com.fendatix.base.widget.RoundAngleImageView;

/**
 * Banner 的图片加载器：Banner 的页面为 ImageView，MyBanner 的页面为 RoundAngleImageView，
 * 各自调用对应的重载
 */
public abstract class ImageLoader {

    public ImageLoader() {
    }

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public abstract void displayImage(Context context, Object path, RoundAngleImageView imageView);
}
