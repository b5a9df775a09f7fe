/*
 * Keeps custom roles in the session's DAOs, converting between CustomRole and CustomRoleEntity
 * with EntityConvertUtil in both directions. Every condition-based read first renames the caller's
 * restriction columns through toRoleQuery, and add and update rewrite the alias from the name.
 * Both removals end in removeByRoleIdSet, which also deletes the roles' user links and
 * authorities; findByUser narrows find with a subquery over user-role rows.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.entity.CustomRoleEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.tool.AliasUtils;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.decision.authority.util.EntityMapper;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Custom Role Controller Implement. Users join a custom role through user-role rows of type
 * CUSTOM.
 */
public class CustomRoleControllerImpl extends AbstractController<CustomRole> implements CustomRoleController {

    public CustomRoleControllerImpl(ControllerSession session) {
        super(session);
    }

    @Override
    public void add(CustomRole role) throws Exception {
        if (role == null) {
            throw new IllegalArgumentException("CustomRole could not be null");
        }
        // An id that fails isValidString is replaced by a generated UUID, so after add the
        // caller's own object carries the new id.
        if (!isValidString(role.getId())) {
            role.setId(UUIDUtil.generate());
        }
        // The alias is always derived from the name, overwriting any alias the caller set; update
        // does the same.
        role.setAlias(AliasUtils.getAlias(role.getName()));
        getSession().getCustomRoleDAO().add(EntityConvertUtil.toCustomRoleEntity(role));
        FineLoggerFactory.getLogger().info("Added custom role {}", role);
    }

    @Override
    public CustomRole getById(String id) throws Exception {
        return EntityConvertUtil.toCustomRole(getSession().getCustomRoleDAO().getById(id));
    }

    @Override
    public void update(CustomRole role) throws Exception {
        role.setAlias(AliasUtils.getAlias(role.getName()));
        getSession().getCustomRoleDAO().update(EntityConvertUtil.toCustomRoleEntity(role));
        FineLoggerFactory.getLogger().info("Updated custom role {}", role);
    }

    @Override
    public void remove(String id) throws Exception {
        // Routing a single id through removeByRoleIdSet removes the role's links and authorities
        // too, not only the role row.
        removeByRoleIdSet(Collections.singleton(id));
        FineLoggerFactory.getLogger().info("Removed custom role by id (id={})", id);
    }

    @Override
    public void remove(QueryCondition condition) throws Exception {
        // Ids are collected with the mapped condition before anything is deleted, because the
        // dependent rows are found by roleId, not by the caller's condition; the log then reports
        // how many were found.
        Set<String> ids = CollectionUtil.mapToSet(getSession().getCustomRoleDAO().find(toRoleQuery(condition)), CustomRoleEntity::getId);
        removeByRoleIdSet(ids);
        FineLoggerFactory.getLogger().info("Removed {} custom roles by query condition (condition={})", ids.size(), condition);
    }

    @Override
    public List<CustomRole> find(QueryCondition condition) throws Exception {
        return CollectionUtil.map(getSession().getCustomRoleDAO().find(toRoleQuery(condition)), EntityConvertUtil::toCustomRole);
    }

    @Override
    public CustomRole findOne(QueryCondition condition) throws Exception {
        return EntityConvertUtil.toCustomRole(getSession().getCustomRoleDAO().findOne(toRoleQuery(condition)));
    }

    @Override
    public DataList<CustomRole> findWithTotalCount(QueryCondition condition) throws Exception {
        DataList<CustomRoleEntity> entities = getSession().getCustomRoleDAO().findWithTotalCount(toRoleQuery(condition));
        return new DataList<CustomRole>().list(CollectionUtil.map(entities.getList(), EntityConvertUtil::toCustomRole)).totalCount(entities.getTotalCount());
    }

    @Override
    public List<CustomRole> findByUser(String userId, QueryCondition condition) throws Exception {
        // Distinct roleId values come from user-role rows with this userId and roleType CUSTOM;
        // find then keeps roles whose id is among them, on top of the caller's own restrictions.
        SubQuery roleIds = createDistinctSubQuery("roleId", UserRoleMiddleEntity.class, RestrictionFactory.and(
                RestrictionFactory.eq("userId", userId), RestrictionFactory.eq("roleType", RoleType.CUSTOM)));
        return find(toRoleQuery(condition).addRestriction(RestrictionFactory.inQuery("id", roleIds)));
    }

    /**
     * A mapped copy of the caller's condition, or an empty one for null.
     */
    private QueryCondition toRoleQuery(QueryCondition condition) {
        // Restriction column names are renamed by the CUSTOM_ROLE_MAPPER map before the DAO sees
        // them; a null condition becomes a fresh query carrying no restrictions.
        return condition != null ? condition.convertRestrictionColumnNames(EntityMapper.CUSTOM_ROLE_MAPPER.getMap()) : QueryFactory.create();
    }

    /**
     * The roles' user links and authorities go before the roles.
     */
    private void removeByRoleIdSet(Set<String> roleIds) throws Exception {
        // The ids are split into sets of at most 500 to bound each IN list; 1,200 ids make three
        // rounds of 500, 500 and 200, each clearing links, authorities and roles for its own ids.
        for (Set<String> ids : CollectionUtil.splitSet(roleIds, 500)) {
            // Restricting roleType to CUSTOM leaves rows of other role kinds alone even if they
            // share a roleId.
            getSession().getUserRoleMiddleDAO().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.in("roleId", ids))
                    .addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM)));
            getSession().getAuthorityDAO().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.in("roleId", ids))
                    .addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM)));
            getSession().getCustomRoleDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.in("id", ids)));
        }
    }
}
