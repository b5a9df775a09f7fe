/*
 * An open registry of home page kinds. Each subclass instance registers under its fixed integer,
 * and fromInteger and HomePageTypeConverter read it back. Jackson writes a type as that integer.
 */
package com.fr.decision.authority.base.constant.type.homepage;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The kinds of home page. Each type is one shared object registered under its integer value, so
 * fromInteger gives the registered object itself and types compare with ==.
 */
public abstract class HomePageType {

    /**
     * Touched only by the synchronized static methods, which share the class lock.
     */
    private static final Map<Integer, HomePageType> TYPES = new LinkedHashMap<Integer, HomePageType>();

    @JsonValue
    public abstract int toInteger();

    /**
     * Registering the same object again does nothing.
     *
     * @throws IllegalArgumentException when another type holds the value already
     */
    public static synchronized void registerHomePageType(HomePageType type) {
        HomePageType existing = TYPES.get(type.toInteger());
        // The same value from a different object is refused; registering the same object again
        // just puts it back.
        if (existing != null && existing != type) {
            throw new IllegalArgumentException("HomePageType of " + type.toInteger() + " is already registered");
        }
        TYPES.put(type.toInteger(), type);
    }

    /**
     * Null when no type is registered under the value.
     */
    public static synchronized HomePageType fromInteger(int value) {
        return TYPES.get(value);
    }

    /**
     * Clears every type, built-in ones included, so fromInteger gives null until they are
     * registered again.
     */
    public static synchronized void reset() {
        TYPES.clear();
    }
}
