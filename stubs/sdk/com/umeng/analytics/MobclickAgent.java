// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics): analytics sent to
// Umeng's servers. The stand-in records and sends nothing; every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum EScenarioType {
        /**
         * Only E_UM_NORMAL here; the SDK's enum also has E_UM_GAME.
         */
        E_UM_NORMAL
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void setCheckDevice(boolean checkDevice) {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
