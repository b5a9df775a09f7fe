/*
 * Reports the passport kinds the server supports; at present the default kind is the only one.
 */
package com.fr.decision.authorize.impl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The kinds of passport this server can check.
 */
public class Passports {

    private static final Set<String> MARK_TYPES = Collections.singleton(DefaultPassport.MARK_TYPE);

    /**
     * @return a new set with the mark types of the available passports
     */
    public static Set<String> getMarkTypeSet() {
        // Returns a new mutable copy because the backing singleton set cannot be changed, so
        // callers may add to their own set.
        return new HashSet<String>(MARK_TYPES);
    }
}
