/*
 * Shows the user agreement page in a WebView with a load-progress bar, and lets the user log in
 * from that screen. init reads the mobile and smsCode extras set by newIntent, wires the toolbar
 * back button and the login button, then loads the page. Pressing the login button sends those two
 * values through LoginPresenter. onLoginSuccess stores the returned token with SPUtils and
 * finishes with RESULT_OK carrying the LoginModel, or shows a failure toast when no token came
 * back.
 */
package com.zalrarel.driver.activity.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.model.LoginModel
import com.fendatix.base.model.LoginMsgModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.base.support.utils.SPUtils
import com.fendatix.common.base.BaseActivity
import com.fendatix.corelib.CoreApplication
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.presenter.login.LoginPresenter
import com.zalrarel.driver.utils.ToastUtils
import com.zalrarel.driver.view.login.LoginView
import java.io.Serializable
import java.util.HashMap

/**
 * 用户协议
 */

class LoginAgreementWebActivity : DkBaseActivity<LoginView, LoginPresenter>() , View.OnClickListener ,LoginView{



    /**
     * Set in init from the intent extras; null when the activity was started with the no-argument
     * newIntent, which puts no extras.
     */
    private var mobile: String? = null
    private var smsCode: String? = null

    companion object {
        @JvmStatic
        fun newIntent(mobile: String, smsCode: String): Intent {
            // Built from the application context, so the intent does not depend on a calling
            // activity.
            val intent = Intent(App.getCoreApplication(), LoginAgreementWebActivity::class.java)
            intent.putExtra("mobile", mobile)
            intent.putExtra("smsCode", smsCode)
            return intent
        }
        @JvmStatic
        fun newIntent(): Intent {
            val intent = Intent(App.getCoreApplication(), LoginAgreementWebActivity::class.java)
            return intent
        }
    }


    private var progressBar: ProgressBar? = null
    private lateinit var webView: WebView

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_web_layout
    }

    protected override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        this.mobile = this.intent.getStringExtra("mobile")
        this.smsCode = this.intent.getStringExtra("smsCode")

        // Looked up before setupWebView runs, because the progress callback set there dereferences
        // progressBar.
        progressBar = findViewById<ProgressBar>(R.id.id_progress_bar)
        webView = findViewById<WebView>(R.id.id_web_view)

        this.findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener(View.OnClickListener {
            this.finish() })

        this.findViewById<AppCompatTextView>(R.id.id_toolbar_title).setText(getStringResource(R.string.user_agreement))

        // The activity itself is the click listener; onClick routes by view id.
        this.findViewById<AppCompatButton>(R.id.btn_login).setOnClickListener(this)
        setupWebView()
    }

    override fun onGetSmsCodeSuccess(model: CommonDataModel<LoginMsgModel>?) {

    }

    override fun onLoginSuccess(model: LoginModel?) {

        // A model whose token is null or empty is treated the same as a null model and ends in the
        // failure toast.
        if (model != null && !TextUtils.isEmpty(model.token)) {
            Log.e(BaseActivity.TAG, "登录成功")

            if (!TextUtils.isEmpty(model.token)) {
                SPUtils.put(CoreApplication.getCoreApplication(), "token", model.token)
            }
            // Logs only whether a non-empty token is now stored, as true or false, never the token
            // value.
            Log.e(BaseActivity.TAG, "Get token saved:" + (SPUtils.get(CoreApplication.getCoreApplication(), "token", "") as String).isNotEmpty())
            val intent = Intent()
            // The cast throws if LoginModel is not Serializable, so the result extra depends on
            // that type staying Serializable.
            intent.putExtra("login", model as Serializable)
            // The caller gets the LoginModel back under the "login" extra.
            this.setResult(Activity.RESULT_OK, intent)
            this.finish()
        } else {
            val stringResource = getStringResource(R.string.login_failure)
            ToastUtils.show(this, stringResource)
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btn_login -> {
                login()
            }
        }
    }

    fun login() {
        val loginPresenter = this.presenter as LoginPresenter
        loginPresenter.submitLogin(this.buildLoginParams(this.mobile!!,this.smsCode!!))
    }

    /**
     * Puts the two values in a map, serializes it with Gson, and returns whatever URLHelper.login
     * builds from that JSON. For example, mobile "m" and smsCode "1234" give
     * {"mobile":"m","smsCode":"1234"}, though key order can vary because HashMap is unordered.
     */
    private fun buildLoginParams(mobile: String, smsCode: String): HashMap<String, Any> {
        var params = HashMap<String,Any>()
        params.put("mobile", mobile)
        params.put("smsCode", smsCode)
        return URLHelper.login(Gson().toJson(params))
    }



    //初始化Web
    private fun setupWebView() {
        // The page request starts before the settings below are applied.
        webView.loadUrl("https://api.driverapp.example/api/mob/protocol.html")
        //是否显示水平滚动条
        webView.isHorizontalScrollBarEnabled = false

        val ws = webView!!.settings
        ws.javaScriptEnabled = true //支持js
        ws.javaScriptCanOpenWindowsAutomatically = true //支持通过js打开新窗口
        ws.builtInZoomControls = true //设置显示缩放按钮
        ws.useWideViewPort = true //支持viewport
        ws.loadWithOverviewMode = true //按概览模式加载页面

        //设置默认 WebChromeClient
        webView!!.webChromeClient = WebChromeClient()

        //设置 Webchromeclient
        webView!!.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At 100 the bar is hidden, and nothing here shows it again, so later loads in
                // this WebView show no progress.
                if (newProgress == 100) {
                    progressBar!!.visibility = View.GONE//加载完网页进度条消失
                } else {
                    progressBar!!.progress = newProgress//更新进度
                }
                super.onProgressChanged(view, newProgress)
            }
        })
    }


}
