/*
 * Holds one Otto Bus for the whole process, so every getInstance caller posts to and registers on
 * the same instance.
 */
package com.dralatec;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Hands out the library's one event bus. Events are posted from worker threads, so the bus does
 * not enforce the main thread.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
