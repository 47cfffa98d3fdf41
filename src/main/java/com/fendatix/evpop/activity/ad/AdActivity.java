/*
 * Shows a timed ad splash screen that leads to the home screen. On start it asks the presenter for
 * ad pictures, but only when the device is online. The presenter answers through showAds, which
 * collects the picture URLs and starts the rotating banner. Meanwhile a shared handler counts down
 * on the skip button and opens the home screen after three seconds. Tapping skip and the countdown
 * both go through goToHome, which cancels any pending countdown steps first.
 */
package com.fendatix.evpop.activity.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fendatix.base.activity.DkBaseActivity;
import com.fendatix.base.model.AdModel;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.base.support.utils.NetUtils;
import com.fendatix.base.widget.RoundAngleImageView;
import com.fendatix.base.widget.banner.Banner;
import com.fendatix.base.widget.banner.loader.ImageLoader;
import com.fendatix.common.utils.android.ImageLoaderUtil;
import com.fendatix.evpop.R;
import com.fendatix.evpop.activity.HomeActivity;
import com.fendatix.evpop.app.App;
import com.fendatix.evpop.view.ad.AdListView;
import com.fendatix.evpop.presenter.ad.AdPresenter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdActivity extends DkBaseActivity<AdListView, AdPresenter> implements AdListView {
    /**
     * Static, so it is shared by every instance of this screen, and clearing it cancels every
     * pending post on it.
     */
    private static Handler mHandler=new Handler();
    private AppCompatButton mSkipButton;
    private Banner banner;


    /**
     * Each showAds call appends to this list, so URLs from earlier calls stay in it.
     */
    private List<String> picUrls=new ArrayList<String>();
    public static Intent newIntent() {
        return new Intent(App.getCoreApplication(), AdActivity.class);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad;
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // When offline no request is made, so the banner never starts and only the countdown runs.
        if (NetUtils.isConnected(this)) {
            presenter.loadAds(requestAdPictures());
        }
        mSkipButton = (AppCompatButton) findViewById(R.id.id_btn_next);
        mSkipButton.setAlpha(0.7f);
        mSkipButton.setOnClickListener(this::onSkipClick);
        //倒计时，3秒后进入首页
        if (mHandler != null) {
            // All three delays count from init, so the label changes at 1 s and 2 s and the home
            // screen opens at 3 s.
            mHandler.postDelayed(this::showSkipTwoSeconds, 1 * 1000);
            mHandler.postDelayed(this::showSkipOneSecond, 2 * 1000);
            mHandler.postDelayed(this::onCountdownEnd, 3 * 1000);
        }
    }

    @Override
    protected AdPresenter createPresenter() {
        return buildPresenter();
    }

    protected AdPresenter buildPresenter() {
        return new AdPresenter();
    }


    private void onSkipClick(View v) {
        goToHome();
    }

    final void showSkipTwoSeconds() {
        mSkipButton.setText("跳过2秒");
    }

    final void showSkipOneSecond() {
        mSkipButton.setText("跳过1秒");
    }

    final void onCountdownEnd() {
        goToHome();
    }

    private void startBanner(){
        banner=(Banner)findViewById(R.id.banner);
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        //设置图片集合
        banner.setImages(picUrls);
        // Each banner image stays on screen for 1500 ms before the next one.
        banner.setDelayTime(1500);
        banner.start();
    }
    private HashMap<String, Object> requestAdPictures() {
        HashMap<String, Object> params = new HashMap<>();
        // Serialised as the JSON {"type":0} and handed to URLHelper.getAdPic to build the request
        // parameters.
        params.put("type", 0);
        return URLHelper.getAdPic(new Gson().toJson(params));
    }

    private void goToHome(){
        // Cancelling here stops the three-second callback from opening the home screen a second
        // time after a skip.
        mHandler.removeCallbacksAndMessages(null);
        startActivity(HomeActivity.newIntent());
        finish();
    }
    @Override
    public void showAds(List<AdModel> adModelList) {
        // The URLs keep the order of the list, so the banner shows the images in that order.
        for (int i=0;i<adModelList.size();i++){
            Log.e(TAG,adModelList.get(i).picUrl);
            picUrls.add(adModelList.get(i).picUrl);

        }
        startBanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps posted callbacks from touching the button or starting the home screen after this
        // screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    public class BannerImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            loadPic(context,path,imageView);

        }

        @Override
        public void displayImage(Context context, Object path, RoundAngleImageView imageView) {

        }
        public void loadPic(Context context,Object path,ImageView imageView) {
            // The path is cast to String, which matches the String URLs held in picUrls; any other
            // type would throw ClassCastException.
            ImageLoaderUtil.getInstance(context).displayImage(imageView, (String) path);
        }
    }
}
