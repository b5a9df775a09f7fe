package com.fr.decision.system.session;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.web.session.TimeoutSessionType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tip (an exception with its code and message) a client gets for each reason its session ended.
 */
public class TimeoutSessionTipsProvider {

    private static final Map<TimeoutSessionType, IntelligenceRuntimeException> TIPS =
            new ConcurrentHashMap<TimeoutSessionType, IntelligenceRuntimeException>();

    private TimeoutSessionTipsProvider() {
    }

    public static void register(TimeoutSessionType type, IntelligenceRuntimeException tips) {
        if (type != null && tips != null) {
            TIPS.put(type, tips);
        }
    }

    /**
     * @return the tip of the reason; the DEFAULT tip when the reason has none; null when neither is registered
     */
    public static IntelligenceRuntimeException getTips(TimeoutSessionType type) {
        IntelligenceRuntimeException tips = type == null ? null : TIPS.get(type);
        return tips == null ? TIPS.get(TimeoutSessionType.DEFAULT) : tips;
    }

    public static void reset() {
        TIPS.clear();
    }
}
