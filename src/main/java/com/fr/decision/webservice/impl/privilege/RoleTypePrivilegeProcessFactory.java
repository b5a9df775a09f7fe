/*
 * Holds the static registries that route privilege requests: processors by carrier type name,
 * internal and external privilege types by entity type name, and the set of expand types treated
 * as directory entries. Each register call keys an object by the name it reports, so a later
 * registration under the same name replaces the earlier one. Lookups return null for names never
 * registered. Registration must happen before lookups, and reset empties everything until the
 * registrations are repeated.
 */
package com.fr.decision.webservice.impl.privilege;

import com.fr.decision.webservice.impl.privilege.external.ExternalPrivilegeType;
import com.fr.decision.webservice.impl.privilege.internal.InternalPrivilegeType;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The privilege processors by carrier type, the internal and external privilege types by entity
 * type name, and the expand types that count as directory entries.
 */
public class RoleTypePrivilegeProcessFactory {

    /**
     * ConcurrentHashMap rejects null keys, which is why the getters test for null before calling
     * get.
     */
    private static final Map<String, RoleTypePrivilegeProcessor> PROCESSORS = new ConcurrentHashMap<String, RoleTypePrivilegeProcessor>();
    private static final Map<String, InternalPrivilegeType> INTERNAL_TYPES = new ConcurrentHashMap<String, InternalPrivilegeType>();
    private static final Map<String, ExternalPrivilegeType> EXTERNAL_TYPES = new ConcurrentHashMap<String, ExternalPrivilegeType>();
    private static final Set<Integer> ENTRY_ENTITY_TYPES = new CopyOnWriteArraySet<Integer>();

    private RoleTypePrivilegeProcessFactory() {
    }

    public static void registerProcessor(RoleTypePrivilegeProcessor processor) {
        PROCESSORS.put(processor.processorType(), processor);
    }

    public static void registerInternalPrivilegeType(InternalPrivilegeType type) {
        INTERNAL_TYPES.put(type.internalType(), type);
    }

    public static void registerExternalPrivilegeType(ExternalPrivilegeType type) {
        EXTERNAL_TYPES.put(type.externalType(), type);
    }

    public static void registerEntryEntityTypes(int expandType) {
        // The set keeps one copy of each value, so registering the same expand type twice has no
        // effect.
        ENTRY_ENTITY_TYPES.add(expandType);
    }

    /**
     * Null for an unknown carrier type.
     */
    public static RoleTypePrivilegeProcessor getRoleTypePrivilegeProcessor(String carrierType) {
        return carrierType == null ? null : PROCESSORS.get(carrierType);
    }

    /**
     * Null when the name is no internal type.
     */
    public static InternalPrivilegeType getInternalType(String type) {
        return type == null ? null : INTERNAL_TYPES.get(type);
    }

    /**
     * Null when the name is no external type.
     */
    public static ExternalPrivilegeType getExternalType(String type) {
        return type == null ? null : EXTERNAL_TYPES.get(type);
    }

    public static Integer[] getEntryEntityTypes() {
        // Returns a new array on each call, in first-registration order, so callers may change it
        // without touching the set.
        return ENTRY_ENTITY_TYPES.toArray(new Integer[0]);
    }

    public static void reset() {
        // The four collections are cleared one after another, not as one step.
        PROCESSORS.clear();
        INTERNAL_TYPES.clear();
        EXTERNAL_TYPES.clear();
        ENTRY_ENTITY_TYPES.clear();
    }
}
