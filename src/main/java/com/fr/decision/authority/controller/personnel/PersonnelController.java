/*
 * Declares one entry point for personnel changes. It hands out the user, department, post, custom
 * role and soft data controllers, manages dep roles and the user-role links between users and dep
 * or custom roles, and exposes check methods that take no arguments.
 */
package com.fr.decision.authority.controller.personnel;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.controller.BaseController;
import com.fr.decision.authority.controller.CustomRoleController;
import com.fr.decision.authority.controller.DepartmentController;
import com.fr.decision.authority.controller.PostController;
import com.fr.decision.authority.controller.SoftDataController;
import com.fr.decision.authority.controller.UserController;
import com.fr.decision.authority.data.BaseUserDataRecord;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authority.data.personnel.UserRoleMiddle;
import com.fr.stable.query.condition.QueryCondition;

import java.util.List;
import java.util.Set;

/**
 * Bulk personnel changes (user sync): the plain controllers, dep roles, user-role links and the
 * consistency checks. Runs inside the transaction of a PersonnelWork, so it is not proxied.
 */
public interface PersonnelController {

    UserController getUserController();

    DepartmentController getDepartmentController();

    PostController getPostController();

    CustomRoleController getCustomRoleController();

    SoftDataController getSoftDataController();

    <T extends BaseUserDataRecord> BaseController<T> getController(Class<T> clazz);

    /**
     * Takes no filter and returns dep roles as a list; findDepRoleByUser below narrows the result
     * to one user.
     */
    List<DepRole> findDepRole() throws Exception;

    List<DepRole> findDepRoleByUser(String userId) throws Exception;

    void addDepRole(DepRole depRole) throws Exception;

    void removeDepRole(String depRoleId) throws Exception;

    void updateDepRole(DepRole depRole) throws Exception;

    void checkDepartment() throws Exception;

    void checkDepRole() throws Exception;

    void addDepartment(Department department) throws Exception;

    /**
     * Filters on creationType; PostControllerImpl gives dep roles added by hand
     * ManualOperationType.KEY for that field.
     */
    Set<String> getDepRoleIds(OperationType creationType) throws Exception;

    Set<String> getCustomRoleIds(OperationType creationType) throws Exception;

    /**
     * Reads user-role links a page at a time, with skip rows passed over and at most count
     * returned; for example, skip 1000 and count 500 give the third page of 500.
     */
    List<UserRoleMiddle> findUserRoleMiddle(int skip, int count) throws Exception;

    void connectUserDepRole(String userId, String roleId) throws Exception;

    void connectUserCustomRole(String userId, String roleId) throws Exception;

    /**
     * Takes a RoleType because one method serves the link kinds that connectUserDepRole and
     * connectUserCustomRole create separately.
     */
    void disconnectUserRole(String userId, String roleId, RoleType roleType) throws Exception;

    void checkUserRole() throws Exception;

    List<Object> getDiffSourceUsers(OperationType creationType, QueryCondition queryCondition) throws Exception;

    /**
     * Takes three id sets in one call: users, dep roles and custom roles.
     */
    void clearUserRoleMiddle(Set<String> userIds, Set<String> depRoleIds, Set<String> customRoleIds) throws Exception;

    List<DepRole> getSourceConflictDepRole() throws Exception;
}
