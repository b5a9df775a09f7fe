/*
 * Base for privilege kinds kept by a controller other than the main authority one. Each subtype
 * names its controller class, and controller() looks that class up through AuthorityContext on
 * every call. All finds, updates and clears go through it, with one variant per carrier kind
 * (user, custom role, post, department post). Finds pass their condition through scope and record
 * lists through scopeRecords. By default these change nothing, so a subtype that shares a
 * controller with other types overrides them to keep only its own entities.
 */
package com.fr.decision.webservice.impl.privilege.external;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.controller.AuthorityController;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.impl.privilege.DefaultAssignAuthorityChecker;
import com.fr.decision.webservice.impl.privilege.UpdatePrivilegeClearOption;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A kind of entity whose privileges another authority controller keeps (grade administration,
 * data connections). Reads and writes go through that controller, narrowed to this type's
 * entities by {@link #scope} and {@link #scopeRecords}.
 */
public abstract class ExternalPrivilegeType {

    /**
     * The entity type name requests use.
     */
    public abstract String externalType();

    public abstract String externalPrivilegeLocaleKey();

    public abstract String externalPrivilegeDetailLocaleKey();

    /**
     * The module named in the audit log.
     */
    public abstract String getModule();

    /**
     * The authority class of the entities.
     */
    public abstract Class<? extends BaseAuthority> externalClass();

    protected abstract Class<? extends AuthorityController> controllerClass();

    /**
     * Narrows a query to this type's entities; null becomes an empty condition.
     */
    protected QueryCondition scope(QueryCondition condition) {
        // The default adds no restriction; subtypes narrow the returned condition.
        return condition == null ? QueryFactory.create() : condition;
    }

    /**
     * Keeps the records that belong to this type's entities.
     */
    protected List<AuthorityRecord> scopeRecords(List<AuthorityRecord> records) throws Exception {
        return records;
    }

    @SuppressWarnings("unchecked")
    protected AuthorityController<BaseAuthority> controller() throws Exception {
        // The cast is unchecked, so a controller of another entity type would fail only where its
        // results are used.
        return (AuthorityController<BaseAuthority>) AuthorityContext.getInstance().getAuthorityController(controllerClass());
    }

    public BaseAuthority[] findByUser(String userId, QueryCondition condition) throws Exception {
        // The list is copied into an array, the form that findExternal hooks such as
        // PostPrivilegeProcessor's return.
        return controller().findByUser(userId, scope(condition)).toArray(new BaseAuthority[0]);
    }

    public BaseAuthority[] findByCustomRole(String customRoleId, QueryCondition condition) throws Exception {
        return controller().findByCustomRole(customRoleId, scope(condition)).toArray(new BaseAuthority[0]);
    }

    public BaseAuthority[] findByPost(String postId, QueryCondition condition) throws Exception {
        return controller().findByPost(postId, scope(condition)).toArray(new BaseAuthority[0]);
    }

    public BaseAuthority[] findByDepartmentPost(DepRole depRole, QueryCondition condition) throws Exception {
        // A department post is addressed by its department id and post id, not by the DepRole's
        // own id.
        return controller().findByDepartmentAndPost(depRole.getDepartmentId(), depRole.getPostId(), scope(condition))
                .toArray(new BaseAuthority[0]);
    }

    public void updateByUser(String userId, String entityId, AuthorityDetail detail, UpdatePrivilegeClearOption option) throws Exception {
        // Only the child-node flag reaches the controller; the child-department flag is not read
        // here.
        controller().setUserAuthorityValue(userId, detail.getAuthorityValue(), entityId, detail.getAuthorityType(), option.isClearChildNodeAuth());
    }

    public void updateByCustomRole(String customRoleId, String entityId, AuthorityDetail detail, UpdatePrivilegeClearOption option) throws Exception {
        controller().setCustomAuthorityValue(customRoleId, detail.getAuthorityValue(), entityId, detail.getAuthorityType(), option.isClearChildNodeAuth());
    }

    public void updateByPost(String postId, String entityId, AuthorityDetail detail, UpdatePrivilegeClearOption option) throws Exception {
        controller().setPostAuthorityValue(postId, detail.getAuthorityValue(), entityId, detail.getAuthorityType(), option.isClearChildNodeAuth());
    }

    public void updateByDepartmentPost(DepRole depRole, String entityId, AuthorityDetail detail, UpdatePrivilegeClearOption option) throws Exception {
        // The department-post variant is the only update that passes both clear flags.
        controller().setDepAuthorityValue(depRole.getDepartmentId(), depRole.getPostId(), detail.getAuthorityValue(), entityId,
                detail.getAuthorityType(), option.isClearChildNodeAuth(), option.isClearChildDepAuth());
    }

    public List<AuthorityRecord> findAuthorityRecordByRoleId(String roleId, RoleType roleType) throws Exception {
        // The controller's result is filtered by scopeRecords, so the clear methods below see only
        // this type's records.
        return scopeRecords(controller().findAuthorityRecordByRoleId(roleId, roleType, null));
    }

    /**
     * The clear methods remove only this type's records of the carrier, one entity at a time,
     * because several types may share one controller's table.
     */
    public void clearByUser(String userId) throws Exception {
        // Each record is cleared by its own entity and type, so records outside this type's scope
        // stay.
        for (AuthorityRecord record : findAuthorityRecordByRoleId(userId, RoleType.USER)) {
            controller().clearUserAuthorityValue(userId, record.getAuthorityEntityId(), record.getAuthorityType());
        }
    }

    public void clearByCustomRole(String customRoleId) throws Exception {
        for (AuthorityRecord record : findAuthorityRecordByRoleId(customRoleId, RoleType.CUSTOM)) {
            controller().clearCustomAuthorityValue(customRoleId, record.getAuthorityEntityId(), record.getAuthorityType());
        }
    }

    public void clearByPost(String postId) throws Exception {
        for (AuthorityRecord record : findAuthorityRecordByRoleId(postId, RoleType.POST)) {
            // Posts are cleared through the role-restriction call, limited to the post's role id
            // and the record's single type.
            controller().clearAuthorityWithRoleRestriction(RestrictionFactory.eq("roleId", postId), "", RoleType.POST,
                    record.getAuthorityEntityId(), Collections.singleton(record.getAuthorityType()));
        }
    }

    public void clearByDepartmentPost(String departmentId, String postId) throws Exception {
        // Records are keyed by the DepRole's id, so it is resolved first; if the department has no
        // such post, nothing is cleared. The clear itself takes the department and post ids.
        DepRole depRole = AuthorityContext.getInstance().getDepartmentController().getDepRole(departmentId, postId);
        if (depRole == null) {
            return;
        }
        for (AuthorityRecord record : findAuthorityRecordByRoleId(depRole.getId(), RoleType.DEP)) {
            controller().clearDepAuthorityValue(departmentId, postId, record.getAuthorityEntityId(), record.getAuthorityType());
        }
    }

    /**
     * A restriction on role ids that replaces the processor's own when clearing a carrier's
     * children; null keeps the processor's.
     */
    public Restriction getRoleRestriction(String loginUserId, String roleId) throws Exception {
        return null;
    }

    public void clearByRoleRestriction(Restriction roleRestriction, String loginUserId, RoleType roleType, String entityId,
                                       Set<AuthorityType> authorityTypes) throws Exception {
        // The restriction comes from cleanChildrenAuthority: either this type's own restriction or
        // the processor's roleId restriction.
        controller().clearAuthorityWithRoleRestriction(roleRestriction, loginUserId, roleType, entityId, authorityTypes);
    }

    /**
     * A manager may hand out on an entity only the privilege types he holds there himself.
     */
    public void checkAssignAuthority(String userId, Set<String> entityIds, Set<AuthorityType> authorityTypes) throws NoPrivilegeException {
        // controller is passed as a method reference, so the checker reads this type's controller,
        // not the main one.
        DefaultAssignAuthorityChecker.check(this::controller, userId, entityIds, authorityTypes);
    }
}
