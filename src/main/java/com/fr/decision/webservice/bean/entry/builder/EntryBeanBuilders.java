/*
 * Keeps a static map from expand type to builder. register adds a builder, reset empties the map,
 * and build looks up the authority's expand type and delegates to the builder found.
 */
package com.fr.decision.webservice.bean.entry.builder;

import com.fr.decision.authority.data.Authority;
import com.fr.decision.webservice.bean.entry.EntryBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The entry bean builders by expand type. A later builder for the same type replaces the earlier.
 */
public class EntryBeanBuilders {

    /**
     * A ConcurrentHashMap, so register, reset and build can be called from different threads
     * without outside locking.
     */
    private static final Map<Integer, EntryBeanBuilder> BUILDERS = new ConcurrentHashMap<Integer, EntryBeanBuilder>();

    private EntryBeanBuilders() {
    }

    public static void register(EntryBeanBuilder builder) {
        BUILDERS.put(builder.expandType(), builder);
    }

    /**
     * After this, every build returns null until builders are registered again.
     */
    public static void reset() {
        BUILDERS.clear();
    }

    /**
     * Null for a null authority or one whose expand type has no builder.
     */
    public static EntryBean build(Authority authority) throws Exception {
        if (authority == null) {
            return null;
        }
        EntryBeanBuilder builder = BUILDERS.get(authority.getExpandType());
        // With only the shown builders registered, an authority whose expand type is 4 has no
        // builder and yields null.
        return builder == null ? null : builder.build(authority);
    }
}
