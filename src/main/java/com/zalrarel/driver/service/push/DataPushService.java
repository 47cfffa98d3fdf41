/*
 * An Android service whose shown code only refuses client binding.
 */
package com.zalrarel.driver.service.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 数据推送服务
 */

public class DataPushService extends Service {

    public DataPushService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null tells Android that clients cannot bind here.
        return null;
    }
}
