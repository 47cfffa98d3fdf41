/*
 * Shows a web page in a WebView, with a toolbar title picked by an integer type from the launching
 * intent. newIntent packs "type" and "url" extras, and init reads them, binds the views and loads
 * the URL. showAds is the view callback; it takes the first ad's content as a new URL, caches it
 * under "agreement" and reloads the page. Every call to loadWebPage reapplies the WebView settings
 * and the progress listener.
 */
package com.fendatix.evpop.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.AdModel
import com.fendatix.base.model.CommonListDataModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.common.cache.ACache
import com.fendatix.common.support.ConfigurationHelper
import com.fendatix.evpop.R
import com.fendatix.evpop.app.App
import com.fendatix.evpop.view.AdView
import com.fendatix.evpop.presenter.AgreementPresenter
import com.google.gson.Gson

class UserAgreementActivity : DkBaseActivity<AdView, AgreementPresenter>(), AdView {

    override fun createPresenter(): AgreementPresenter {
        return providePresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_base_web_layout
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)

        // A missing extra gives 1, which matches none of the type constants, so the title is left
        // as the layout sets it.
        type = this.intent.getIntExtra("type", 1)
        url = this.intent.getStringExtra("url")

        progressBar = findViewById<ProgressBar>(R.id.id_progress_bar)
        webView = findViewById<WebView>(R.id.id_web_view)

        val leftImg = findViewById<AppCompatImageView>(R.id.id_toolbar_left)
        leftImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        val titleTxt = findViewById<AppCompatTextView>(R.id.id_toolbar_title)
        // Only types 2, 3 and 4 set a title; for example, 3 shows the user agreement string
        // resource.
        if (type == userAgreementType) {
            titleTxt.setText(getStringResource(R.string.user_agreement))
        } else if (type == userHelpcenterType) {
            titleTxt.setText("帮助中心")
        } else if (type == userAdType) {
            titleTxt.setText("活动")
        }


        loadWebPage(url)
    }

    /**
     * Builds a map like {"type": 5}, serializes it to JSON with Gson and returns whatever
     * URLHelper.getAdPic produces from it.
     */
    private fun fetchAdPics(adId: Int): HashMap<String, Any> {

        var map = HashMap<String, Any>()
        map.put("type", adId)
        var json = URLHelper.getAdPic(Gson().toJson(map))

        return json
    }


    override fun showAds(adList: CommonListDataModel<Any, AdModel>?) {
        // Only the first ad is used; a null model, null list or empty list leaves the current page
        // as it is.
        if (adList?.list != null && adList.list.size > 0) {
            var url: String? = adList.list[0].content
            if (!TextUtils.isEmpty(url)) {
                // The third argument is 10*24*60*60 = 864000, the number of seconds in ten days.
                cache!!.put("agreement", url!!, 10 * 24 * 60 * 60)
                loadWebPage(url)
            }
        }

    }

    private fun loadWebPage(url: String?) {
        // The raw URL is passed through ConfigurationHelper.pageUrl, so callers supply the value
        // before that mapping.
        webView.loadUrl(ConfigurationHelper.pageUrl(url))
        webView.setHorizontalScrollBarEnabled(false)//水平不显示

        val webSettings = webView.getSettings()
        webSettings.setJavaScriptEnabled(true)  //启用js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings.setBuiltInZoomControls(true)//显示放大缩小
        webSettings.setUseWideViewPort(true)// 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true)//排版适应屏幕

        webView.setWebChromeClient(WebChromeClient())

        // This client replaces the plain one set on the line above, so only this one receives
        // progress callbacks.
        webView.setWebChromeClient(object : WebChromeClient() {

            override fun onProgressChanged(mWebView: WebView, newProgress: Int) {
                // At 100 the bar is hidden; any lower value, such as 40, becomes the bar's
                // progress.
                if (newProgress == 100) {
                    progressBar!!.setVisibility(View.GONE)
                } else {
                    progressBar!!.setProgress(newProgress)
                }
                super.onProgressChanged(mWebView, newProgress)
            }
        })

    }

    /**
     * Returns a new presenter on every call; createPresenter delegates here.
     */
    protected fun providePresenter(): AgreementPresenter {
        return AgreementPresenter()
    }

    private var progressBar: ProgressBar? = null
    private lateinit var url: String
    private lateinit var webView: WebView
    private var type: Int = 0

    private var cache: ACache? = null

    companion object {

        /**
         * These values are compared with the "type" extra in init to choose the title.
         */
        val userAdType = 2
        val userAgreementType = 3
        val userHelpcenterType = 4

        @JvmStatic
        fun newIntent(type: Int,url:String): Intent {
            val intent = Intent(App.getCoreApplication(), UserAgreementActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("url", url)
            return intent
        }
    }
}
