/*
 * Startup screen that checks for an app update and, unless one is offered, moves on to AdActivity
 * after a delay. init asks the presenter for app info when the network is up. showAppInfo may open
 * a forced or optional update dialog and set forceUpdating, which makes the pending navigation
 * stand down. onStart and onPermissionAllowed walk GPS and three permissions in order, and only a
 * fully granted chain schedules navigation on the shared main-thread handler. Accepting an update
 * downloads the APK behind a progress dialog and closes the screen when that dialog is dismissed.
 */
package com.zalrarel.driver.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.google.gson.Gson;
import com.zalrarel.driver.R;
import com.zalrarel.driver.activity.ad.AdActivity;
import com.zalrarel.driver.presenter.SplashPresenter;
import com.zalrarel.driver.service.push.DataPushService;
import com.zalrarel.driver.view.SplashView;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

/**
 * 闪屏页
 */
public class SplashActivity extends DkBasePermissionActivity implements DkBasePermissionActivity
        .OnSinglePermissionRequestCallBack, SplashView {
    /**
     * A static handler on the main looper carries the delayed navigation; onDestroy clears
     * everything pending on it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private View downloadView;
    private ProgressBar downloadProgressBar;
    private AppCompatTextView percentLeftText, percentRightText;
    private MaterialDialog downloadDialog;
    //后台Service类
    private Class serviceClass = DataPushService.class;

    //标记正在升级的状态
    private boolean forceUpdating = false;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash_layout;
    }


    protected SplashPresenter newPresenter() {
        return new SplashPresenter();
    }

    /**
     * Code 1 always shows a forced dialog. Code 2 shows an optional one unless the stored
     * "appVersion" equals the offered version, which happens when the user ticked the checkbox for
     * that version earlier. Both need a non-empty url. Example: stored "5" and offered "5" gives
     * no dialog and navigation proceeds; offered "6" shows it. Any other code leaves forceUpdating
     * false.
     */
    @Override
    public void showAppInfo(CommonDataModel<AppInfoModel> result) {
        // A reply that comes after the splash has already moved on is dropped.
        if (isFinishing()) return;
        if (result != null && result.data != null && result.data.forceupdate == 1 && !TextUtils.isEmpty(result.data.url)) {
            // Set before the dialog appears, so the delayed navigation sees it when it fires and
            // stands down; the dialog buttons then decide what happens.
            forceUpdating = true;
            showUpdateDialog(result.data.url, true, result.data.script, result.data.version);
        } else if (result != null && result.data != null && result.data.forceupdate == 2 && !TextUtils.isEmpty(result.data.url)) {
            String appversion = PreferenceUtils.getString(getRxContext(), "appVersion");
            if (TextUtils.isEmpty(appversion) || !appversion.equals(result.data.version)) {
                forceUpdating = true;
                showUpdateDialog(result.data.url, false, result.data.script, result.data.version);
            }
        }

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Registered before onStart runs so permission results reach onPermissionAllowed and
        // onPermissionDenied.
        setSinglePermissionRequestCallBack(this);
        requestAppInfo();
    }

    /**
     * When offline no request is made, and the splash simply navigates once the permissions allow.
     */
    private void requestAppInfo() {
        if (NetUtils.isConnected(this)) {
            ((SplashPresenter) presenter).loadAppInfo(buildAppInfoParams());
        }
    }

    /**
     * Returns the SHA-1 of the first signing certificate as upper-case hex pairs joined by colons;
     * bytes 0x0A, 0xFF give "0A:FF", and a 20-byte digest gives 59 characters. Single hex digits
     * get a leading zero, a colon follows every pair, and substring drops the last one. Returns
     * null when the package or algorithm lookup fails.
     */
    public static String getSignatureSha1(Context context) {
        try {
            Signature sig = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            byte[] digest = MessageDigest.getInstance("SHA1").digest(sig.toByteArray());
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                String appendString = Integer.toHexString(0xFF & digest[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1) hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends platform 0, the app name, a key from URLHelper and the numeric version code as JSON;
     * URLHelper wraps it into the request map.
     */
    private HashMap<String, Object> buildAppInfoParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", 0);
        params.put("appName", "EVPOP");
        params.put("appKey", URLHelper.appSecret);
        params.put("appVersion", getVersionCode());
        return URLHelper.getAppInfo(new Gson().toJson(params));
    }

    /**
     * Returns versionCode as text, or an empty string if the package lookup throws.
     */
    private String getVersionCode() {
        String versionCode = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    private void clearPendingState() {
    }

    /**
     * forceUpdating is read when the timer fires, not when it is scheduled, so an update dialog
     * that appears during the wait still stops the jump.
     */
    private void navigateAfterDelay(int delayMillis) {
        mainHandler.postDelayed(() -> {

            // 更新返回 - 正在更新
            if (forceUpdating) return;

            // 界面跳转
            startActivity(AdActivity.newIntent());
            finish();
        }, delayMillis);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (GpsUtils.checkGpsSettting(this) && dealWithPermission(Manifest.permission.ACCESS_FINE_LOCATION, getStringResource(R.string.location_permission_tip)) && dealWithPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getStringResource(R.string.file_permission_tip)) && dealWithPermission(Manifest.permission.READ_PHONE_STATE, getStringResource(R.string.state_permission_tip))) {
            scheduleNext(3000);
        }
    }


    @Override
    public void onPermissionAllowed(String permission) {
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) && dealWithPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getStringResource(R.string.file_permission_tip)) && dealWithPermission(Manifest.permission.READ_PHONE_STATE, getStringResource(R.string.state_permission_tip)))
            scheduleNext(2000);
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && dealWithPermission(Manifest.permission.READ_PHONE_STATE, getStringResource(R.string.state_permission_tip)))
            scheduleNext(2000);
        if (permission.equals(Manifest.permission.READ_PHONE_STATE))
            scheduleNext(2000);
    }

    @Override
    public void onPermissionDenied(String permission) {
        // Any denial ends the splash without navigating.
        finish();
    }

    private void scheduleNext(int delayMillis) {
        clearPendingState();
        navigateAfterDelay(delayMillis);
    }


    /**
     * Builds a non-cancelable dialog, so the user must pick update or cancel. The checkbox is
     * hidden for forced updates; ticking it stores the offered version as "appVersion" and
     * unticking clears it, and showAppInfo compares against that value. Cancel closes the screen
     * for a forced update and otherwise continues to AdActivity.
     */
    private void showUpdateDialog(final String url, boolean forceupdate, String scriptstr, final String version) {

        View view = LayoutInflater.from(getRxContext()).inflate(R.layout.dialog_app_update, null);
        CheckBox cb_dialog_app_up = (CheckBox) view.findViewById(R.id.cb_dialog_app_up);
        if (forceupdate) {
            cb_dialog_app_up.setVisibility(View.GONE);
        }
        cb_dialog_app_up.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                PreferenceUtils.putString(getRxContext(), "appVersion", version);
            } else {
                PreferenceUtils.putString(getRxContext(), "appVersion", "");
            }
        });
        if (!TextUtils.isEmpty(scriptstr)) {
            TextView txt_updata_msg = (TextView) view.findViewById(R.id.txt_updata_msg);
            txt_updata_msg.setText(scriptstr);
        }
        new MaterialDialog.Builder(this)
                .customView(view, false)
                .positiveText(getStringResource(R.string.update))
                .negativeText(getStringResource(R.string.cancel))
                .cancelable(false)
                .onPositive((dialog, which) -> downloadApk(url, forceupdate))
                .onNegative((dialog, which) -> {
                    if (forceupdate) {
                        finish();
                    } else {
                        startActivity(AdActivity.newIntent());
                        finish();
                    }
                })
                .build()
                .show();
    }

    //下载新的Apk
    private void downloadApk(String url, boolean forceupdate) {
        // The APK goes to the app's external files directory as evpop.apk, and the download config
        // installs it automatically when it finishes.
        File outputFile = new File(getExternalFilesDir(null) + File.separator + "evpop.apk");
        RetrofitDownloadConfig config = new RetrofitDownloadConfig
                .Builder(this)
                .setSavingFile(outputFile)
                .setNotification(null)
                .setAutoInstallApk(true)
                .setRetrofitDownloadAdapter(new RetrofitDownloadAdapter() {
                    @Override
                    public void onDownloading(int taskId, String savingPath, long totalSize, long currentProgress) {
                        super.onDownloading(taskId, savingPath, totalSize, currentProgress);
                        Log.e(TAG, "downloaded size:" + currentProgress + "," + totalSize);
                        // Skips the callback while the size is unknown (0); 2,500,000 of
                        // 10,000,000 bytes gives 25.
                        if (totalSize > 0) {
                            int progress = (int) (currentProgress * 1.0f / totalSize * 100.0f);
                            showDownloadProgress(progress);
                        }
                    }

                    @Override
                    public void onDownloadSuccess(int taskId, String savingPath) {
                        super.onDownloadSuccess(taskId, savingPath);
                        Log.e(TAG, "onDownloadSuccess:" + savingPath);
                        // dismissDownloadDialog finishes the activity only when the progress
                        // dialog is showing, which needs at least one progress callback with a
                        // known size.
                        dismissDownloadDialog();
                    }

                    @Override
                    public void onDownloadFailure(int taskId, String errorInfo) {
                        super.onDownloadFailure(taskId, errorInfo);
                        dismissDownloadDialog();
                        Log.e(TAG, "onDownloadFailure:" + errorInfo);
                        T.showShort(SplashActivity.this, getStringResource(R.string.download_failure) + ":" + errorInfo);
                        // A failed optional update goes on as without an update; a forced one closes.
                        if (!forceupdate) startActivity(AdActivity.newIntent());
                        finish();
                    }

                    @Override
                    public void onDownloadError(Throwable t) {
                        super.onDownloadError(t);
                        Log.e(TAG, "onDownloadError:" + t);
                        T.showShort(SplashActivity.this, getStringResource(R.string.download_failure) + ":" + t);
                        dismissDownloadDialog();
                        if (!forceupdate) startActivity(AdActivity.newIntent());
                        finish();
                    }
                })
                .build();

        new RetrofitDownloadManager(config).downloadFile(url);
    }

    /**
     * Inflates the dialog once and keeps its views. The first call only shows the dialog; later
     * calls while it is showing update the bar and both labels, so 25 gives "25%" and "25/100".
     */
    private void showDownloadProgress(int percent) {
        if (downloadView == null) {
            downloadView = LayoutInflater.from(this).inflate(R.layout.dialog_download_layout, null);
            downloadProgressBar = (ProgressBar) downloadView.findViewById(com.fendatix.base.R.id.id_progress_bar);
            percentLeftText = (AppCompatTextView) downloadView.findViewById(R.id.id_percent_tip_left);
            percentRightText = (AppCompatTextView) downloadView.findViewById(R.id.id_percent_tip_right);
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
            downloadProgressBar.setProgress(percent);
            percentLeftText.setText(percent + "%");
            percentRightText.setText(percent + "/100");
        }
    }


    /**
     * Closing the download dialog also ends the splash, after success, failure or error alike.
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
        // Removes every callback on the static handler, so a navigation still pending when the
        // splash is destroyed never fires.
        mainHandler.removeCallbacksAndMessages(null);
    }

}
