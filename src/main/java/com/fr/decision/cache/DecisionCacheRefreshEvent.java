/*
 * Declares the single event type whose payload lists caches to refresh.
 */
package com.fr.decision.cache;

import com.fr.event.Event;

/**
 * Fired when data behind some caches changed; the listener refreshes the caches the info lists.
 */
public enum DecisionCacheRefreshEvent implements Event<DecisionCacheRefreshInfo> {
    REFRESH
}
