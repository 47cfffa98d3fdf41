/*
 * Replaces Banner's page views with rounded-corner images and adds a click callback for each page;
 * paging and auto play still come from Banner.
 */
package com.fendatix.base.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fendatix.base.widget.RoundAngleImageView;

/**
 * 圆角页面的轮播图：每页为 RoundAngleImageView，经 ImageLoader 的 RoundAngleImageView 重载加载，
 * 点击某页时回调 OnBannerListener
 */
public class MyBanner extends Banner {

    private OnBannerListener onBannerListener;

    public MyBanner(Context context) {
        super(context);
    }

    public MyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBannerListener(OnBannerListener listener) {
        this.onBannerListener = listener;
    }

    @Override
    protected View createPageView(Object path, final int position) {
        RoundAngleImageView imageView = new RoundAngleImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (imageLoader != null) {
            // Passing a RoundAngleImageView selects the loader's second overload, not the plain
            // ImageView one.
            imageLoader.displayImage(getContext(), path, imageView);
        }
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setting it after start still applies to
                // pages that already exist.
                if (onBannerListener != null) {
                    onBannerListener.onBannerClick(position);
                }
            }
        });
        return imageView;
    }

    /**
     * 页面点击回调，position 为图片在 setImages 列表中的下标
     */
    public interface OnBannerListener {
        void onBannerClick(int position);
    }
}
