/*
 * Base for per-process startup code. Every callback is an empty default, so subclasses override
 * only what they need.
 */
package com.fendatix.corelib;

import android.content.res.Configuration;

/**
 * Application logic that runs in one process. CoreApplication creates the classes registered for
 * the current process with registerApplicationLogic and forwards the Application callbacks to them.
 */
public class CoreApplicationLogic {
    protected CoreApplication mApplication;

    /**
     * Package-private and called by CoreApplication before onCreate, so mApplication is null only
     * before that point.
     */
    void setApplication(CoreApplication application) {
        mApplication = application;
    }

    public void onCreate() {
    }

    public void onTerminate() {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
