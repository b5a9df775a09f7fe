/*
 * Maps the internal type name "manage" to the single expand type 6 and to the locale key that
 * labels it.
 */
package com.fr.decision.webservice.impl.privilege.internal;

/**
 * The management modules under decision-management-root (expand type 6).
 */
public class DecisionManagePrivilegeType implements InternalPrivilegeType {

    public static final String TYPE = "manage";

    private static final int MODULE_EXPAND_TYPE = 6;

    @Override
    public String internalType() {
        return TYPE;
    }

    @Override
    public Integer[] acceptEntityTypes() {
        // A new array is built on each call, so a caller changing it cannot alter later answers.
        return new Integer[]{MODULE_EXPAND_TYPE};
    }

    @Override
    public String internalPrivilegeLocaleKey() {
        return "Dec-Authority_Manage_System";
    }
}
