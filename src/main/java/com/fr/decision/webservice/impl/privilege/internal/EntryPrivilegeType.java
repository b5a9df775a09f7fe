/*
 * Ties the internal type name "entry" to the expand types the role-type process factory reports as
 * entry entity types, plus the locale key of its label.
 */
package com.fr.decision.webservice.impl.privilege.internal;

import com.fr.decision.webservice.impl.privilege.RoleTypePrivilegeProcessFactory;

/**
 * Directory entries: the expand types registered as entry entity types (directories, links, ...).
 */
public class EntryPrivilegeType implements InternalPrivilegeType {

    public static final String TYPE = "entry";

    @Override
    public String internalType() {
        return TYPE;
    }

    @Override
    public Integer[] acceptEntityTypes() {
        // Read from the factory on every call; nothing is cached here.
        return RoleTypePrivilegeProcessFactory.getEntryEntityTypes();
    }

    @Override
    public String internalPrivilegeLocaleKey() {
        return "Dec-Authority_Entry";
    }
}
