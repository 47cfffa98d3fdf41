/*
 * Holds this process's providers in a static map and resolves a provider and action name pair to a
 * CoreAction. The connect service calls isAsync and invoke from incoming binder transactions, and
 * both look the action up again on every call.
 */
package com.fendatix.corelib.router;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fendatix.corelib.CoreAction;
import com.fendatix.corelib.CoreActionResult;
import com.fendatix.corelib.CoreProvider;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The providers of this process, by name. Application logic registers them; the process's
 * {@link LocalRouterConnectService} routes requests from the {@link WideRouter} to them.
 */
public final class LocalRouter {
    /** Result code when the provider or the action is not registered. */
    public static final int CODE_NOT_FOUND = -1;

    /**
     * Static, so each process has its own registry, filled by that process's application logic.
     * Access goes through the class lock.
     */
    private static final HashMap<String, CoreProvider> providers = new HashMap<>();

    private LocalRouter() {
    }

    public static synchronized void registerProvider(String name, CoreProvider provider) {
        providers.put(name, provider);
    }

    static synchronized CoreAction findAction(String provider, String action) {
        CoreProvider found = providers.get(provider);
        return found == null ? null : found.findAction(action);
    }

    /**
     * An unknown provider or action counts as synchronous. The route call that follows then runs
     * directly and gets the not-found result.
     */
    static boolean isAsync(Context context, String provider, String action, HashMap<String, String> params) {
        CoreAction found = findAction(provider, action);
        return found != null && found.isAsync(context, params);
    }

    /**
     * Invokes the action on the current thread. A synchronous action reached on a thread without a
     * Looper (a binder thread, when the call comes from another process) runs on the main thread.
     */
    static CoreActionResult invoke(final Context context, String provider, String action,
                                   final HashMap<String, String> params) {
        final CoreAction found = findAction(provider, action);
        if (found == null) {
            return new CoreActionResult.Builder()
                    .code(CODE_NOT_FOUND)
                    .msg("not found: " + provider + "/" + action)
                    .build();
        }
        // The FutureTask is posted to the main looper, and the calling thread blocks in get until
        // it has run. An exception thrown by the action arrives as an ExecutionException and is
        // rethrown unchecked.
        if (Looper.myLooper() == null && !found.isAsync(context, params)) {
            FutureTask<CoreActionResult> task = new FutureTask<>(() -> found.invoke(context, params));
            new Handler(Looper.getMainLooper()).post(task);
            try {
                return task.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new RuntimeException(e);
            }
        }
        return found.invoke(context, params);
    }
}
