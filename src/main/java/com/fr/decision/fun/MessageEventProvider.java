/*
 * A plugin hook that gets each message as a map and may throw.
 */
package com.fr.decision.fun;

import java.util.Map;

/**
 * Receives each platform message, as a map of its JSON fields.
 */
public interface MessageEventProvider {

    void handleMessage(Map<String, Object> message) throws Exception;
}
