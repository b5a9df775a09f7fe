/*
 * An open registry of authority kinds. Each subclass holds one instance with a fixed toInteger.
 * registerAuthorityType puts that instance in a static map under its integer, and fromInteger and
 * AuthorityTypeConverter read it back. Jackson writes a type as its integer through @JsonValue.
 * All static methods share the class lock.
 */
package com.fr.decision.authority.base.constant.type.authority;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The kinds of authority (view, edit, ...); plugins may register more. Each type is one shared object registered under its integer value, so
 * fromInteger gives the registered object itself and types compare with ==.
 */
public abstract class AuthorityType {

    /**
     * Insertion order is kept, so getAllTypes lists types in the order they were registered.
     */
    private static final Map<Integer, AuthorityType> TYPES = new LinkedHashMap<Integer, AuthorityType>();

    @JsonValue
    public abstract int toInteger();

    /**
     * Registering the same object again does nothing.
     *
     * @throws IllegalArgumentException when another type holds the value already
     */
    public static synchronized void registerAuthorityType(AuthorityType type) {
        AuthorityType existing = TYPES.get(type.toInteger());
        // Compares by identity, so a different object with the same value is refused even if it is
        // of the same class.
        if (existing != null && existing != type) {
            throw new IllegalArgumentException("AuthorityType of " + type.toInteger() + " is already registered");
        }
        TYPES.put(type.toInteger(), type);
    }

    /**
     * Null when no type is registered under the value.
     */
    public static synchronized AuthorityType fromInteger(int value) {
        return TYPES.get(value);
    }

    public static synchronized List<AuthorityType> getAllTypes() {
        return new ArrayList<AuthorityType>(TYPES.values());
    }

    /**
     * Removes the built-in types too; until they are registered again, fromInteger gives null for
     * every value.
     */
    public static synchronized void reset() {
        TYPES.clear();
    }
}
