/*
 * Shows the signed-in account's mobile number and installed version name, and routes each menu row
 * to its screen. On start it asks the presenter for server app info, built from the local version
 * code. When the presenter reports an AppInfoModel with forceupdate 2, the model is kept and the
 * version row is relabelled, and tapping that row opens an update dialog whose confirm button
 * downloads the APK. Download callbacks drive a progress dialog that is built once and reused, and
 * dismissing that dialog also finishes the activity. Logout hands a request to the presenter,
 * clears the stored token and header URL, and opens the home screen.
 */
package com.zalrarel.driver.kotlin.activity.user

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.AppInfoModel
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.model.UserModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.base.support.utils.T
import com.fendatix.common.base.BaseActivity
import com.fendatix.common.download.RetrofitDownloadAdapter
import com.fendatix.common.download.RetrofitDownloadConfig
import com.fendatix.common.download.RetrofitDownloadManager
import com.fendatix.common.utils.java.PreferenceUtils
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.activity.UserAgreementActivity
import com.zalrarel.driver.activity.userinfo.AboutUsActivity
import com.zalrarel.driver.app.App
import com.zalrarel.driver.presenter.kotlin.more.MorePresenter
import com.zalrarel.driver.utils.ToastUtils
import com.zalrarel.driver.view.kotlin.more.MoreView
import com.zalrarel.driver.kotlin.activity.home.HomeActivity
import java.io.File
import java.util.HashMap

/**
 * 更多资料页面
 */

class MoreActivitykt : DkBaseActivity<MoreView, MorePresenter>(), MoreView, View.OnClickListener {

    // 服务器上的App信息
    private var appInfoModel: AppInfoModel? = null

    /**
     * These views are inflated once, on the first progress callback, and then reused for every
     * later update of the same download dialog.
     */
    private var uploadDialogView: View? = null
    private var progressBar: ProgressBar? = null
    private var tipLeft: AppCompatTextView? = null
    private var tipRight: AppCompatTextView? = null
    /**
     * Holds only the download progress dialog; the update prompt in showUpdateInfoDialog is a
     * local variable of the same name that hides this field.
     */
    private var materialDialog: MaterialDialog? = null
    private val handler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int {
        return R.layout.activity_more_activitykt
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
        // The request is sent once per init, and its answer arrives later through
        // onGetUpdateInfoSuccess.
        presenter.getAppInfo(getAppInfoMap())
    }

    private fun initView() {
        findViewById<AppCompatTextView>(R.id.id_toolbar_title).setText("更多")
        findViewById<TextView>(R.id.txt_logout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_help_center).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_use_agreement).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_use_feedback).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_version).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_aboutus).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        findViewById<TextView>(R.id.id_txt_coupon).setText(packageManager.getPackageInfo(packageName, 0).versionName)
        findViewById<AppCompatTextView>(R.id.id_toolbar_title).setText("更多")

        // The cast needs the launching intent to carry a UserModel under "model", as newIntent
        // provides; without that extra the cast throws and the screen fails to open.
        var model = intent.getSerializableExtra("model") as UserModel
        findViewById<TextView>(R.id.txt_nowAccount).setText(model.mobile)
    }

    override fun onClick(v: View?) {
        val id = v?.id

        // Each branch compares the clicked id with the id of the matching view, so only the six
        // views registered in initView reach here; the toolbar back button has its own listener.
        if (id == findViewById<TextView>(R.id.txt_logout).id) {
            logOut()
        } else if (id == findViewById<LinearLayout>(R.id.layout_help_center).id) {
            startActivity(UserAgreementActivity.newIntent(UserAgreementActivity.getUserHelpcenterType(),
                    "http://api.driverapp.example/api/mob/help.html"))
        } else if (id == findViewById<LinearLayout>(R.id.layout_use_agreement).id) {
            startActivity(UserAgreementActivity.newIntent(UserAgreementActivity.getUserAgreementType(),
                    "http://api.driverapp.example/api/mob/protocol.html"))
        } else if (id == findViewById<LinearLayout>(R.id.layout_use_feedback).id) {
            startActivity(FeedBackActivitykt.newIntent())
        } else if (id == findViewById<LinearLayout>(R.id.layout_version).id) {
            // Only forceupdate 2 counts as an available update, so any other value, or no server
            // answer yet, shows the up-to-date toast. The !! reads expect url, script and version
            // to be present whenever forceupdate is 2.
            if (appInfoModel != null && appInfoModel?.forceupdate == 2) {
                val url = appInfoModel?.url!!
                val script = appInfoModel?.script!!
                val version = appInfoModel?.version!!
                showUpdateInfoDialog(url, false, script, version)
            } else {
                ToastUtils.show(this, "当前已是最新版本")
            }
        } else if (id == findViewById<LinearLayout>(R.id.layout_aboutus).id) {
            startActivity(AboutUsActivity.newIntent())
        }


    }

    override fun createPresenter(): MorePresenter {
        return MorePresenter()
    }

    /**
     * The logout result is ignored here, because logOut has already cleared the session and moved
     * to the home screen.
     */
    override fun onLogOut(model: CommonDataModel<*>) {

    }

    /**
     * Only a forceupdate of 2 stores the model; otherwise appInfoModel stays null and the row
     * keeps the installed version name set in initView.
     */
    override fun onGetUpdateInfoSuccess(model: CommonDataModel<AppInfoModel>) {
        if (model.data != null) {
            if (model.data.forceupdate == 2) {
                findViewById<TextView>(R.id.id_txt_coupon).setText(model.data.version + "(检测到新版本)")
                appInfoModel = model.data
            }
            PreferenceUtils.getString(rxContext, "appVersion")
        }
    }

    private fun getLogOutMap(): HashMap<String, Any> {
        // The logout body is an empty JSON object, which URLHelper.logOut wraps into the request
        // parameters.
        val params = HashMap<String, Any>()
        return URLHelper.logOut(Gson().toJson(params))
    }

    /**
     * 获取更新信息
     */
    private fun getAppInfoMap(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        // Platform is sent as 0 and appVersion is the version code as text; for example,
        // versionCode 12 is sent as "12".
        params.put("platform", 0)
        params.put("appName", "EVPOP")
        params.put("appKey", URLHelper.appSecret)
        params.put("appVersion", localVersion)
        return URLHelper.getAppInfo(Gson().toJson(params))
    }

    /**
     * The request goes to the presenter before the token and header URL are cleared, and
     * HomeActivity starts without waiting for onLogOut.
     */
    fun logOut() {
        presenter.logOut(getLogOutMap())
        App.clearToken()
        App.setHeaderUrl(null)
        startActivity(HomeActivity.newIntent())
    }

    /**
     * Uses versionCode, not versionName, and yields an empty string if the package lookup throws.
     */
    private val localVersion: String
        get() {
            var localVersion = ""
            try {
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                localVersion = packageInfo.versionCode.toString() + ""
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return localVersion
        }


    /**
     * 弹出更新日志对话框
     *
     * @param updateInfo   升级日志
     */
    private fun showUpdateInfoDialog(url: String, needUpdate: Boolean, updateInfo: String, version: String) {
        val updateDialogView = LayoutInflater.from(rxContext).inflate(R.layout.dialog_app_update_more, null)
        // An empty changelog leaves the layout's default message text in place.
        if (!TextUtils.isEmpty(updateInfo)) {
            updateDialogView.findViewById<TextView>(R.id.txt_updata_msg).setText(updateInfo)
        }
        // The dialog cannot be cancelled by back or outside taps, so only its buttons act on it;
        // the confirm button starts the download.
        val materialDialog = MaterialDialog.Builder(this)
                .customView(updateDialogView, false)
                .positiveText(getStringResource(R.string.update))
                .negativeText(getStringResource(R.string.cancel))
                .cancelable(false)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        downloadApk(url)
                    }
                })
                .onNegative(MaterialDialog.SingleButtonCallback { dialog, _ -> dialog.dismiss() })
                .build()
        materialDialog.show()
    }

    /**
     * 开始下载
     * 下载完毕后，系统会自动安装apk
     */
    private fun downloadApk(url: String) {

        // The APK always goes to the same path in the app-specific external files directory, so
        // each new download targets the file from the previous one.
        val downloadApkPath = getExternalFilesDir(null).toString() + File.separator + "evpop.apk"
        val file = File(downloadApkPath)
        val config = RetrofitDownloadConfig.Builder(this)
                .setSavingFile(file)
                .setNotification(null)
                .setAutoInstallApk(true)
                .setRetrofitDownloadAdapter(object : RetrofitDownloadAdapter() {
                    override fun onDownloading(id: Int, message: String, total: Long, downloaded: Long) {
                        super.onDownloading(id, message, total, downloaded)
                        Log.e(BaseActivity.TAG, "downloaded size:" + downloaded + "," + total)
                        // Skips the update when the total size is unknown or zero, which avoids
                        // dividing by zero; for example, 2,500,000 of 10,000,000 bytes gives 0.25
                        // × 100 = 25.
                        if (total > 0) {
                            showDownloadProgressDialog((downloaded * 1.0f / total * 100).toInt())
                        }
                    }

                    override fun onDownloadSuccess(id: Int, message: String) {
                        super.onDownloadSuccess(id, message)
                        Log.e(BaseActivity.TAG, "onDownloadSuccess:" + message)
                        dismissUploadProgressDialog()
                    }

                    override fun onDownloadFailure(id: Int, message: String) {
                        super.onDownloadFailure(id, message)
                        dismissUploadProgressDialog()
                        Log.e(BaseActivity.TAG, "onDownloadFailure:" + message)
                        T.showShort(this@MoreActivitykt, getStringResource(R.string.download_failure) + ":" + message)
                    }

                    override fun onDownloadError(e: Throwable) {
                        super.onDownloadError(e)
                        Log.e(BaseActivity.TAG, "onDownloadError:" + e)
                        T.showShort(this@MoreActivitykt, getStringResource(R.string.download_failure) + ":" + e)
                        dismissUploadProgressDialog()
                    }
                })
                .build()

        val downloadManager = RetrofitDownloadManager(config)
        downloadManager.downloadFile(url)
    }

    /**
     * The first call only creates and shows the dialog and does not apply its progress value;
     * later calls made while the dialog is showing update the bar and both labels.
     */
    private fun showDownloadProgressDialog(progress: Int) {
        if (uploadDialogView == null) {
            uploadDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_download_layout, null)
            progressBar = uploadDialogView!!.findViewById<ProgressBar>(com.fendatix.base.R.id.id_progress_bar)
            tipLeft = uploadDialogView!!.findViewById<AppCompatTextView>(R.id.id_percent_tip_left)
            tipRight = uploadDialogView!!.findViewById<AppCompatTextView>(R.id.id_percent_tip_right)
        }

        if (materialDialog == null) {
            materialDialog = MaterialDialog.Builder(this)
                    .customView(uploadDialogView!!, false)
                    .cancelable(false)
                    .build()
        }
        if (!materialDialog!!.isShowing) {
            materialDialog!!.show()
        } else {
            // For example, progress 25 sets the bar to 25 and the labels to "25%" and "25/100".
            progressBar!!.progress = progress
            tipLeft!!.setText("$progress%")
            tipRight!!.setText("$progress/100")
        }
    }

    /**
     * Dismissing also finishes the activity, so a finished or failed download closes this screen.
     * If the dialog was never shown, for example when the download fails before any sized progress
     * arrives, neither step happens.
     */
    private fun dismissUploadProgressDialog() {
        if (materialDialog != null && materialDialog!!.isShowing) {
            materialDialog!!.dismiss()
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending callbacks or messages still queued on the main-thread handler.
        handler.removeCallbacksAndMessages(null)
    }

    companion object {

        @JvmStatic
        fun newIntent(model: UserModel): Intent {
            val intent = Intent(App.getCoreApplication(), MoreActivitykt::class.java)
            intent.putExtra("model", model)
            return intent
        }
    }

}
