/*
 * Splash screen that checks for an app update and the runtime permissions before moving to the ad
 * screen. init requests app info when the network is up; the answer arrives in showAppInfo, which
 * may open an update dialog and set updatePending. onStart, after the GPS check passes, walks
 * through location, storage and phone-state permissions and, once all pass, posts a delayed
 * navigation runnable; jumpToAd does nothing while an update is pending. Choosing to update
 * downloads the APK with a progress dialog and closes the screen when the download ends, while
 * cancelling either quits (forced update) or goes on to the ad screen.
 */
package com.fendatix.evpop.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fendatix.base.activity.DkBasePermissionActivity;
import com.fendatix.base.model.AppInfoModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.base.support.utils.GpsUtils;
import com.fendatix.base.support.utils.NetUtils;
import com.fendatix.base.support.utils.T;
import com.fendatix.common.base.BasePresenter;
import com.fendatix.common.download.RetrofitDownloadAdapter;
import com.fendatix.common.download.RetrofitDownloadConfig;
import com.fendatix.common.download.RetrofitDownloadManager;
import com.fendatix.common.utils.java.PreferenceUtils;
import com.fendatix.evpop.R;
import com.fendatix.evpop.activity.ad.AdActivity;
import com.fendatix.evpop.view.AppInfoView;
import com.fendatix.evpop.presenter.AppInfoPresenter;
import com.fendatix.evpop.service.push.DataPushService;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

/**
 * 这是启动页界面
 */

public class SplashActivity extends DkBasePermissionActivity implements
        DkBasePermissionActivity.OnSinglePermissionRequestCallBack, AppInfoView {
    /**
     * Static and bound to the main looper, so it is shared by every instance; onDestroy clears all
     * of its pending callbacks.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private Class pushServiceClass = DataPushService.class;

    private ProgressBar progressBar;
    private AppCompatTextView percentLeftText;
    private AppCompatTextView percentRightText;
    private View downloadView;
    private MaterialDialog downloadDialog;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash_layout;
    }

    protected AppInfoPresenter newPresenter() {
        return new AppInfoPresenter();
    }

    /**
     * Once true, jumpToAd no longer navigates and only the update dialog's buttons move on.
     */
    private boolean updatePending = false;

    /**
     * forceupdate 1 opens a forced dialog. With 2 the dialog is optional and skipped when the
     * stored "appVersion" equals the offered version: stored "12" and offered "12" shows nothing,
     * offered "13" shows it. Other values or an empty url leave updatePending false.
     */
    @Override
    public void showAppInfo(CommonDataModel<AppInfoModel> data) {
        if (data != null && data.data != null && data.data.forceupdate == 1
                && !TextUtils.isEmpty(data.data.url)) {
            updatePending = true;
            showUpdateDialog(data.data.url, true, data.data.script, data.data.version);
        } else if (data != null && data.data != null && data.data.forceupdate == 2
                && !TextUtils.isEmpty(data.data.url)) {
            String version = PreferenceUtils.getString(getRxContext(), "appVersion");
            if (TextUtils.isEmpty(version) || !version.equals(data.data.version)) {
                updatePending = true;
                showUpdateDialog(data.data.url, false, data.data.script, data.data.version);
            }
        }
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setSinglePermissionRequestCallBack(this);
        requestAppInfo();
    }

    /**
     * With no connection no request is made, updatePending stays false and the delayed jump goes
     * ahead.
     */
    private void requestAppInfo() {
        if (NetUtils.isConnected(this)) {
            ((AppInfoPresenter) presenter).loadAppInfo(buildAppInfoParams());
        }
    }

    /**
     * The version sent is the numeric version code as a string, or "" when it cannot be read.
     */
    private HashMap<String, Object> buildAppInfoParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("platform", 0);
        params.put("appName", "EVPOP");
        params.put("appKey", URLHelper.appSecret);
        params.put("appVersion", getVersionCode());
        return URLHelper.getAppInfo(new Gson().toJson(params));
    }

    private String getVersionCode() {
        String ver = "";
        try {
            ver = this.getPackageManager().
                    getPackageInfo(this.getPackageName(), 0).versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }

    private void clearPendingJump() {
    }

    /**
     * The runnable is posted on the shared static handler, so onDestroy can cancel it.
     */
    private void postJumpDelayed(int delayMillis) {
        mainHandler.postDelayed(SplashNavigateRunnable.create(this), delayMillis);
    }

    final void jumpToAd() {
        if (!updatePending) {
            startActivity(AdActivity.newIntent());
            finish();
        }
    }

    /**
     * The && chain stops at the first permission call that returns false; the rest of the chain
     * then continues from onPermissionAllowed. When the GPS check fails, nothing is scheduled
     * here. onStart runs again on every return to the screen, so the checks repeat.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (GpsUtils.checkGpsSettting(this)) {
            if (dealWithPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                    getStringResource(R.string.location_permission_tip)) && dealWithPermission
                    (Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            getStringResource(R.string.file_permission_tip)) && dealWithPermission
                    (Manifest.permission.READ_PHONE_STATE,
                            getStringResource(R.string.state_permission_tip))) {
                jumpAfterDelay(3000);
            }
        }
    }

    /**
     * Continues the chain from the permission just granted, in the order location, storage, phone
     * state; each branch posts a 2000 ms jump once the remaining calls return true. For example,
     * after location is granted, storage and phone state are checked before the jump is posted.
     */
    @Override
    public void onPermissionAllowed(String permission) {
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)
                && dealWithPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getStringResource(R.string.file_permission_tip))
                && dealWithPermission(Manifest.permission.READ_PHONE_STATE,
                getStringResource(R.string.state_permission_tip))) {
            jumpAfterDelay(2000);
        }
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && dealWithPermission(Manifest.permission.READ_PHONE_STATE,
                getStringResource(R.string.state_permission_tip))) {
            jumpAfterDelay(2000);
        }
        if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            jumpAfterDelay(2000);
        }
    }

    /**
     * Any denial closes the splash screen without navigating.
     */
    @Override
    public void onPermissionDenied(String permission) {
        finish();
    }

    private void jumpAfterDelay(int delayedTime) {
        clearPendingJump();
        postJumpDelayed(delayedTime);
    }

    /**
     * For a forced update the ignore checkbox is hidden, and the dialog cannot be cancelled, so
     * only its two buttons close it.
     */
    private void showUpdateDialog(String url, boolean forcedUpdate, String script, String version) {
        View content = LayoutInflater.from(getRxContext()).inflate(R.layout.dialog_app_update,
                null);
        CheckBox ignored = (CheckBox) content.findViewById(R.id.cb_dialog_app_up);
        if (forcedUpdate) {
            ignored.setVisibility(View.GONE);
        }
        ignored.setOnCheckedChangeListener(SplashIgnoreVersionListener.create(this, version));
        if (!TextUtils.isEmpty(script)) {
            ((TextView) content.findViewById(R.id.txt_updata_msg)).setText("" + script);
        }
        new MaterialDialog.Builder(this)
                .customView(content, false)
                .positiveText(getStringResource(R.string.update))
                .negativeText(getStringResource(R.string.cancel))
                .cancelable(false)
                .onPositive(SplashDownloadClickListener.create(this, url))
                .onNegative(UpdateChoiceListener.create(this, forcedUpdate))
                .build()
                .show();
    }

    /**
     * Checking stores the offered version under "appVersion", which makes showAppInfo skip an
     * optional update to that same version; unchecking stores an empty value so the dialog comes
     * back.
     */
    void saveIgnoredVersion(String version, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            PreferenceUtils.putString(getRxContext(), "appVersion", version);
        } else {
            PreferenceUtils.putString(getRxContext(), "appVersion", "");
        }
    }

    void startApkDownload(String url, MaterialDialog dialog, DialogAction which) {
        downloadApkFile(url);
    }

    /**
     * Cancelling a forced update quits the app screen; cancelling an optional one goes straight to
     * the ad screen, since updatePending keeps the delayed jump from doing so.
     */
    void onUpdateChoice(boolean forcedUpdate, MaterialDialog dialog, DialogAction which) {
        if (forcedUpdate) {
            finish();
        } else {
            startActivity(AdActivity.newIntent());
            finish();
        }
    }

    /**
     * The APK is saved as evpop.apk in the app's external files directory, with no notification
     * and auto-install enabled.
     */
    private void downloadApkFile(String url) {
        File saveFile = new File(getExternalFilesDir(null) + File.separator + "evpop.apk");
        RetrofitDownloadConfig config = new RetrofitDownloadConfig.Builder(this)
                .setSavingFile(saveFile)
                .setNotification(null)
                .setAutoInstallApk(true)
                .setRetrofitDownloadAdapter(new RetrofitDownloadAdapter() {
                    @Override
                    public void onDownloading(int id, String url, long total, long current) {
                        super.onDownloading(id, url, total, current);
                        Log.e(SplashActivity.TAG, "downloaded size:" + current + "," + total);
                        if (total > 0) {
                            // The percentage comes from the byte counts, e.g. 512000 of 1024000
                            // gives 50; a total of 0 or less shows no progress.
                            showDownloadProgress((int) ((float) current / total * 100));
                        }
                    }

                    @Override
                    public void onDownloadSuccess(int id, String path) {
                        super.onDownloadSuccess(id, path);
                        Log.e(SplashActivity.TAG, "onDownloadSuccess:" + path);
                        dismissDownloadDialog();
                    }

                    @Override
                    public void onDownloadFailure(int id, String errMsg) {
                        super.onDownloadFailure(id, errMsg);
                        dismissDownloadDialog();
                        Log.e(SplashActivity.TAG, "onDownloadFailure:" + errMsg);
                        T.showShort(SplashActivity.this, getStringResource(R.string
                                .download_failure) + ":" + errMsg);
                    }

                    @Override
                    public void onDownloadError(Throwable throwable) {
                        super.onDownloadError(throwable);
                        Log.e(SplashActivity.TAG, "onDownloadError:" + throwable);
                        T.showShort(SplashActivity.this, getStringResource(R.string
                                .download_failure) + ":" + throwable);
                        dismissDownloadDialog();
                    }
                })
                .build();
        RetrofitDownloadManager manager = new RetrofitDownloadManager(config);
        manager.downloadFile(url);
    }

    /**
     * The view and dialog are built once; the first call only shows the dialog, and later calls
     * write the value, e.g. 50 gives "50%" and "50/100".
     */
    private void showDownloadProgress(int percent) {
        if (downloadView == null) {
            downloadView = LayoutInflater.from(this).inflate(R.layout.dialog_download_layout,
                    null);
            progressBar = (ProgressBar) downloadView.findViewById(R.id.id_progress_bar);
            percentLeftText = (AppCompatTextView) downloadView.findViewById(R.id
                    .id_percent_tip_left);
            percentRightText = (AppCompatTextView) downloadView.findViewById(R.id
                    .id_percent_tip_right);
        }
        if (downloadDialog == null) {
            downloadDialog = new MaterialDialog.Builder(this)
                    .customView(downloadView, false)
                    .cancelable(false)
                    .build();
        }
        if (!downloadDialog.isShowing()) {
            downloadDialog.show();
        } else {
            progressBar.setProgress(percent);
            percentLeftText.setText(percent + "%");
            percentRightText.setText(percent + "/100");
        }
    }

    /**
     * The activity finishes only when the dialog was showing, so a failure before any progress
     * leaves the screen open with just a toast.
     */
    private void dismissDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending jump so none can run after the activity is gone.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
