// Stand-in for the Tencent Bugly SDK (com.tencent.bugly): crash reporting to Bugly's servers. The
// stand-in reports nothing; init and setIsDevelopmentDevice do nothing.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static void init(Context context, String appId, boolean isDebug) {
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
    }
}
