// Replacement for the framework's access counters: requests being served now, all and with a session.
package com.fr.web.core;

import java.util.concurrent.atomic.AtomicInteger;

public final class AccessContext {

    private static final Counter REQUEST = new Counter();
    private static final Counter SESSION_REQUEST = new Counter();

    private AccessContext() {
    }

    public static Counter getRequest() {
        return REQUEST;
    }

    public static Counter getSessionRequest() {
        return SESSION_REQUEST;
    }

    public static class Counter {
        private final AtomicInteger count = new AtomicInteger();

        public void inc() {
            count.incrementAndGet();
        }

        public void dec() {
            count.decrementAndGet();
        }
    }
}
