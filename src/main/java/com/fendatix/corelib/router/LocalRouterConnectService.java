/*
 * Exposes one process's LocalRouter through a raw Binder that handles two transaction codes. Both
 * read a provider, an action and a parameter map in that order, which must match what WideRouter
 * writes. The async query replies with a single int, and the route replies with code, msg and
 * data.
 */
package com.fendatix.corelib.router;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.fendatix.corelib.CoreActionResult;
import com.fendatix.corelib.CoreApplication;

import java.util.HashMap;

/**
 * The bound service that exposes one process's {@link LocalRouter} to the {@link WideRouter}.
 * Subclasses are declared in the manifest with the process they serve and registered with
 * {@link WideRouter#registerLocalRouter}. Creating the service starts the application logic
 * registered for that process, which registers the providers.
 */
public class LocalRouterConnectService extends Service {
    static final int TRANSACTION_IS_ASYNC = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_ROUTE = IBinder.FIRST_CALL_TRANSACTION + 1;

    private final Binder binder = new Binder() {
        @Override
        @SuppressWarnings("unchecked")
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Other codes, such as the binder's built-in ones, are left to the default handling.
            if (code != TRANSACTION_IS_ASYNC && code != TRANSACTION_ROUTE) {
                return super.onTransact(code, data, reply, flags);
            }
            String provider = data.readString();
            String action = data.readString();
            HashMap<String, String> params = data.readHashMap(LocalRouterConnectService.class.getClassLoader());
            if (code == TRANSACTION_IS_ASYNC) {
                // 1 means asynchronous; WideRouter compares the int with 1.
                reply.writeInt(LocalRouter.isAsync(LocalRouterConnectService.this, provider, action, params) ? 1 : 0);
            } else {
                CoreActionResult result = LocalRouter.invoke(LocalRouterConnectService.this, provider, action, params);
                reply.writeInt(result.getCode());
                reply.writeString(result.getMsg());
                reply.writeString(result.getData());
            }
            return true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The class-to-process mapping comes from registerLocalRouter in this process's
        // Application. Without that mapping no logic is started here.
        String processName = WideRouter.getProcessName(getClass());
        if (processName != null) {
            CoreApplication.getCoreApplication().startApplicationLogic(processName);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
