/*
 * Delivers route requests to any process by binder and keeps one binder per process name in a
 * static cache. The first request for an unbound process queues in pending and starts the bind.
 * Requests that arrive before the connection join that queue, and connected drains it. Each
 * RouteCall asks the remote router whether the action is asynchronous, then runs its FutureTask
 * either on the shared executor or on the current thread.
 */
package com.fendatix.corelib.router;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.fendatix.corelib.CoreActionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Routes requests to the providers of any process. Each process has a
 * {@link LocalRouterConnectService}, registered here by process name; the first request for a
 * process binds its service, and later requests reuse the binder.
 * <p>
 * {@link #route} returns a Future. An asynchronous action runs on a worker thread. A synchronous
 * action runs before route returns when the process is already connected, otherwise when the
 * binding completes (on the main thread); it runs on the calling thread when the service is in
 * this process, and on the main thread of the service's process when it is in another.
 */
public final class WideRouter {
    private static final HashMap<String, Class<? extends LocalRouterConnectService>> services = new HashMap<>();
    /**
     * Filled when a connection arrives and emptied for a process when it disconnects, so the next
     * request for that process binds again.
     */
    private static final HashMap<String, IBinder> binders = new HashMap<>();
    /**
     * A present list marks a bind in progress for that process, and later calls are appended to it
     * instead of binding again.
     */
    private static final HashMap<String, List<RouteCall>> pending = new HashMap<>();
    /**
     * Unbounded cached pool: each asynchronous action takes a worker, and idle workers are reused.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /** The application whose bindings are held; another application starts afresh. */
    private static Context boundContext;

    private WideRouter() {
    }

    public static synchronized void registerLocalRouter(String processName,
                                                        Class<? extends LocalRouterConnectService> cls) {
        services.put(processName, cls);
    }

    /**
     * Reverse lookup by class identity. Returns null when the class was never registered in this
     * process.
     */
    static synchronized String getProcessName(Class<? extends LocalRouterConnectService> cls) {
        for (Map.Entry<String, Class<? extends LocalRouterConnectService>> entry : services.entrySet()) {
            if (entry.getValue() == cls) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Routes to action {@code action} of provider {@code provider} in process {@code processName}.
     * The Future fails with an IllegalStateException cause when the process has no router service
     * or its binding gives no binder; an unknown provider or action gives a result with code
     * {@link LocalRouter#CODE_NOT_FOUND}.
     */
    public static Future<CoreActionResult> route(Context context, String processName, String provider,
                                                 String action, HashMap<String, String> params) {
        // Example with two requests for "remote" before it is bound. The first finds no list,
        // creates one and binds; the second appends to that list and returns at once. When the
        // service connects, both start on the main thread. A third request made later finds the
        // binder and starts on its caller's thread.
        RouteCall call = new RouteCall(processName, provider, action, params);
        IBinder binder;
        synchronized (WideRouter.class) {
            Context application = context.getApplicationContext();
            // A different application context discards all cached binders and queued calls.
            if (application != boundContext) {
                boundContext = application;
                binders.clear();
                pending.clear();
            }
            binder = binders.get(processName);
            if (binder == null) {
                List<RouteCall> calls = pending.get(processName);
                if (calls != null) {
                    calls.add(call);
                    return call.future;
                }
                calls = new ArrayList<>();
                calls.add(call);
                pending.put(processName, calls);
            }
        }
        // Starting and binding happen outside the lock, because start may block on binder
        // transactions and bind calls into the framework.
        if (binder != null) {
            call.start(binder);
        } else {
            bind(context.getApplicationContext(), processName);
        }
        return call.future;
    }

    private static void bind(Context application, final String processName) {
        Class<? extends LocalRouterConnectService> cls;
        synchronized (WideRouter.class) {
            cls = services.get(processName);
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                connected(processName, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (WideRouter.class) {
                    binders.remove(processName);
                }
            }
        };
        // With no registered class or a refused bind, connected runs at once on the caller's
        // thread with a null binder, so every queued call fails with IllegalStateException.
        if (cls == null || !application.bindService(new Intent(application, cls), connection, Context.BIND_AUTO_CREATE)) {
            connected(processName, null);
        }
    }

    private static void connected(String processName, IBinder binder) {
        List<RouteCall> calls;
        synchronized (WideRouter.class) {
            // A null binder is not cached, so a later request tries to bind again.
            if (binder != null) {
                binders.put(processName, binder);
            }
            calls = pending.remove(processName);
        }
        if (calls != null) {
            for (RouteCall call : calls) {
                call.start(binder);
            }
        }
    }

    /**
     * One request and its result. The binder field is set by start just before the FutureTask
     * reads it.
     */
    private static final class RouteCall {
        final String processName;
        final String provider;
        final String action;
        final HashMap<String, String> params;
        final FutureTask<CoreActionResult> future;
        IBinder binder;

        RouteCall(String processName, String provider, String action, HashMap<String, String> params) {
            this.processName = processName;
            this.provider = provider;
            this.action = action;
            this.params = params;
            this.future = new FutureTask<>(() -> transact(LocalRouterConnectService.TRANSACTION_ROUTE));
        }

        void start(IBinder binder) {
            this.binder = binder;
            // The async query is a separate transaction, made on the starting thread before the
            // route itself.
            if (binder != null && isAsync()) {
                executor.execute(future);
            } else {
                future.run();
            }
        }

        private boolean isAsync() {
            try {
                Parcel reply = transactForReply(LocalRouterConnectService.TRANSACTION_IS_ASYNC);
                try {
                    return reply.readInt() == 1;
                } finally {
                    reply.recycle();
                }
            } catch (RemoteException e) {
                // A dead router is reported by the route transaction itself.
                return false;
            }
        }

        private CoreActionResult transact(int code) throws RemoteException {
            // A null binder arrives only from a failed bind. Throwing inside the FutureTask makes
            // this the Future's failure.
            if (binder == null) {
                throw new IllegalStateException("No router service connected for process " + processName);
            }
            Parcel reply = transactForReply(code);
            try {
                return new CoreActionResult.Builder()
                        .code(reply.readInt())
                        .msg(reply.readString())
                        .data(reply.readString())
                        .build();
            } finally {
                reply.recycle();
            }
        }

        /**
         * Ownership: data is always recycled here. Reply is recycled here only on failure;
         * otherwise it is returned for the caller to read and recycle.
         */
        private Parcel transactForReply(int code) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeString(provider);
                data.writeString(action);
                // Write order must match the reads in LocalRouterConnectService.onTransact.
                data.writeMap(params);
                binder.transact(code, data, reply, 0);
            } catch (RemoteException | RuntimeException e) {
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
            return reply;
        }
    }
}
