/*
 * Shows an invite web page in a WebView and turns specially formed links tapped in that page into
 * a native social share. init loads the page with the user's token, and a WebViewClient watches
 * every navigation. When a decoded URL's first "|"-separated piece ends with "?app=share", the
 * title, desc, link and img fields are filled from the other pieces and openShare opens the share
 * panel. The activity is itself the share listener, so it shows the progress dialog when a share
 * starts and closes it on every outcome. The back key and the toolbar's left icon step back
 * through web history before closing the screen.
 */
package com.zalrarel.driver.kotlin.activity.user

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.google.gson.Gson
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.utils.SocializeUtils
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.util.ToastUtils
import kotlinx.android.synthetic.main.activity_base_web_layout.*
import java.net.URLDecoder
import java.util.HashMap

/**
 * The same object is the screen and the UMShareListener passed to ShareAction, and createPresenter
 * returns null.
 */
class InviteActivitykt : DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>(), UMShareListener {

    /**
     * Created in init and shown or closed only by the share callbacks, so those callbacks rely on
     * init having run first.
     */
    private lateinit var dialog: ProgressDialog
    //分享链接信息实体

    private lateinit var title: String
    /**
     * title, desc, link and img are assigned only while a share URL is parsed, and openShare reads
     * all four. If a share URL lacks a piece and that field was never set before, reading it
     * throws UninitializedPropertyAccessException. A field set by an earlier share keeps its old
     * value.
     */
    private lateinit var desc: String
    private lateinit var link: String

    private lateinit var img: String

    private lateinit var mProgressBar: ProgressBar
    private lateinit var mWebView: WebView

    override fun createPresenter(): RxBasePresenter<RxBaseView>? {
        return null
    }

    override fun onStart(platform: SHARE_MEDIA?) {
        SocializeUtils.safeShowDialog(dialog);
    }

    override fun onResult(platform: SHARE_MEDIA?) {
        ToastUtils.show(this, "")
        SocializeUtils.safeCloseDialog(dialog);
    }

    override fun onCancel(platform: SHARE_MEDIA?) {
        ToastUtils.show(this, "")
        SocializeUtils.safeCloseDialog(dialog);
    }

    override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
        // When t is null, t?.message is null and the concatenation shows the text "null".
        ToastUtils.show(this, "" + t?.message)
        SocializeUtils.safeCloseDialog(dialog);
    }

    companion object {
        @JvmStatic
        fun newIntent(): Intent {
            // Built from the application context, so a caller needs no Activity to create this
            // Intent.
            return Intent(App.getCoreApplication(), InviteActivitykt::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_base_web_layout
    }

    override fun init(savedInstanceState: Bundle?) {
        id_progress_bar.visibility = View.GONE
        super.init(savedInstanceState)
        dialog = ProgressDialog(this)
        // mWebView must be assigned here, before the toolbar listener and initWebView use it.
        mWebView = findViewById(R.id.id_web_view)
        findViewById<AppCompatImageView>(com.fendatix.base.R.id.id_toolbar_left).setOnClickListener(View.OnClickListener {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish()
            }
        })
        val idToolbarTitle = findViewById<View>(com.fendatix.base.R.id.id_toolbar_title) as AppCompatTextView
        idToolbarTitle.text = "";
        idToolbarTitle.setTextColor(resources.getColor(R.color.black))
        initWebView("https://www.invite-app.example/invite/invite.html?token=" + App.getToken());
    }

    //友盟分享
    private fun openShare() {
        // The shared address is link with "?code=" and the share user id appended, so link "L"
        // with id 7 gives "L?code=7".
        val web = UMWeb(link + "?code=" + App.getShareUserId())
        web.setTitle(title)
        web.setDescription(desc)
        web.setThumb(UMImage(this, img))


        // setCallback(this) routes the share outcome to onStart, onResult, onCancel or onError
        // above.
        ShareAction(this)
                .withText("hello")
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .setCallback(this)
                .open()
    }


    private fun getMap(type: Int): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map.put("type", type)
        return URLHelper.getAdPic(Gson().toJson(map))
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(webUrl: String) {
        // the query carries the user's token, so only the address before it is logged
        Log.e("urlString---->", webUrl.substringBefore("?"))
        mWebView.loadUrl(webUrl);
        mWebView.isHorizontalScrollBarEnabled = false;
        val webSettings = mWebView.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        // 使用支持缩放
        webSettings.builtInZoomControls = true;
        webSettings.useWideViewPort = true;
        webSettings.loadWithOverviewMode = true;

        // Both overrides hold the same parsing, because WebView calls the String form on older
        // Android versions and the WebResourceRequest form from API 24 on.
        mWebView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The URL is decoded first so that "|" separators can be matched. For example,
                // "page?app=share|title= Hi |img=p.png" splits into "page?app=share", "title= Hi "
                // and "img=p.png", which sets title to "Hi" and img to "p.png".
                val list = URLDecoder.decode(url.toString(), "utf-8").split("|")
                if (list[0].endsWith("?app=share")) {
                    list.forEach { s ->
                        if (s.startsWith("title=")) {
                            // replace removes every occurrence of "title=" in the piece, not only
                            // the leading one, before trimming.
                            title = s.replace("title=", "").trim()
                        }
                        if (s.startsWith("desc=")) {
                            desc = s.replace("desc=", "").trim()
                        }
                        if (s.startsWith("link=")) {
                            link = s.replace("link=", "").trim()
                        }
                        if (s.startsWith("img=")) {
                            img = s.replace("img=", "").trim()
                        }
                    }
                    openShare()
                    // Returning true stops the WebView from navigating to the share URL, so the
                    // page stays where it is.
                    return true
                } else {
                    // Returning false lets the WebView load any other URL itself.
                    return false
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                Log.e("-------", "" + request?.url.toString())
                val list = URLDecoder.decode(request?.url.toString(), "utf-8").split("|")
                if (list[0].endsWith("?app=share")) {
                    list.forEach { s ->
                        if (s.startsWith("title=")) {
                            title = s.replace("title=", "").trim()
                        }
                        if (s.startsWith("desc=")) {
                            desc = s.replace("desc=", "").trim()
                        }
                        if (s.startsWith("link=")) {
                            link = s.replace("link=", "").trim()
                        }
                        if (s.startsWith("img=")) {
                            img = s.replace("img=", "").trim()
                        }
                    }
                    openShare()
                    return true
                } else {
                    return false
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is passed on to the share SDK, which uses it to finish the share
        // screens it opened and report back through this listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Back goes through web history first and is consumed only when there is a page to
                // return to.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true
                }
            }
        }
        // Other keys, and back with no web history left, get the default handling.
        return super.onKeyDown(keyCode, event)
    }

}
