// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics SDK, com.umeng.sdk:analytics):
// the analytics SDK reports to its servers, so the app's calls do nothing here.
// (Framework branch: only so that base/activity/RxLceeListActivity.java compiles; the stand-ins
// branch's own copy of this file takes precedence.)
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setCheckDevice(boolean check) {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
