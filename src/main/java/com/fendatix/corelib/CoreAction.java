/*
 * Base type for a provider's operations: the router calls isAsync with the same context and params
 * to pick a thread, then calls invoke to get the result.
 */
package com.fendatix.corelib;

import android.content.Context;

import java.util.HashMap;

/**
 * One operation of a {@link CoreProvider}. The router asks {@link #isAsync} first: an asynchronous
 * action is invoked off the main thread, a synchronous one on a thread with a Looper.
 */
public abstract class CoreAction {

    public abstract boolean isAsync(Context context, HashMap<String, String> params);

    public abstract CoreActionResult invoke(Context context, HashMap<String, String> params);
}
