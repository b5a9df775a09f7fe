/*
 * Produces fresh random string ids for new rows.
 */
package com.fr.decision.base.util;

import java.util.UUID;

/**
 * Generates the ids of new rows.
 */
public class UUIDUtil {

    /**
     * Private so the class is used only through its static method.
     */
    private UUIDUtil() {
    }

    /**
     * A random UUID in its 36-character text form.
     */
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
