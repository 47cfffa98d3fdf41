/*
 * Shows a dialog-style screen that rotates ad images passed in its launch intent. newIntent stores
 * the ad list under the "common" extra, and init reads it back. It sorts the entries by priority,
 * collects their picture URLs and hands them to a Banner that changes slide every 2000 ms, with
 * images loaded through Glide. Tapping a slide opens that entry's link, and the close image
 * finishes the screen.
 */
package com.zalrarel.driver.activity.ad

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.AdModel
import com.fendatix.base.model.CommonListDataModel
import com.fendatix.base.widget.RoundAngleImageView
import com.fendatix.base.widget.banner.Banner
import com.fendatix.base.widget.banner.loader.ImageLoader
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.zalrarel.driver.R
import com.zalrarel.driver.activity.UserAgreementActivity
import com.zalrarel.driver.app.App

/**
 * @des 广告弹窗
 */
class AdSmallDialogActivity : DkBaseActivity() {

    /**
     * The click listener reads this list later, so its order must match the order of the banner's
     * slides.
     */
    private var mCommonListDataModel: CommonListDataModel<Any, AdModel>? = null

    override fun createPresenter(): RxBasePresenter<RxBaseView>? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ad_small_dialog
    }

    override fun init(bundle: Bundle?) {
        super.init(bundle)
        // If the "common" extra is missing, this cast to a non-null type throws, so the screen
        // expects to be launched through newIntent.
        mCommonListDataModel = intent.getSerializableExtra("common") as CommonListDataModel<Any, AdModel>
        // When the list is absent or empty, no banner is set up and only the close button does
        // anything.
        if (mCommonListDataModel != null && mCommonListDataModel!!.list != null && mCommonListDataModel!!.list.size > 0) {
            // 按优先级从高到低排序
            mCommonListDataModel!!.list.sortWith(Comparator { o1, o2 -> o2.priority.toInt() - o1.priority.toInt() })
            // For priorities 1 and 3, the comparator returns 3 − 1 = 2 for the pair (1, 3), so 3
            // comes first. URLs are collected after sorting, so slide n shows list[n].
            val imgUrls: ArrayList<String> = ArrayList()
            mCommonListDataModel!!.list.forEach {
                imgUrls.add(it.picUrl)
            }

            initAdViewPager(imgUrls)
        }

        findViewById<AppCompatImageView>(R.id.id_img_close_ad)
                .setOnClickListener { finish() }

    }

    private var banner: Banner? = null

    private fun initAdViewPager(list: List<String>) {
        banner = findViewById(R.id.banner_dialog)
        //设置图片加载器
        banner?.setImageLoader(GlideImageLoader())
        //设置图片网址或地址的集合
        banner?.setImages(list)
        //设置轮播间隔时间
        banner?.setDelayTime(2000)
        banner?.start()
        //设置广告图片点击事件
        banner?.setOnBannerListener { position ->
            if (!TextUtils.isEmpty(mCommonListDataModel!!.list[position].link)) {
                // Entries with an empty link are ignored; the others open in UserAgreementActivity
                // under USER_AGREEMENT_TYPE.
                startActivity(UserAgreementActivity.newIntent(UserAgreementActivity.USER_AGREEMENT_TYPE, mCommonListDataModel!!.list[position].link))
            }
        }
    }

    inner class GlideImageLoader : ImageLoader() {
        /**
         * 需要自己实现图片加载
         *
         * @param context Context
         * @param path    图片路径
         * @param imageView
         */
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            Glide.with(context).load(path).into(imageView)
        }


        override fun displayImage(context: Context, path: Any, imageView: RoundAngleImageView) {
        }
    }

    companion object {
        @JvmStatic
        fun newIntent(commonListDataModel: CommonListDataModel<Any, AdModel>): Intent {
            // The intent is built against the application context, so callers need no Activity of
            // their own to create it.
            val intent = Intent(App.getCoreApplication(), AdSmallDialogActivity::class.java)
            intent.putExtra("common", commonListDataModel)
            return intent
        }
    }
}
