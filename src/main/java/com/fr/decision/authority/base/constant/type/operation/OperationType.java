/*
 * A registry of how records came to be. Its register method is private, so
 * registerAllOperationType is the only way in, and the registry holds at most none (0), manual (1)
 * and sync (2). It must run before fromInteger or OperationTypeConverter can turn stored values
 * into types, and again after reset().
 */
package com.fr.decision.authority.base.constant.type.operation;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * How a user, department or post came to be (by hand, by sync). Each type is one shared object registered under its integer value, so
 * fromInteger gives the registered object itself and types compare with ==.
 */
public abstract class OperationType {

    /**
     * Keeps registration order, so getAllOperationType lists none, manual, sync.
     */
    private static final Map<Integer, OperationType> TYPES = new LinkedHashMap<Integer, OperationType>();

    @JsonValue
    public abstract int toInteger();

    /**
     * Registering the same object again does nothing.
     *
     * @throws IllegalArgumentException when another type holds the value already
     */
    private static synchronized void registerOperationType(OperationType type) {
        OperationType existing = TYPES.get(type.toInteger());
        if (existing != null && existing != type) {
            throw new IllegalArgumentException("OperationType of " + type.toInteger() + " is already registered");
        }
        TYPES.put(type.toInteger(), type);
    }

    /**
     * Registers the built-in types: none, manual and sync.
     */
    public static void registerAllOperationType() {
        // Calling this again puts the same three objects back and changes nothing.
        registerOperationType(NoneOperationType.KEY);
        registerOperationType(ManualOperationType.KEY);
        registerOperationType(SyncOperationType.KEY);
    }

    /**
     * Null when no type is registered under the value.
     */
    public static synchronized OperationType fromInteger(int value) {
        // For example, 2 gives SyncOperationType.KEY once registered, and null before
        // registerAllOperationType has run.
        return TYPES.get(value);
    }

    /**
     * A new list of the registered types, in the order they were registered.
     */
    public static synchronized List<OperationType> getAllOperationType() {
        return new ArrayList<OperationType>(TYPES.values());
    }

    public static synchronized void reset() {
        TYPES.clear();
    }
}
