/*
 * Runs the SMS-code login screen: a valid mobile number requests a code through SmsLoginPresenter,
 * and a successful reply starts a one-second countdown on the code button. The presenter reports
 * back through the LoginView callbacks showLoginMessage and showLogin. The code reply sets
 * isFirstLogin, which decides whether the login button first opens the agreement page or logs in
 * directly. A successful login stores the token in SPUtils and returns the LoginModel to the
 * caller. init must run first because it creates mHandler, which the countdown and callbacks
 * dereference with !!.
 */
package com.fendatix.evpop.activity.login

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
import com.fendatix.evpop.R
import com.fendatix.evpop.activity.UserAgreementActivity
import com.fendatix.evpop.app.App
import com.fendatix.evpop.view.login.LoginView
import com.fendatix.evpop.login.SmsLoginPresenter
import com.fendatix.evpop.util.toast
import com.google.gson.Gson
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * 登录
 */
class LoginActivity : DkBaseActivity<LoginView, SmsLoginPresenter>(), LoginView, View.OnClickListener {
    /** 获取验证码按钮 */
    private var codeBtn: AppCompatButton? = null
    /** 手机号输入框 */
    private var mobileEdit: TextInputEditText? = null
    /** 验证码输入框 */
    private var codeEdit: TextInputEditText? = null
    /** 登录按钮 */
    private var btnLogin: AppCompatButton? = null
    /** 用户协议 */
    private var txtAgreement: AppCompatTextView? = null
    /** 计时器 */
    private var mHandler: CountDownHandler? = null
    /** 是否第一次登录 */
    private var isFirstLogin: Boolean? = null
    /** 当前计时器计时 */
    private var mCurrentSconds = MSG_TOTAL_SCEONDS

    companion object {

        /**
         * 启动intent
         */
        @JvmStatic
        fun newIntent(): Intent =
                Intent(App.getCoreApplication(), LoginActivity::class.java)

        /**
         * What identifies a countdown tick in CountDownHandler.
         */
        private val MSG_GET_CODE = 1
        /**
         * Countdown length in seconds, and the value mCurrentSconds is reset to.
         */
        private val MSG_TOTAL_SCEONDS = 60

    }

    override fun createPresenter(): SmsLoginPresenter = SmsLoginPresenter()

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // The handler must exist before any presenter callback, since showLoginMessage and
        // showLogin use it with !!.
        mHandler = CountDownHandler(this)
        initViews()
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        val title = findViewById<AppCompatTextView>(R.id.id_toolbar_title)
        title.text = getStringResource(R.string.login)
        codeBtn = findViewById<AppCompatButton>(R.id.id_code_btn)
        codeBtn!!.setOnClickListener(this)
        mobileEdit = findViewById<TextInputEditText>(R.id.id_mobile_edit)
        codeEdit = findViewById<TextInputEditText>(R.id.id_code_edit)
        btnLogin = findViewById<AppCompatButton>(R.id.id_btn_login)
        btnLogin!!.setOnClickListener(this)
        txtAgreement = findViewById<AppCompatTextView>(R.id.id_txt_zx_agreement)
        txtAgreement!!.setOnClickListener(this)

        val imgLeft = findViewById<AppCompatImageView>(R.id.id_toolbar_left)
        imgLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        imgLeft.setOnClickListener { finish() }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_layout
    }

    fun getSmsCode() {
        // The request is sent only after checkMobile passes, so empty or wrong-length numbers show
        // a toast instead.
        if (checkMobile(mobileEdit!!.text.toString())) {
            presenter.getSmsCode(getSmsCodeMap(mobileEdit!!.text.toString()))
        }
    }

    /**
     * 检查手机号是否填写正确
     */
    private fun checkMobile(mob: String): Boolean {
        if (TextUtils.isEmpty(mob)) {
            this.toast(getStringResource(R.string.mobile_empty))
            return false
        }
        // Only the length is checked, so any 11 characters pass.
        if (mob.length != 11) {
            this.toast(getStringResource(R.string.mobile_invalid))
            return false
        }
        return true
    }

    /**
     * 条约界面返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 1 comes from login() when the agreement page is opened, and any result
            // from it closes this screen.
            1 ->
                //退出界面
                finish()
        }
    }

    /**
     * 发送获取短信验证码数据
     */
    private fun getSmsCodeMap(username: String): HashMap<String, Any> {
        // The mobile number goes into JSON under the key "username", and the map built from it by
        // URLHelper.sendLoginSms is passed to the presenter.
        return URLHelper.sendLoginSms(Gson().toJson(hashMapOf(
                "username" to username
        )))
    }

    /**
     * 登录请求
     */
    fun login() {
        if (checkMobile(mobileEdit!!.text.toString())) {
            val smsCode = codeEdit!!.text.toString()
            if (TextUtils.isEmpty(smsCode)) {
                this.toast(getStringResource(R.string.sms_code_empty))
                return
            }

            //第一次登录，需要满足登录条件协议
            if (isFirstLogin != null) {
                if (isFirstLogin!!) {
                    // The agreement activity receives the number and code, and its return is
                    // handled in onActivityResult.
                    startActivityForResult(
                            LoginAgreementWebActivity.newIntent(
                                    mobileEdit!!.text.toString(), smsCode),
                            1
                    )
                    return
                }
            }
            //请求登录
            presenter.loginBySmsCode(getLoginMap(mobileEdit!!.text.toString(), smsCode))
        }
    }

    /**
     * 登录使用数据
     */
    private fun getLoginMap(username: String, smsCode: String): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        // The login body uses the key "mobile", while the code request uses "username".
        map.put("mobile", username)
        map.put("smsCode", smsCode)
        return URLHelper.login(Gson().toJson(map))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing queued ticks stops the delayed countdown chain from running after the screen is
        // gone.
        if (mHandler != null) {
            mHandler!!.removeCallbacksAndMessages(null)
        }
        mHandler = null
    }

    /**
     * Cancels pending ticks, restores the 60-second start value and the normal button text, and
     * makes the button clickable again.
     */
    private fun resetCountDown(act: LoginActivity) {
        act.let {
            val handler = it.mHandler!!
            handler.removeCallbacksAndMessages(null)
            it.mCurrentSconds = MSG_TOTAL_SCEONDS
            it.codeBtn!!.text = getStringResource(R.string.sms_code_tip_normal)
            it.codeBtn!!.isClickable = true
        }
    }

    override fun showLoginMessage(model: CommonDataModel<LoginMsgModel>?) {
        if (model != null && model.success) {
            this.toast(getStringResource(R.string.sms_code_success))
            // Remembered here so that a later login() can choose between the agreement page and a
            // direct login.
            isFirstLogin = model.data.isFirstLogin
            //设置不可点击
            codeBtn!!.isClickable = false
            // Any countdown chain already queued is cleared first, so only one tick runs per
            // second.
            mHandler!!.removeCallbacksAndMessages(null)
            // The first tick is sent at once, so the button changes text immediately.
            mHandler!!.sendEmptyMessage(MSG_GET_CODE)
        } else {
            this.toast(getStringResource(R.string.sms_code_failure))
        }

        Log.e(TAG, "onGetSmsCodeSuccess:" + model.toString())
    }

    override fun showLogin(loginModel: LoginModel?) {
        if (loginModel != null && !TextUtils.isEmpty(loginModel.token)) {
            // 登录成功
            Log.e(TAG, "登录成功")
            if (!TextUtils.isEmpty(loginModel.token)) {
                SPUtils.put(CoreApplication.getCoreApplication(), "token", loginModel.token)
            }
            // The token is read back with an empty default, and only whether it is empty is
            // logged, not the token itself.
            val savedToken = SPUtils.get(CoreApplication.getCoreApplication(), "token", "") as String
            Log.e(TAG, "Get token:" + if (savedToken.isEmpty()) "empty" else "saved")
            mHandler!!.removeCallbacksAndMessages(null)
            val intent = Intent()
            // The cast needs LoginModel to be Serializable. The caller receives it under "login"
            // together with RESULT_OK.
            intent.putExtra("login", loginModel as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            this.toast(getStringResource(R.string.login_failure))
        }
    }

    override fun onClick(v: View) {
        // Dispatches on the id of the clicked view. Only the three views registered in initViews
        // reach this method.
        when (v.id) {
        //获取验证码
            R.id.id_code_btn -> {
                getSmsCode()
            }
        //登录
            R.id.id_btn_login -> {
                login()
            }
        //用户使用协议
            R.id.id_txt_zx_agreement -> {
                //跳转到用户使用协议
                startActivity(UserAgreementActivity.newIntent(
                        UserAgreementActivity.userAgreementType,
                        "http://api.service.example/api/mob/protocol.html"))
            }
        }
    }

    /**
     * 倒计时Handler
     */
    private class CountDownHandler(act: LoginActivity) : Handler() {
        /**
         * The weak reference keeps delayed messages from holding the activity. When get() returns
         * null, the tick is dropped.
         */
        private val mAct = WeakReference<LoginActivity>(act)


        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            if (msg.what == MSG_GET_CODE) {
                mAct.get()?.let {
                    // For example, ticks showing 60 down to 1 each take one second. The next tick
                    // finds 0 and resets the button, about 60 seconds after the start.
                    if (it.mCurrentSconds <= 0) {
                        //重置定时器
                        it.resetCountDown(it)
                        return
                    }
                    // The post-decrement shows the current value and then lowers it, so the first
                    // tick shows 60 and leaves 59.
                    it.codeBtn!!.text = (it.mCurrentSconds--)
                            .toString() + it.resources.getString(R.string.sms_code_tip_waitting)
                    // Each tick schedules the next one, which keeps the chain running until the
                    // value reaches 0 or the messages are removed.
                    it.mHandler!!.sendEmptyMessageDelayed(MSG_GET_CODE, 1000)
                }
            }
        }
    }
}
