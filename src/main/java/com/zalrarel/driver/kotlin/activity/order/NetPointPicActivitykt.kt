/*
 * Fetches and shows the pictures of one network point whose id arrives as a string extra. initView
 * parses that id to an Int, wraps it as JSON under the key "id", builds a URL through URLHelper
 * and passes it to NetPointPresenter.loadNetPointImgs. The answer comes back through the
 * NetPointImgView callback getNetPointImgs. That callback either shows the empty layout or splits
 * the image field into paths. It then hands those paths to a banner that draws each one with
 * Glide.
 */
package com.zalrarel.driver.kotlin.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.model.NetPointImgModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.base.widget.RoundAngleImageView
import com.fendatix.base.widget.banner.MyBanner
import com.fendatix.base.widget.banner.loader.ImageLoader
import com.fendatix.common.base.RxBaseActivity
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.presenter.kotlin.order.NetPointPresenter
import com.zalrarel.driver.view.kotlin.order.NetPointImgView

class NetPointPicActivitykt : RxBaseActivity<NetPointImgView, NetPointPresenter>(), NetPointImgView {

    override fun createPresenter(): NetPointPresenter {
        return NetPointPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_net_point_pic_activitykt
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
    }

    companion object {
        @JvmStatic
        fun newIntent(pointInfo: String): Intent {
            val intent = Intent(App.getCoreApplication(), NetPointPicActivitykt::class.java)
            // This key must match the "pointid" read in initView.
            intent.putExtra("pointid", pointInfo)
            return intent
        }
    }

    private fun initView() {
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener { finish() }
        findViewById<AppCompatTextView>(R.id.id_toolbar_title).text = "查看网点图片"

        val pointId = intent.getStringExtra("pointid")
        // pointId must be a decimal integer string for toInt; for example, "12" becomes the JSON
        // {"id":12} before URLHelper turns it into the request URL.
        presenter.loadNetPointImgs(URLHelper.getNetPointImgs(Gson().toJson(mapOf(
                "id" to pointId.toInt()
        ))))
    }

    override fun getNetPointImgs(model: CommonDataModel<NetPointImgModel>) {
        // isEmpty treats a null image and an empty string alike, so both cases show the empty
        // layout and the banner is never started.
        if (TextUtils.isEmpty(model.data.image)) {
            findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
        } else {
            // image holds a comma-separated list of picture paths
            val list = model.data.image.split(",")
            // The loader has to be set before start, because start is what makes the banner render
            // each path through it; autoplay is off, so pictures change only when the user swipes.
            findViewById<MyBanner>(R.id.banner).setImageLoader(GlideImageLoader())
            findViewById<MyBanner>(R.id.banner).setImages(list)
            findViewById<MyBanner>(R.id.banner).isAutoPlay(false)
            findViewById<MyBanner>(R.id.banner).start()
        }

    }

    inner class GlideImageLoader : ImageLoader() {

        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            Glide.with(context)
                    .load(path.toString().trim())
                    .into(imageView)
        }

        override fun displayImage(context: Context, path: Any, imageView: RoundAngleImageView) {

        }
    }

}
