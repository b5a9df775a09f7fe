/*
 * An open registry of the kinds of record an extra property belongs to. Each subclass instance
 * registers under its fixed integer in a static map, and fromInteger and
 * ExtraPropertyTypeConverter read it back. Jackson writes a type as that integer. The static
 * methods share the class lock.
 */
package com.fr.decision.authority.base.extra.type;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The kinds of record an extra property belongs to. Each type is one shared object registered under its integer value, so
 * fromInteger gives the registered object itself and types compare with ==.
 */
public abstract class ExtraPropertyType {

    /**
     * Touched only by the synchronized static methods.
     */
    private static final Map<Integer, ExtraPropertyType> TYPES = new LinkedHashMap<Integer, ExtraPropertyType>();

    @JsonValue
    public abstract int toInteger();

    /**
     * Registering the same object again does nothing.
     *
     * @throws IllegalArgumentException when another type holds the value already
     */
    public static synchronized void registerExtraPropertyType(ExtraPropertyType type) {
        ExtraPropertyType existing = TYPES.get(type.toInteger());
        // A different object under a value already held is refused; the same object again is put
        // back unchanged.
        if (existing != null && existing != type) {
            throw new IllegalArgumentException("ExtraPropertyType of " + type.toInteger() + " is already registered");
        }
        TYPES.put(type.toInteger(), type);
    }

    /**
     * Null when no type is registered under the value.
     */
    public static synchronized ExtraPropertyType fromInteger(int value) {
        return TYPES.get(value);
    }

    /**
     * Clears every type, so stored values read as null until types are registered again.
     */
    public static synchronized void reset() {
        TYPES.clear();
    }
}
