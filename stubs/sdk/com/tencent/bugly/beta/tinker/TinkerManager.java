// Stand-in for the Tencent Bugly hotfix SDK's TinkerManager (com.tencent.bugly.beta.tinker):
// getApplication returns the running application.
package com.tencent.bugly.beta.tinker;

import android.app.ActivityThread;
import android.app.Application;

public class TinkerManager {
    public static Application getApplication() {
        return ActivityThread.currentApplication();
    }
}
