/*
 * Shows a web page in a WebView under a toolbar whose title is picked by an integer type from the
 * launching intent. newIntent packs the type and url as extras, and init reads them back, wires
 * the back button, sets the title and loads the url. When the view callback onSuccess receives a
 * list whose first item has non-empty content, that content is cached under "agreement" and loaded
 * into the same WebView, replacing the first page.
 */
package com.zalrarel.driver.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.AdModel
import com.fendatix.base.model.CommonListDataModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.common.base.BasePresenter
import com.fendatix.common.cache.ACache
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.presenter.UserAgreementPresenter
import com.zalrarel.driver.view.UserAgreementView

class UserAgreementActivity:DkBaseActivity(),UserAgreementView {
    private lateinit var mWebView: WebView
    private var mCache: ACache? = null
    private var mProgressBar: ProgressBar? = null
    private var mType: Int = 0
    private lateinit var mUrl: String

    companion object {
        /**
         * Uses the application context, so the activity is started with the extras "type" and
         * "url" that init reads back.
         */
        @JvmStatic
        fun newIntent(type: Int, url: String): Intent {
            val intent = Intent(App.getCoreApplication(), UserAgreementActivity::class.java);
            intent.putExtra("type", type)
            intent.putExtra("url", url)
            return intent;
        }

        /**
         * Type values read by init to choose the toolbar title; any other value leaves the title
         * as the layout set it.
         */
        val USER_AD_TYPE = 2
        val USER_AGREEMENT_TYPE = 3
        val USER_HELPCENTER_TYPE = 4
    }

    override fun createPresenter(): BasePresenter<*> {
        return newPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_base_web_layout
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // If no type extra is present the default 1 matches none of the title branches below.
        mType = intent.getIntExtra("type", 1)
        mUrl = intent.getStringExtra("url")
        mCache = ACache.get(this)
        mProgressBar = findViewById(R.id.id_progress_bar) as ProgressBar?
        mWebView = findViewById(R.id.id_web_view) as WebView
        val mLeft = findViewById(R.id.id_toolbar_left) as AppCompatImageView
        mLeft.setOnClickListener{ view -> finish() }
        val mTitle = findViewById(R.id.id_toolbar_title) as AppCompatTextView
        // For example, type 3 shows the help-center label and type 4 shows the activity label.
        if (mType == USER_AD_TYPE) {
            mTitle.text = getStringResource(R.string.user_agreement)
        } else if (mType == USER_AGREEMENT_TYPE) {
            mTitle.text = "帮助中心"
        } else if (mType == USER_HELPCENTER_TYPE) {
            mTitle.text = "活动"
        }
        initWebView(mUrl)

    }

    protected fun newPresenter(): UserAgreementPresenter {
        return UserAgreementPresenter()
    }



    private fun getMap(type: Int): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["type"] = type
        val params = URLHelper.getAdPic(Gson().toJson(map))
        return params
    }


    /**
     * Only the first list item is used; a null model, a null or empty list, or empty content
     * leaves the current page as it is.
     */
    override fun onSuccess(model:CommonListDataModel<Any,AdModel>?){
        if (model != null && model.list != null && model.list.size > 0) {
            val data = model.list[0]
            val content = data.content
            if (!TextUtils.isEmpty(content)) {
                // Ten days is 60*60*24*10 = 864000 seconds.
                mCache!!.put(
                    "agreement", content,
                    60 * 60 * 24 * 10
                )
                // The content string is passed to loadUrl, so it is treated as an address to open.
                initWebView(content)
            }
        }
    }

    /**
     * Called from both init and onSuccess, so these settings are applied again on every load.
     */
    private fun initWebView(url: String?) {
        mWebView.loadUrl(url)
        mWebView.isHorizontalScrollBarEnabled = false
        val settings = mWebView.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
          /* 设置用户可以放大缩小View */
        settings.builtInZoomControls = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        mWebView.webViewClient = WebViewClient()
    }
}
