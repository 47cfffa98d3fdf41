// Stand-in for the Tencent Bugly upgrade/hotfix SDK (com.tencent.bugly.beta): the hotfix settings
// are kept as set; installTinker does nothing (no patch is ever fetched or applied).
package com.tencent.bugly.beta;

public class Beta {
    public static boolean enableHotfix = false;
    public static boolean canAutoDownloadPatch = true;
    public static boolean canAutoPatch = true;
    public static boolean canNotifyUserRestart = false;

    public static void installTinker() {
    }
}
