/*
 * Android service shell that does no work of its own.
 */
package com.fendatix.evpop.service.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 数据推送服务
 *
 */

public class DataPushService extends Service {
    public DataPushService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to it.
        return null;
    }
}
