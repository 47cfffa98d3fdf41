/*
 * Shows a list of images as ViewPager pages and advances them on a timer. Callers set an
 * ImageLoader and the images, then call start. start installs a fresh adapter and marks the banner
 * started; the adapter builds each page through createPageView, which subclasses override. Auto
 * play is one runnable posted on a main-thread handler. Every path that starts it removes the
 * pending copy first, and dragging, detaching and reattaching stop or resume it.
 */
package com.fendatix.base.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fendatix.base.widget.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：ViewPager 每页一张图，图片经 ImageLoader 的 ImageView 重载加载，
 * start() 后每隔 delayTime 毫秒翻到下一页，到最后一页后回到第一页
 */
public class Banner extends FrameLayout {

    /**
     * 默认轮播间隔，毫秒
     */
    private static final int DEFAULT_DELAY_TIME = 2000;

    protected ImageLoader imageLoader;
    /**
     * Holds its own copy of the caller's list; setImages replaces the contents, and both the
     * adapter and the timer read this list.
     */
    protected final List<Object> imageUrls = new ArrayList<>();
    private int delayTime = DEFAULT_DELAY_TIME;
    /**
     * Set by start and never cleared here; it decides whether reattaching or finishing a drag
     * resumes auto play.
     */
    private boolean started;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            // Wraps with modulo, so 3 images go 0, 1, 2, 0. With one image or none, nothing moves
            // and the task stops reposting itself.
            int count = imageUrls.size();
            if (count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 手指拖动时暂停轮播，松开后重新计时
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stopAutoPlay();
                } else if (state == ViewPager.SCROLL_STATE_IDLE && started) {
                    startAutoPlay();
                }
            }
        });
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setImages(List<?> imageUrls) {
        this.imageUrls.clear();
        if (imageUrls != null) {
            this.imageUrls.addAll(imageUrls);
        }
    }

    /**
     * 轮播间隔，毫秒
     */
    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * 设置完图片加载器与图片后调用：生成页面并开始轮播
     */
    public void start() {
        // A new adapter on each call makes the pager rebuild its pages from the current list and
        // loader.
        viewPager.setAdapter(new BannerPagerAdapter());
        started = true;
        startAutoPlay();
    }

    /**
     * 生成第 position 页的视图并加载图片
     */
    protected View createPageView(Object path, int position) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Without a loader, the page stays an empty ImageView.
        if (imageLoader != null) {
            imageLoader.displayImage(getContext(), path, imageView);
        }
        return imageView;
    }

    private void startAutoPlay() {
        // Removing first keeps a repeated start or idle callback from queuing a second task, which
        // would page twice as fast.
        handler.removeCallbacks(autoPlayTask);
        if (imageUrls.size() > 1) {
            handler.postDelayed(autoPlayTask, delayTime);
        }
    }

    private void stopAutoPlay() {
        handler.removeCallbacks(autoPlayTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending task so the handler stops paging a view that is no longer attached.
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager creates pages on demand and removes them in destroyItem; the page view
            // itself is the key object matched in isViewFromObject.
            View view = createPageView(imageUrls.get(position), position);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
