/*
 * Runs per-process startup for an Android app. A subclass registers logic classes keyed by process
 * name and priority, and each process's Application instance creates and starts only the classes
 * for its own process name. Starting is guarded by a per-instance set of process names. That way
 * the call from onCreate and the call from a router service created in the same process start the
 * logic only once. The created logic objects are kept in a list, and the memory, configuration and
 * terminate callbacks forward to a copy of it.
 */
package com.fendatix.corelib;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Application base that dispatches application logic per process.
 * <p>
 * onCreate keeps the instance, lets the subclass register its logic classes
 * ({@link #initializeLogic()}), registers the process routers when several processes are used
 * ({@link #initializeAllProcessRouter()}), and then starts the logic registered for the current
 * process, highest priority first. A process's logic is also started when its router service is
 * created in it (see {@link com.fendatix.corelib.router.LocalRouterConnectService}); it starts
 * once per process.
 */
public abstract class CoreApplication extends Application {
    /**
     * Set in attachBaseContext as well as in onCreate, so getCoreApplication returns this instance
     * from the earliest point at which the Application has a context.
     */
    private static CoreApplication coreApplication;

    private final List<LogicEntry> registeredLogics = new ArrayList<>();
    /**
     * Process names already started. When add returns false, a second start for that name does
     * nothing.
     */
    private final HashSet<String> startedProcesses = new HashSet<>();
    private final List<CoreApplicationLogic> runningLogics = new ArrayList<>();

    public static CoreApplication getCoreApplication() {
        return coreApplication;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        coreApplication = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        coreApplication = this;
        initializeLogic();
        if (needMultipleProcess()) {
            initializeAllProcessRouter();
        }
        // Runs after initializeLogic, because the registrations must exist before the current
        // process's entries are picked.
        startApplicationLogic(getCurrentProcessName());
    }

    /**
     * Registers the logic classes with {@link #registerApplicationLogic}.
     */
    protected abstract void initializeLogic();

    /**
     * Registers each process's router service with
     * {@link com.fendatix.corelib.router.WideRouter#registerLocalRouter}.
     */
    public abstract void initializeAllProcessRouter();

    public abstract boolean needMultipleProcess();

    protected void registerApplicationLogic(String processName, int priority,
                                            Class<? extends CoreApplicationLogic> logicClass) {
        registeredLogics.add(new LogicEntry(processName, priority, logicClass));
    }

    /**
     * Creates and starts the logic registered for the given process, once; later calls for the
     * same process do nothing.
     */
    public void startApplicationLogic(String processName) {
        // Matching entries are copied under the lock, then sorted and instantiated outside it, so
        // a logic's onCreate never runs while the lock is held.
        List<LogicEntry> entries = new ArrayList<>();
        synchronized (startedProcesses) {
            if (!startedProcesses.add(processName)) {
                return;
            }
            for (LogicEntry entry : registeredLogics) {
                if (entry.processName.equals(processName)) {
                    entries.add(entry);
                }
            }
        }
        // 999 runs before 1.
        Collections.sort(entries, (a, b) -> b.priority - a.priority);
        for (LogicEntry entry : entries) {
            CoreApplicationLogic logic;
            try {
                // newInstance needs an accessible no-argument constructor. A failure is rethrown
                // unchecked and stops the remaining entries from starting.
                logic = entry.logicClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Cannot create " + entry.logicClass.getName(), e);
            }
            // The application is set and the logic is listed before its onCreate runs, so
            // mApplication is usable inside onCreate and the logic receives later callbacks.
            logic.setApplication(this);
            synchronized (runningLogics) {
                runningLogics.add(logic);
            }
            logic.onCreate();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (CoreApplicationLogic logic : running()) {
            logic.onTerminate();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (CoreApplicationLogic logic : running()) {
            logic.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (CoreApplicationLogic logic : running()) {
            logic.onTrimMemory(level);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (CoreApplicationLogic logic : running()) {
            logic.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Returns a snapshot, so forwarding a callback does not hold the lock and is not disturbed by
     * logic started during the loop.
     */
    private List<CoreApplicationLogic> running() {
        synchronized (runningLogics) {
            return new ArrayList<>(runningLogics);
        }
    }

    /**
     * From Android P the platform reports the name directly. Earlier versions scan the running
     * processes for this pid, and a null list or no match falls through to the package name.
     */
    private String getCurrentProcessName() {
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        } else {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        name = info.processName;
                    }
                }
            }
        }
        // The main process carries the package name.
        return name != null ? name : getPackageName();
    }

    /**
     * One registration. Entries for the same process are ordered only by priority, and ties keep
     * registration order because Collections.sort is stable.
     */
    private static final class LogicEntry {
        final String processName;
        final int priority;
        final Class<? extends CoreApplicationLogic> logicClass;

        LogicEntry(String processName, int priority, Class<? extends CoreApplicationLogic> logicClass) {
            this.processName = processName;
            this.priority = priority;
            this.logicClass = logicClass;
        }
    }
}
