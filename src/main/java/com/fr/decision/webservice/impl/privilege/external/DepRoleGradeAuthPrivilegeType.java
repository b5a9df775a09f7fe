package com.fr.decision.webservice.impl.privilege.external;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.controller.AuthorityController;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authority.data.GradeAuthority;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Delegated administration of departments and posts: the entities are the department roles a manager may administer.
 */
public class DepRoleGradeAuthPrivilegeType extends ExternalPrivilegeType {

    public static final DepRoleGradeAuthPrivilegeType KEY = new DepRoleGradeAuthPrivilegeType();

    private DepRoleGradeAuthPrivilegeType() {
    }

    @Override
    public String externalType() {
        return "gradeDepartment";
    }

    @Override
    public String externalPrivilegeLocaleKey() {
        return "Dec-Authority_Grade_Department";
    }

    @Override
    public String externalPrivilegeDetailLocaleKey() {
        return "Dec-Authority_Grade_Department_Detail";
    }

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
        return super.scope(condition).addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP));
    }

    @Override
    protected List<AuthorityRecord> scopeRecords(List<AuthorityRecord> records) throws Exception {
        Set<String> ids = new HashSet<String>();
        for (AuthorityRecord record : records) {
            ids.add(record.getAuthorityEntityId());
        }
        Set<String> roleIds = new HashSet<String>();
        if (!ids.isEmpty()) {
            for (DepRole role : AuthorityContext.getInstance().getDepartmentController().findDepRoleIn("id", ids, QueryFactory.create())) {
                roleIds.add(role.getId());
            }
        }
        List<AuthorityRecord> result = new ArrayList<AuthorityRecord>();
        for (AuthorityRecord record : records) {
            if (roleIds.contains(record.getAuthorityEntityId())) {
                result.add(record);
            }
        }
        return result;
    }
}
