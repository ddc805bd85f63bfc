/*
 * Holds one process-wide Otto bus, created at class load and exposed through static methods, so
 * events posted by dialogs reach subscribers registered by fragments.
 */
package com.pelderix.android.support.event;

import com.squareup.otto.Bus;

public class EventBus {

    private static final Bus instance;

    static {
        instance = new Bus();
    }

    private EventBus() {
    }

    public static Bus getInstance() {
        return instance;
    }

    public static void register(Object session) {
        instance.register(session);
    }

    public static void unregister(Object session) {
        // Otto throws IllegalArgumentException for an object that is not registered; swallowing it
        // turns a repeated or early unregister into a no-op.
        try {
            instance.unregister(session);
        } catch (IllegalArgumentException ignore) {
        }
    }
}
