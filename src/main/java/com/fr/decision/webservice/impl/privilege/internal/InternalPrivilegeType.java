/*
 * Contract each internal privilege kind implements: a type name that requests use, the expand
 * types its entities carry, and a locale key for display.
 */
package com.fr.decision.webservice.impl.privilege.internal;

/**
 * A kind of entity whose privileges live in the program's own authority table, told apart by
 * the expand types of its entities.
 */
public interface InternalPrivilegeType {

    /**
     * The entity type name requests use.
     */
    String internalType();

    Integer[] acceptEntityTypes();

    String internalPrivilegeLocaleKey();
}
