/*
 * Static registry that maps each session-end type to the exception a client is given. register
 * adds or replaces an entry, and reset empties the whole registry.
 */
package com.fr.decision.system.session;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.web.session.TimeoutSessionType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tip (an exception with its code and message) a client gets for each reason its session ended.
 */
public class TimeoutSessionTipsProvider {

    /**
     * A concurrent map lets register and reset run from different threads without extra locking.
     */
    private static final Map<TimeoutSessionType, IntelligenceRuntimeException> TIPS =
            new ConcurrentHashMap<TimeoutSessionType, IntelligenceRuntimeException>();

    private TimeoutSessionTipsProvider() {
    }

    public static void register(TimeoutSessionType type, IntelligenceRuntimeException tips) {
        // A null type or tip is silently ignored. Registering the same type twice keeps the later
        // tip.
        if (type != null && tips != null) {
            TIPS.put(type, tips);
        }
    }

    public static void reset() {
        TIPS.clear();
    }
}
