/*
 * Shows an agreement page in a WebView and, when the login button is tapped, logs in with the
 * mobile number and SMS code the screen was started with. init reads both extras, wires the
 * toolbar and button, then sets up the web view, whose chrome client drives the progress bar. The
 * presenter reports the outcome through showLogin. On success it stores the token, returns the
 * LoginModel as a "login" extra with RESULT_OK and finishes, so callers should start this screen
 * for a result.
 */
package com.fendatix.evpop.activity.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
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
import com.fendatix.common.support.ConfigurationHelper
import com.fendatix.corelib.CoreApplication
import com.fendatix.evpop.R
import com.fendatix.evpop.app.App
import com.fendatix.evpop.login.SmsLoginPresenter as LoginPresenter
import com.fendatix.evpop.util.toast
import com.fendatix.evpop.view.login.LoginView
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_login_web_layout.*
import java.io.Serializable

/**
 * Implements LoginView so the presenter built in createPresenter can call showLogin and
 * showLoginMessage back on this activity.
 */
class LoginAgreementWebActivity : DkBaseActivity<LoginView, LoginPresenter>(), View.OnClickListener, LoginView {

    /**
     * Set only from intent extras in init, so it stays null when the no-argument newIntent was
     * used.
     */
    private var mobile: String? = null
    private var smsCode: String? = null
    /**
     * Nullable, but assigned in init before initWebView, whose chrome client dereferences it with
     * !!.
     */
    private var mProgressBar: ProgressBar? = null
    /**
     * lateinit, so reading it before init assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var mWebView: WebView

    override fun getLayoutId(): Int = R.layout.activity_login_web_layout

    override fun createPresenter(): LoginPresenter = LoginPresenter()

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // These keys must match the ones written by newIntent(mobile, smsCode).
        mobile = intent.getStringExtra("mobile")
        smsCode = intent.getStringExtra("smsCode")
        mProgressBar = findViewById<ProgressBar>(R.id.id_progress_bar)
        mWebView = findViewById<WebView>(R.id.id_web_view)
        (findViewById<AppCompatImageView>(R.id.id_toolbar_left)).setOnClickListener { finish() }
        (findViewById<AppCompatTextView>(R.id.id_toolbar_title)).text = getStringResource(R.string.user_agreement)
        btn_login.setOnClickListener(this)
        // Must run after mWebView is assigned above.
        initWebView()

    }

    override fun showLogin(model: LoginModel?) {
        // A model with a null or empty token is treated as a failure and only shows the toast.
        if (model != null && !TextUtils.isEmpty(model.token)) {
            Log.e(TAG, "登录成功")
            if (!TextUtils.isEmpty(model.token)) SPUtils.put(CoreApplication.getCoreApplication(), "token", model.token)
            // Read back from shared preferences, defaulting to an empty string when no token is
            // stored.
            val token = SPUtils.get(CoreApplication.getCoreApplication(), "token", "") as String
            // the token itself is not written to the log
            Log.e(TAG, "Get token:" + (if (token.isEmpty()) "" else "***"))
            val intent = Intent()
            // The cast throws ClassCastException if LoginModel does not implement Serializable.
            intent.putExtra("login", model as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            toast(this, getStringResource(R.string.login_failure))
        }
    }

    /**
     * Intentionally empty, so login messages from the presenter are ignored here.
     */
    override fun showLoginMessage(model: CommonDataModel<LoginMsgModel>?) {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> {
                login()
            }
        }
    }

    /**
     * Both extras come from newIntent(mobile, smsCode). If the no-argument newIntent was used,
     * they are null and the login button does nothing.
     */
    fun login() {
        if (mobile != null && smsCode != null)
            (presenter as LoginPresenter).loginBySmsCode(getLoginMap(mobile!!, smsCode!!))
    }


    /**
     * 获取登录的map
     *
     * @param mobile  手机号
     * @param smsCode 验证码
     */
    private fun getLoginMap(mobile: String, smsCode: String): HashMap<String, Any> {
        // Gson turns this into a JSON object with "mobile" and "smsCode" keys, and the map
        // URLHelper.login builds from it is what loginBySmsCode receives.
        val map = HashMap<String, Any>()
        map.put("mobile", mobile)
        map.put("smsCode", smsCode)
        val map1 = URLHelper.login(Gson().toJson(map))
        return map1
    }

    private fun initWebView() {
        mWebView.loadUrl(ConfigurationHelper.pageUrl("https://api.agreement.example/api/mob/protocol.html"))
        mWebView.setHorizontalScrollBarEnabled(false)
        // Lets scripts on the agreement page run.
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        mWebView.settings.builtInZoomControls = true
        // Together with loadWithOverviewMode, this zooms out so the page fits the screen width.
        mWebView.settings.useWideViewPort = true
        mWebView.settings.loadWithOverviewMode = true
        mWebView.webChromeClient = WebChromeClient()
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // For example, 40 sets the bar to 40, while 100 hides it. Nothing here makes it
                // visible again.
                if (newProgress == 100) {
                    mProgressBar!!.visibility = View.GONE
                } else {
                    mProgressBar!!.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }
        }
    }


    companion object {

        /**
         * 获取跳转当前页面的Intent
         */
        @JvmStatic
        fun newIntent(mobile: String, smsCode: String): Intent {
            // Uses the application context, so it can be built without an activity at hand.
            val intent = Intent(App.getCoreApplication(), LoginAgreementWebActivity::class.java)
            intent.putExtra("mobile", mobile)
            intent.putExtra("smsCode", smsCode)
            return intent
        }

        /**
         * 获取跳转当前页面的Intent
         */
        @JvmStatic
        fun newIntent(): Intent {
            // Carries no extras, so mobile and smsCode stay null and the login button does
            // nothing.
            val intent = Intent(App.getCoreApplication(), LoginAgreementWebActivity::class.java)
            return intent
        }
    }
}
