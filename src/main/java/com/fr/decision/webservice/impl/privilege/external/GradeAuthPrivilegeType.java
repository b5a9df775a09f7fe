/*
 * Narrows grade-authority privileges to one kind of role in two stages. First, scope adds a
 * roleType restriction to the condition the superclass builds. Then scopeRecords drops the records
 * whose entity id names no existing role, using one batched existingIds call per list. Subclasses
 * supply only the role kind and the lookup; the module key, authority class and controller class
 * are fixed here.
 */
package com.fr.decision.webservice.impl.privilege.external;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.controller.AuthorityController;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.GradeAuthority;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Delegated administration of one kind of role: the grade authorities whose entities are roles of
 * {@link #gradedRoleType()} that still exist.
 */
abstract class GradeAuthPrivilegeType extends ExternalPrivilegeType {

    /**
     * The kind of role administered.
     */
    abstract RoleType gradedRoleType();

    /**
     * The ids among the given ones that name existing roles; ids is not empty.
     */
    abstract Set<String> existingIds(Set<String> ids) throws Exception;

    @Override
    public String getModule() {
        return "Dec-Module-Privilege_Manager";
    }

    @Override
    public Class<? extends BaseAuthority> externalClass() {
        return GradeAuthority.class;
    }

    @Override
    protected Class<? extends AuthorityController> controllerClass() {
        return GradeAuthorityController.class;
    }

    @Override
    protected QueryCondition scope(QueryCondition condition) {
        // The superclass limits are applied first, and the role-kind restriction is added on top,
        // so both hold.
        return super.scope(condition).addRestriction(RestrictionFactory.eq("roleType", gradedRoleType()));
    }

    @Override
    protected List<AuthorityRecord> scopeRecords(List<AuthorityRecord> records) throws Exception {
        // Collecting ids into a set means existingIds sees each entity id once; for example, five
        // records over two roles give a set of two.
        Set<String> ids = new HashSet<String>();
        for (AuthorityRecord record : records) {
            ids.add(record.getAuthorityEntityId());
        }
        // An empty record list skips the lookup, which keeps existingIds from ever receiving an
        // empty set.
        Set<String> roleIds = ids.isEmpty() ? new HashSet<String>() : existingIds(ids);
        List<AuthorityRecord> result = new ArrayList<AuthorityRecord>();
        // The second pass keeps the input order and keeps every record of a surviving role,
        // duplicates included.
        for (AuthorityRecord record : records) {
            if (roleIds.contains(record.getAuthorityEntityId())) {
                result.add(record);
            }
        }
        return result;
    }
}
