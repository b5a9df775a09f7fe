/*
 * Ties the internal type name "homepage" to the single expand type 2 and to the locale key of its
 * label.
 */
package com.fr.decision.webservice.impl.privilege.internal;

/**
 * Home pages (expand type 2).
 */
public class HomePagePrivilegeType implements InternalPrivilegeType {

    public static final String TYPE = "homepage";

    @Override
    public String internalType() {
        return TYPE;
    }

    @Override
    public Integer[] acceptEntityTypes() {
        // A new array on each call, so callers may change it.
        return new Integer[]{2};
    }

    @Override
    public String internalPrivilegeLocaleKey() {
        return "Dec-Authority_HomePage";
    }
}
