/*
 * Each constant decides whether an operator may manage a target id of its own kind. It asks the
 * user service, the department service or the grade authority controller, and callers pick a
 * constant and call checkAuthority. Any lookup failure propagates as an exception rather than a
 * false answer.
 */
package com.fr.decision.webservice.annotation;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.webservice.v10.user.DepartmentService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;

/**
 * What a checked target id names, and whether an operator (a user id) may manage it.
 */
public enum RoleCheckerType {
    USER {
        @Override
        public boolean checkAuthority(String operatorId, String targetId) throws Exception {
            // Mind the argument order: the service takes the target id first and the operator id
            // second, the reverse of checkAuthority.
            return UserService.getInstance().checkManagerUser(targetId, operatorId);
        }
    },
    DEPARTMENT {
        @Override
        public boolean checkAuthority(String operatorId, String targetId) throws Exception {
            return DepartmentService.getInstance().checkManagerDepartment(targetId, operatorId);
        }
    },
    CUSTOM_ROLE {
        @Override
        public boolean checkAuthority(String operatorId, String targetId) throws Exception {
            // Administrators pass without a lookup. Others pass only if the manager custom-role
            // query, filtered to this target id, returns at least one role.
            if (UserService.getInstance().isAdmin(operatorId)) {
                return true;
            }
            return !AuthorityContext.getInstance().getAuthorityController(GradeAuthorityController.class)
                    .findManagerCustomRole(QueryFactory.create().addRestriction(RestrictionFactory.eq("id", targetId)), operatorId)
                    .isEmpty();
        }
    };

    public abstract boolean checkAuthority(String operatorId, String targetId) throws Exception;
}
