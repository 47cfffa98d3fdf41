/*
 * Runs a login screen that signs a driver in with a mobile number and an SMS code. Tapping the
 * code button checks the number and asks the presenter for a code. A successful reply records
 * whether this is a first login and starts a one-second countdown that keeps the button disabled.
 * Login first checks both fields. A first login goes through an agreement web screen, whose result
 * is passed back to the caller; otherwise the presenter logs in directly, and a returned token is
 * saved and handed back with RESULT_OK.
 */
package com.zalrarel.driver.activity.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.design.widget.TextInputEditText
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.model.LoginModel
import com.fendatix.base.model.LoginMsgModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.base.support.utils.SPUtils
import com.fendatix.corelib.CoreApplication
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.activity.UserAgreementActivity
import com.zalrarel.driver.app.App
import com.zalrarel.driver.presenter.login.LoginPresenter
import com.zalrarel.driver.utils.ToastUtils
import com.zalrarel.driver.view.login.LoginView
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * Acts as the LoginView for its presenter and handles clicks for the code button, the login button
 * and the agreement text.
 */
class LoginActivity : DkBaseActivity<LoginView, LoginPresenter>(), LoginView, View.OnClickListener {

    private var codeBtn: AppCompatButton? = null
    private var mobileEdit: TextInputEditText? = null
    private var codeEdit: TextInputEditText? = null
    private var btnLogin: AppCompatButton? = null
    private var txtAgreement: AppCompatTextView? = null

    /**
     * Created in init and cleared in onDestroy; the SMS and login callbacks dereference it with
     * !!.
     */
    private var mHandler: CountDownHandler? = null
    /**
     * Stays null until an SMS code request succeeds; null counts as not a first login.
     */
    private var isFirstLogin: Boolean? = null
    /**
     * Seconds left in the countdown; starts at 60 and is reset to 60 when the countdown ends.
     */
    private var mCurrentSconds = MSG_TOTAL_SCEONDS


    companion object {
        /**
         * Message code used for each countdown tick.
         */
        private val MSG_GET_CODE = 1
        private val MSG_TOTAL_SCEONDS = 60

        /**
         * Carries no extras and is built on the application context.
         */
        @JvmStatic
        fun newIntent(): Intent { return Intent(App.getCoreApplication(), LoginActivity::class.java) }


    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter()
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // The handler must exist before any presenter callback arrives, since the callbacks use it
        // with !!.
        mHandler = CountDownHandler(this)

        initView()
    }

    private fun initView() {
        (findViewById(R.id.id_toolbar_title) as AppCompatTextView).text = getStringResource(R.string.login)
        codeBtn = findViewById(R.id.id_code_btn) as AppCompatButton
        codeBtn!!.setOnClickListener(this)
        mobileEdit = findViewById(R.id.id_mobile_edit) as TextInputEditText
        codeEdit = findViewById(R.id.id_code_edit) as TextInputEditText
        btnLogin = findViewById(R.id.id_btn_login) as AppCompatButton
        btnLogin!!.setOnClickListener(this)
        txtAgreement = findViewById(R.id.id_txt_zx_agreement) as AppCompatTextView
        txtAgreement!!.setOnClickListener(this)

        (findViewById(R.id.id_toolbar_left) as AppCompatImageView).setOnClickListener { finish() }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_layout
    }

    /**
     * 发送短信验证码.

     */
    fun getSmsCode() {

        val mobile = mobileEdit!!.text.toString()
        // An invalid number gets a toast from checkMobile and sends no request.
        if (checkMobile(mobile)) {
            //移动端用户登入码发送
            presenter.getSmsCode(getSmsCodeMap(mobile))
        }
    }

    /**
     * 检查输入的手机号码是否有效.

     */
    private fun checkMobile(mobile: String): Boolean {
        if (TextUtils.isEmpty(mobile)) {
            val msg = getStringResource(R.string.mobile_empty)
            ToastUtils.show(this, msg)
            return false
        }

        // Only the length is checked, so "1380013800" (10 characters) fails here, while any 11
        // characters pass.
        if (mobile.length != 11) {
            val msg = getStringResource(R.string.mobile_invalid)
            ToastUtils.show(this, msg)
            return false
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Finishes on request code 1 whatever the result code is, so returning from the
            // agreement screen also leaves login; its result and login data go on to our caller.
            1 -> {
                setResult(resultCode, data)
                finish()
            }
        }
    }

    /**
     * Serializes {"username": mobile} to JSON and lets URLHelper wrap it into the parameter map
     * that the presenter sends.
     */
    private fun getSmsCodeMap(mobile: String): HashMap<String, Any> {
        val map = hashMapOf<String, Any>("username" to mobile)
        val body = Gson().toJson(map)
        return URLHelper.sendLoginSms(body)
    }

    fun login() {
        val mobile = mobileEdit!!.text.toString()
        if (checkMobile(mobile)) {

            val code = codeEdit!!.text.toString()
            if (TextUtils.isEmpty(code)) {
                val msg = getStringResource(R.string.sms_code_empty)
                ToastUtils.show(this, msg)
                return
            }
            // A first login gets request code 1, which onActivityResult relays; null or false logs
            // in directly.
            if (isFirstLogin == true) {
                startActivityForResult(LoginAgreementWebActivity.newIntent(mobile, code), 1)
            } else {
                presenter.login(getLoginMap(mobile, code))
            }
        }
    }

    private fun getLoginMap(mobile: String, code: String): HashMap<String, Any> {

        // The JSON body carries the keys "mobile" and "smsCode".
        val map = java.util.HashMap<String, Any>()
        //用户名
        map.put("mobile", mobile)
        //验证码
        map.put("smsCode", code)
        val body = Gson().toJson(map)
        return URLHelper.login(body)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Dropping queued ticks stops the countdown from touching views after the screen is
        // destroyed.
        if (mHandler != null) {
            mHandler!!.removeCallbacksAndMessages(null)
        }
        mHandler = null
    }


    /**
     * Ends a countdown by clearing queued ticks, restoring the seconds and the button's normal
     * text, and making it clickable again.
     */
    private fun resetCountDown(act: LoginActivity) {
        act.mHandler!!.removeCallbacksAndMessages(null)
        act.mCurrentSconds = MSG_TOTAL_SCEONDS
        act.codeBtn!!.text = getStringResource(R.string.sms_code_tip_normal)
        act.codeBtn!!.isClickable = true
    }

    override fun onGetSmsCodeSuccess(model: CommonDataModel<LoginMsgModel>?) {
        if (model != null && model.success) {
            val successMsg = getStringResource(R.string.sms_code_success)
            ToastUtils.show(this, successMsg)
            isFirstLogin = model.data.isFirstLogin

            //启动验证码倒计时
            codeBtn!!.isClickable = false
            // Clears any countdown still running so that a second request does not start a second
            // chain of ticks; the first tick is sent at once.
            mHandler!!.removeCallbacksAndMessages(null)
            mHandler!!.sendEmptyMessage(MSG_GET_CODE)

        } else {

            val failMsg = getStringResource(R.string.sms_code_failure)
            ToastUtils.show(this, failMsg)
        }

        // Logs in both branches; a null model prints as "null".
        Log.e(TAG, "onGetSmsCodeSuccess:" + model.toString())
    }

    override fun onLoginSuccess(model: LoginModel?) {
        // A null model or an empty token counts as a failed login.
        if (model == null || TextUtils.isEmpty(model.token)) {
            val failMsg = getStringResource(R.string.login_failure)
            ToastUtils.show(this, failMsg)
            return
        }

        //登入成功后保存token
        Log.e(TAG, "登录成功")
        if (!TextUtils.isEmpty(model.token)) {
            SPUtils.put(CoreApplication.getCoreApplication(), "token", model.token)
        }
        // Reads the token back and logs only whether it is non-empty, not its value.
        val savedToken = SPUtils.get(CoreApplication.getCoreApplication(), "token", "") as String
        Log.e(TAG, "Get token:" + !TextUtils.isEmpty(savedToken))


        // Stops the countdown before the screen finishes.
        mHandler!!.removeCallbacksAndMessages(null)

        val data = Intent()
        // The caller reads the model from the "login" extra; the cast fails at runtime if
        // LoginModel is not Serializable.
        data.putExtra("login", model as Serializable)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.id_code_btn -> getSmsCode()
            R.id.id_btn_login -> login()
            R.id.id_txt_zx_agreement -> startActivity(UserAgreementActivity.newIntent(UserAgreementActivity.USER_AGREEMENT_TYPE, "http://api.example/api/mob/protocol.html"))
        }
    }

    /**
     * Holds the activity weakly, so queued delayed messages do not keep a finished screen alive.
     */
    private class CountDownHandler(activity: LoginActivity) : Handler() {
        private val mAct: WeakReference<LoginActivity>?

        init {
            this.mAct = WeakReference(activity)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_GET_CODE) {
                // Does nothing once the activity has been collected.
                val activity = mAct?.get() ?: return
                if (activity.mCurrentSconds <= 0) {
                    activity.resetCountDown(activity)
                    return
                }
                // The post-decrement shows the current value before lowering it: ticks show 60
                // down to 1, and the 61st tick sees 0 and resets, about 60 seconds after the
                // first.
                activity.codeBtn!!.text = "" + activity.mCurrentSconds-- + activity.resources.getString(R.string.sms_code_tip_waitting)
                // Each tick schedules the next one 1000 ms later.
                activity.mHandler!!.sendEmptyMessageDelayed(MSG_GET_CODE, 1000)
            }
        }
    }
}
