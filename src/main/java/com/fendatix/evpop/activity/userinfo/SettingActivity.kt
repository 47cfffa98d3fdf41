/*
 * Shows a settings screen with four rows and a logout button, all wired up once in init through
 * initView. The rows share one layout and have their labels set in code; the first row also shows
 * the installed version name. onClick sends each tapped row to its screen. Logout hands a request
 * to the presenter, clears the stored token and header, then opens the home screen.
 */
package com.fendatix.evpop.activity.userinfo

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.evpop.R
import com.fendatix.evpop.activity.HomeActivity
import com.fendatix.evpop.activity.UserAgreementActivity
import com.fendatix.evpop.app.App
import com.fendatix.evpop.presenter.userinfo.LogOutPresenter as SettingPresenter
import com.fendatix.evpop.view.userinfo.CommonDataErrorView as SettingView
import com.google.gson.Gson

class SettingActivity : DkBaseActivity<SettingView, SettingPresenter>(), View.OnClickListener, SettingView {

    /**
     * Only displays the version and has no click listener, so tapping this row does nothing.
     */
    private lateinit var mViewItem1: View// 版本号
    private lateinit var mViewItem2: View// 用户协议
    private lateinit var mViewItem3: View// 关于我们
    private lateinit var mViewItem4: View// 帮助中心
    private lateinit var mBtnLogOut: AppCompatButton// 登出

    override fun createPresenter(): SettingPresenter {
        return SettingPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting_layout
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        (this.findViewById<AppCompatImageView>(R.id.id_toolbar_left)).setOnClickListener { finish() }
        (this.findViewById<AppCompatTextView>(R.id.id_toolbar_title)).text = getStringResource(R.string.setting)
        initView()
    }
    private fun initView() {
        // Each row holds child text views id_txt_left and id_txt_right; the rows are told apart
        // only by these four container ids.
        mViewItem1 = this@SettingActivity.findViewById(R.id.id_item_1)
        mViewItem2 = this@SettingActivity.findViewById(R.id.id_item_2)
        mViewItem2.setOnClickListener(this)
        mViewItem3 = this@SettingActivity.findViewById(R.id.id_item_3)
        mViewItem3.setOnClickListener(this)
        mViewItem4 = this@SettingActivity.findViewById(R.id.id_item_4)
        mViewItem4.setOnClickListener(this)
        mBtnLogOut = this@SettingActivity.findViewById<AppCompatButton>(R.id.id_btn_log_out)
        mBtnLogOut.setOnClickListener(this)
        (mViewItem1.findViewById<AppCompatTextView>(R.id.id_txt_left)).text = "版本号"
        (mViewItem1.findViewById<AppCompatTextView>(R.id.id_txt_right)).text = localVersion()
        (mViewItem2.findViewById<AppCompatTextView>(R.id.id_txt_left)).text = "用户协议"
        (mViewItem3.findViewById<AppCompatTextView>(R.id.id_txt_left)).text = "关于我们"
        (mViewItem4.findViewById<AppCompatTextView>(R.id.id_txt_left)).text = "帮助中心"
    }

    // 获取本地App版本号
    private fun localVersion(): String {
        // Stays empty if the package lookup throws, so the version row and the About screen then
        // get an empty string.
        var versionName = ""
        try {
            val packageName = this@SettingActivity.packageName
            // Flag 0 asks for no extra package data; only versionName is read.
            val packageInfo: PackageInfo = this@SettingActivity.packageManager.getPackageInfo(packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return versionName
    }
    override fun onLogOut(model: CommonDataModel<*>) {
    }

    override fun onLogOutError(t: Throwable) {

    }

    /**
     * Dispatch is by view id; ids without a branch, such as id_item_1, fall through and do
     * nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.id_item_2 -> startActivity(UserAgreementActivity.newIntent(UserAgreementActivity.userAgreementType,
                    "http://api.example/api/mob/protocol.html"))
            R.id.id_item_4 -> startActivity(UserAgreementActivity.newIntent(UserAgreementActivity.userHelpcenterType,
                    "http://api.example/api/mob/help.html"))
            // The version is looked up again on each click rather than read from the version row.
            R.id.id_item_3 -> startActivity(AboutUsActivity.newIntent(localVersion()))


            // 登出
            R.id.id_btn_log_out -> logOut()
        }
    }

    /**
     * 登出参数
     */
    private fun map(): HashMap<String, Any> {
        // An empty map serializes with Gson to "{}", and that JSON is the only input
        // URLHelper.logOut receives to build the request parameters.
        val params: HashMap<String, Any> = HashMap()
        return URLHelper.logOut(Gson().toJson(params))
    }

    /**
     * 登出
     */
    fun logOut() {
        (presenter as SettingPresenter).logOut(map())
        // Runs straight after the presenter call, without waiting for onLogOut; the parameters
        // were built before the token is cleared.
        App.clearToken()
        App.setHeaderUrl(null)

        // Opens the home screen but does not finish this activity.
        startActivity(HomeActivity.newIntent())
    }

    companion object {
        @JvmStatic
        fun newIntent(): Intent {
            // Built from the application context with no extras.
            val intent = Intent(App.getCoreApplication(), SettingActivity::class.java)
            return intent
        }
    }
}
