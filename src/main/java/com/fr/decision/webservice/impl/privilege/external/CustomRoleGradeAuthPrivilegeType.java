package com.fr.decision.webservice.impl.privilege.external;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.controller.AuthorityController;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.GradeAuthority;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Delegated administration of custom roles: the entities are the roles a manager may administer.
 */
public class CustomRoleGradeAuthPrivilegeType extends ExternalPrivilegeType {

    public static final CustomRoleGradeAuthPrivilegeType KEY = new CustomRoleGradeAuthPrivilegeType();

    private CustomRoleGradeAuthPrivilegeType() {
    }

    @Override
    public String externalType() {
        return "gradeRole";
    }

    @Override
    public String externalPrivilegeLocaleKey() {
        return "Dec-Authority_Grade_Custom_Role";
    }

    @Override
    public String externalPrivilegeDetailLocaleKey() {
        return "Dec-Authority_Grade_Custom_Role_Detail";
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
        return super.scope(condition).addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM));
    }

    @Override
    protected List<AuthorityRecord> scopeRecords(List<AuthorityRecord> records) throws Exception {
        Set<String> ids = new HashSet<String>();
        for (AuthorityRecord record : records) {
            ids.add(record.getAuthorityEntityId());
        }
        Set<String> roleIds = new HashSet<String>();
        if (!ids.isEmpty()) {
            for (CustomRole role : AuthorityContext.getInstance().getCustomRoleController().findIn("id", ids, QueryFactory.create())) {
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
