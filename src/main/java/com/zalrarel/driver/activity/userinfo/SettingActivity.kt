/*
 * Shows the settings screen: a toolbar with a back arrow and a title, four rows, and a log-out
 * button. init sets up the toolbar first, then initView binds each row. Rows 2 to 4 and the button
 * all route taps through the single onClick, while row 1 only displays the installed version name.
 * Logging out hands a request body built by map() to the presenter, clears the stored token and
 * header URL, and opens the home screen.
 */
package com.zalrarel.driver.activity.userinfo

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View

import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.support.helper.URLHelper
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.activity.HomeActivity
import com.zalrarel.driver.activity.UserAgreementActivity
import com.zalrarel.driver.app.App
import com.zalrarel.driver.presenter.userinfo.SettingPresenter
import com.zalrarel.driver.view.userinfo.SettingView

/**
 * The activity is its own SettingView, so the presenter's log-out callbacks arrive in onLogOut and
 * onLogOutError.
 */
class SettingActivity : DkBaseActivity<SettingView, SettingPresenter>(), View.OnClickListener,
        SettingView {
    /**
     * Each row is a view from a shared layout that holds left and right text views, looked up by
     * id_txt_left and id_txt_right.
     */
    private lateinit var mViewItem1: View
    private lateinit var mViewItem2: View
    private lateinit var mViewItem3: View
    private lateinit var mViewItem4: View
    private lateinit var mBtnLogOut: AppCompatButton

    override fun createPresenter(): SettingPresenter {
        return SettingPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting_layout
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // The toolbar ids come from the base library's resources, not from this app's R.
        findViewById<AppCompatImageView>(com.fendatix.base.R.id.id_toolbar_left).setOnClickListener { finish() }
        findViewById<AppCompatTextView>(com.fendatix.base.R.id.id_toolbar_title).text = getStringResource(R.string.setting)
        initView()
    }

    private fun initView() {
        // Row 1 gets no click listener, so tapping the version row does nothing.
        mViewItem1 = findViewById(R.id.id_item_1)
        mViewItem2 = findViewById(R.id.id_item_2)
        mViewItem2.setOnClickListener(this)
        mViewItem3 = findViewById(R.id.id_item_3)
        mViewItem3.setOnClickListener(this)
        mViewItem4 = findViewById(R.id.id_item_4)
        mViewItem4.setOnClickListener(this)
        mBtnLogOut = findViewById(R.id.id_btn_log_out)
        mBtnLogOut.setOnClickListener(this)

        mViewItem1.findViewById<AppCompatTextView>(R.id.id_txt_left).text = "版本号"
        mViewItem1.findViewById<AppCompatTextView>(R.id.id_txt_right).text = localVersion()
        mViewItem2.findViewById<AppCompatTextView>(R.id.id_txt_left).text = "用户协议"
        mViewItem3.findViewById<AppCompatTextView>(R.id.id_txt_left).text = "关于我们"
        mViewItem4.findViewById<AppCompatTextView>(R.id.id_txt_left).text = "帮助中心"

    }

    /**
     * Reads versionName for this package from PackageManager; if the lookup throws, the stack
     * trace is printed and an empty string is returned.
     */
    private fun localVersion(): String {
        var versionName = ""
        try {
            var info = packageManager.getPackageInfo(packageName, 0)
            versionName = info.versionName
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
     * Dispatches by view id. Rows 2 and 4 both open UserAgreementActivity and differ only in the
     * type constant and the fixed page URL they pass.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.id_item_2 -> startActivity(UserAgreementActivity.newIntent(UserAgreementActivity.USER_AGREEMENT_TYPE,
                    "http://api.driver-app.example/api/mob/protocol.html"))
            R.id.id_item_4 -> startActivity(UserAgreementActivity.newIntent(UserAgreementActivity.USER_HELPCENTER_TYPE,
                    "http://api.driver-app.example/api/mob/help.html"))
            R.id.id_item_3 -> startActivity(AboutUsActivity.newIntent())
            R.id.id_btn_log_out -> logOut()
        }
    }

    /**
     * Serializes an empty HashMap with Gson, which gives the JSON text {}, and returns whatever
     * URLHelper.logOut builds from it.
     */
    private fun map(): HashMap<String, Any> {
        val gson = Gson()
        val map = HashMap<String, Any>()
        val jsonString = gson.toJson(map)
        return URLHelper.logOut(jsonString)
    }

    /**
     * The token and header URL are cleared right after the request goes to the presenter, without
     * waiting for onLogOut or onLogOutError.
     */
    fun logOut() {
        (presenter as SettingPresenter).logOut(map())
        App.clearToken()
        App.setHeaderUrl(null)
        startActivity(HomeActivity.createIntent())
    }

    companion object {
        @JvmStatic
        fun newIntent(): Intent {
            return Intent(App.getCoreApplication(), SettingActivity::class.java)
        }
    }
}
