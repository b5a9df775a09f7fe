/*
 * A static registry mapping each auth type's integer value to its instance. Register and reset
 * share one concurrent map, and a null type is ignored.
 */
package com.fr.decision.webservice.impl.template;

import com.fr.stable.db.constant.IntegerType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How opening a template is authorised, kept in a registry by type value. Registering a second
 * type with the same value keeps the last.
 */
public abstract class TemplateAuthType implements IntegerType {

    private static final Map<Integer, TemplateAuthType> TYPES = new ConcurrentHashMap<Integer, TemplateAuthType>();

    public static void registerTemplateAuthType(TemplateAuthType type) {
        if (type != null) {
            // Keyed by toInteger, so registering another type that returns 1 replaces
            // PasswordTemplateAuthType.
            TYPES.put(type.toInteger(), type);
        }
    }

    public static void reset() {
        // Empties the registry; nothing stays registered until register is called again.
        TYPES.clear();
    }
}
