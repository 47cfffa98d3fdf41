/*
 * Shows a dialog-style screen holding an auto-rotating banner of ad pictures, with a button that
 * closes the screen. newIntent stores a CommonListDataModel under the "common" key, and init reads
 * it back and hands each ad's picUrl to the banner in list order. A tap on a slide uses its
 * position to find the same ad and opens UserAgreementActivity with that ad's content. The screen
 * runs without a presenter.
 */
package com.fendatix.evpop.activity.ad

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.AdModel
import com.fendatix.base.model.CommonListDataModel
import com.fendatix.base.widget.RoundAngleImageView
import com.fendatix.base.widget.banner.MyBanner
import com.fendatix.base.widget.banner.loader.ImageLoader
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.fendatix.common.utils.android.ImageLoaderUtil
import com.fendatix.evpop.R
import com.fendatix.evpop.activity.UserAgreementActivity
import com.fendatix.evpop.app.App
import java.io.Serializable

/**
 * <p>弹窗广告Acivity
 */

class AdSmallDialogActivity : DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>() {


    /**
     * Holds the ads read from the intent. The banner listener indexes this list by slide position,
     * so the slide order and this list must stay aligned.
     */
    private var mCommonListDataModel: CommonListDataModel<Any, AdModel>? = null
    private var banner: MyBanner? = null

    override protected fun createPresenter(): RxBasePresenter<RxBaseView>? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ad_small_dialog
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // Reads back the model that newIntent stored under the same "common" key.
        mCommonListDataModel = intent.getSerializableExtra("common") as CommonListDataModel<Any, AdModel>
        // The banner is set up only when there is at least one ad; otherwise it is never
        // configured.
        if (mCommonListDataModel != null && mCommonListDataModel!!.list != null && mCommonListDataModel!!.list.size > 0) {
            // Slide i shows the picUrl of list[i], which is why a clicked position maps straight
            // back to its ad.
            val stringList = mCommonListDataModel!!.list.map { it.picUrl }
            initAdViewPager(stringList)
        }

        findViewById<View>(R.id.id_img_close_ad).setOnClickListener({ finish() })

    }


    private fun initAdViewPager(imageList: List<String>) {
        banner = findViewById<MyBanner>(R.id.banner_dialog)
        //设置图片加载器
        banner?.setImageLoader(GlideImageLoader())
        //设置图片集合
        banner?.setImages(imageList)
        //设置轮播时间
        banner?.setDelayTime(2000)
        //banner设置方法全部调用完毕时最后调用
        banner?.start()
        // If the tapped ad's content is empty, the tap does nothing.
        banner?.setOnBannerListener { position ->
            val content = mCommonListDataModel!!.list[position].content
            if (!TextUtils.isEmpty(content)) {
                startActivity(UserAgreementActivity.newIntent(UserAgreementActivity.userAdType, content!!))
            }
        }

    }


    /**
     * Plain ImageView targets are deliberately left blank, and only RoundAngleImageView targets
     * get an image.
     */
    inner class GlideImageLoader : ImageLoader() {

        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            // 普通ImageView不加载图片
        }

        override fun displayImage(context: Context, path: Any, imageView: RoundAngleImageView) {
            // The String cast holds because the banner only ever receives the picUrl list.
            ImageLoaderUtil.getInstance(context).displayImage(imageView, path as String)
        }
    }


    companion object {

        @JvmStatic
        fun newIntent(commonListDataModel: CommonListDataModel<Any, AdModel>): Intent {
            val intent = Intent(App.getCoreApplication(), AdSmallDialogActivity::class.java)
            intent.putExtra("common", commonListDataModel as Serializable)
            return intent
        }
    }
}
