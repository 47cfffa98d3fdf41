/*
 * Thin wrapper on the default EventBus whose register and unregister check the registration first,
 * so calling either twice from lifecycle methods does nothing the second time instead of reaching
 * EventBus again.
 */
package com.fendatix.common.support;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's events go through the default EventBus.
 */
public final class EventBusHelper {

    private EventBusHelper() {
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * The subscriber must declare at least one @Subscribe method.
     */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
