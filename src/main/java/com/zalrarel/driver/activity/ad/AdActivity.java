/*
 * Runs a launch screen that either shows a three-page first-run guide or a timed ad banner, and
 * then opens the home screen. The persisted flag "isFirstShowNewImg" decides the branch and is set
 * to false at once, so the guide appears only once. Otherwise, if the network is up, the presenter
 * loads ads and calls back into onAdsLoaded to fill the banner. Meanwhile the shared handler
 * counts down the skip button and calls goHome after three seconds. Both goHome and onDestroy
 * clear that handler's pending posts.
 */
package com.zalrarel.driver.activity.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fendatix.base.activity.DkBaseActivity;
import com.fendatix.base.model.AdModel;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.base.support.utils.NetUtils;
import com.fendatix.base.support.utils.SPUtils;
import com.fendatix.base.widget.RoundAngleImageView;
import com.fendatix.base.widget.banner.Banner;
import com.fendatix.base.widget.banner.loader.ImageLoader;
import com.fendatix.common.base.BasePresenter;
import com.fendatix.corelib.CoreApplication;
import com.google.gson.Gson;
import com.zalrarel.driver.R;
import com.zalrarel.driver.app.App;
import com.zalrarel.driver.kotlin.activity.home.HomeActivity;
import com.zalrarel.driver.presenter.ad.AdPresenter;
import com.zalrarel.driver.view.ad.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdActivity extends DkBaseActivity implements AdView {

    /**
     * Static, so every instance posts to the same handler, and removeCallbacksAndMessages(null)
     * clears the posts of all of them.
     */
    private static Handler handler = new Handler();
    private Banner banner;
    private AppCompatButton nextButton;
    private ViewPager viewPager;
    private List<String> imageUrls = new ArrayList<>();
    //判断是否是第一次显示APP；
    private boolean isFirstShow;

    //引导页面管理器
    private List<View> guideViews;
    //引导页面的最后一页的Button
    private Button adButton;

    private int pageIndex = 1;


    @Override
    protected BasePresenter createPresenter() {
        // Returns an AdPresenter, which is what lets init cast the inherited presenter to
        // AdPresenter.
        return newPresenter();
    }

    public static Intent newIntent() {
        final Intent intent = new Intent(App.getCoreApplication(), AdActivity.class);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad;
    }

    protected AdPresenter newPresenter() {
        return new AdPresenter();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The banner id comes from the com.fendatix.evpop R class, not the app's own R.
        banner = (Banner) findViewById(com.fendatix.evpop.R.id.banner);
        nextButton = (AppCompatButton) findViewById(R.id.id_btn_next);
        viewPager = (ViewPager) findViewById(R.id.in_viewpager);
        banner.setImageLoader(new BannerImageLoader());
        //判断是否是第一次显示APP；
        isFirstShow = (boolean) SPUtils.get(CoreApplication.getCoreApplication(), "isFirstShowNewImg", true);

        // SPUtils returns the default true when nothing is stored yet, so a fresh install takes
        // the guide branch.
        if (isFirstShow) {

            nextButton.setVisibility(View.GONE);
            // The flag is written before the guide is shown, so later launches take the ad branch
            // even if the user leaves the guide early.
            SPUtils.put(CoreApplication.getCoreApplication(), "isFirstShowNewImg", false);
            viewPager.setVisibility(View.VISIBLE);

            guideViews = new ArrayList<>();
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View layout1 = layoutInflater.inflate(R.layout.we_indicator1, null);
            View layout2 = layoutInflater.inflate(R.layout.we_indicator2, null);
            View layout3 = layoutInflater.inflate(R.layout.we_indicator3, null);

            guideViews.add(layout1);
            guideViews.add(layout2);
            guideViews.add(layout3);

            // Only the third page has a button that leaves the guide; the first two are reached by
            // swiping.
            adButton = (Button) layout3.findViewById(R.id.button_ad);
            adButton.setOnClickListener(v -> goHome());
            //设置数据
            viewPager.setAdapter(new GuidePagerAdapter(guideViews));
        } else {
            // Without a connection no ads are requested, but the countdown below still runs and
            // the banner stays empty.
            if (NetUtils.isConnected(this)) {
                ((AdPresenter) presenter).loadAds(buildAdParams());
            }
            nextButton.setAlpha(0.7f);
            nextButton.setOnClickListener(v -> goHome());

            if (handler != null) {
                // The text changes at 1000 ms and 2000 ms, and the screen leaves at 3000 ms; the
                // initial text comes from the layout.
                handler.postDelayed(() -> nextButton.setText("跳过2秒"), 1000);
                handler.postDelayed(() -> nextButton.setText("跳过1秒"), 2000);
                handler.postDelayed(() -> goHome(), 3000);
            }

        }

    }

    private void startBanner() {

    }


    /**
     * Serializes {"type":0} with Gson and returns whatever URLHelper.getAdPic builds from that
     * JSON as the request parameters.
     */
    private HashMap<String, Object> buildAdParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", 0);

        return URLHelper.getAdPic(new Gson().toJson(map));
    }

    private void goHome() {
        // Clears the pending countdown, so pressing skip at, say, 1.5 s does not start
        // HomeActivity again at 3 s.
        handler.removeCallbacksAndMessages(null);
        startActivity(HomeActivity.newIntent());
        finish();
    }


    @Override
    public void onAdsLoaded(List<AdModel> list) {
        // Appends to imageUrls without clearing it first, so a second callback would repeat the
        // URLs.
        for (int i = 0; i < list.size(); i++) {
            Log.e(TAG, list.get(i).picUrl);
            imageUrls.add(list.get(i).picUrl);
        }
        banner.setImages(imageUrls);
        // Each image shows for 1500 ms, so about two images fit before the 3-second exit.
        banner.setDelayTime(1500);
        banner.start();
        startBanner();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending goHome, so leaving early does not start HomeActivity from a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }


    //适配
    public class GuidePagerAdapter extends PagerAdapter {

        private List<View> list;

        public GuidePagerAdapter(List<View> list) {
            this.list = list;

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity check matches key to
            // view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            // Pages are inflated once and reused; destroyItem removes the same instance so that it
            // has no parent when it is added again.
            parent.addView(list.get(position));
            return list.get(position);
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, Object object) {
            parent.removeView(list.get(position));
        }

    }

    public class BannerImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            loadImage(context, path, imageView);
        }

        @Override
        public void displayImage(Context context, Object path, RoundAngleImageView imageView) {

        }

        public void loadImage(Context context, Object path, ImageView iv) {
            Glide.with(context).load(path).into(iv);
        }
    }


}
