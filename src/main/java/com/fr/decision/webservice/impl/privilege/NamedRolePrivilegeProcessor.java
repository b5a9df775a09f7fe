/*
 * Shared privilege logic for flat roles identified by their id, parameterised by the role record
 * type. Subclasses supply reads and writes through the abstract hooks, split into internal
 * authorities and external ones selected through an ExternalPrivilegeType. This class builds the
 * query conditions, reads old values before writing new ones, and turns stored authority details
 * into PrivilegeBean and CarrierBean results. Helpers inherited from RoleTypePrivilegeProcessor
 * handle child cleanup, change records and paging.
 */
package com.fr.decision.webservice.impl.privilege;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.BaseUserDataRecord;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.webservice.bean.PageBean;
import com.fr.decision.webservice.bean.authority.CarrierBean;
import com.fr.decision.webservice.bean.authority.PrivilegeBean;
import com.fr.decision.webservice.impl.privilege.external.ExternalPrivilegeType;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The processors of flat, named roles (custom roles and posts): the carrier id is the role's id.
 */
abstract class NamedRolePrivilegeProcessor<R extends BaseUserDataRecord> extends RoleTypePrivilegeProcessor {

    /**
     * Receives a condition already sorted by name, possibly filtered by name and limited to one
     * page.
     */
    abstract List<R> findCarriers(QueryCondition condition) throws Exception;

    /**
     * Read by getCarrierNameByCarrierId, where a null result means no such role.
     */
    abstract R getCarrier(String id) throws Exception;

    abstract String nameOf(R role);

    abstract String descriptionOf(R role);

    /**
     * Called with conditions on the entity id or on expand types; the first result's details are
     * taken as the role's privilege on the entity.
     */
    abstract List<Authority> findInternal(String roleId, QueryCondition condition) throws Exception;

    /**
     * removeSubTree comes from UpdatePrivilegeClearOption.isClearChildNodeAuth.
     */
    abstract void setInternal(String roleId, String entityId, AuthorityDetail detail, boolean removeSubTree) throws Exception;

    abstract void clearInternal(String roleId, int expandType) throws Exception;

    /**
     * Callers read only the first element and treat a result failing ArrayUtils.isNotEmpty as no
     * privilege.
     */
    abstract BaseAuthority[] findExternal(ExternalPrivilegeType type, String roleId, QueryCondition condition) throws Exception;

    abstract void setExternal(ExternalPrivilegeType type, String roleId, String entityId, AuthorityDetail detail,
                              UpdatePrivilegeClearOption option) throws Exception;

    abstract void clearExternal(ExternalPrivilegeType type, String roleId) throws Exception;

    @Override
    public QueryCondition createQueryCondition(List<String> carrierIds) {
        // The HashSet drops duplicate ids before they go into the in restriction.
        return QueryFactory.create().addRestriction(RestrictionFactory.in("id", new HashSet<String>(carrierIds)));
    }

    /**
     * Empty when no expand type is given.
     */
    @Override
    public List<PrivilegeBean> getAuthorityEntity(String roleId, Integer[] expandTypes, QueryCondition condition) throws Exception {
        if (expandTypes == null) {
            return new ArrayList<PrivilegeBean>();
        }
        // Each expand type becomes an equality, joined by or: for [1, 2] the query gains
        // expandType = 1 OR expandType = 2.
        List<Restriction> or = new ArrayList<Restriction>();
        for (Integer expandType : expandTypes) {
            or.add(RestrictionFactory.eq("expandType", expandType));
        }
        // A caller's condition is extended in place and keeps its other restrictions; otherwise a
        // fresh condition holds only the or.
        QueryCondition query = (condition == null ? QueryFactory.create() : condition).addRestriction(RestrictionFactory.or(or));
        return createPrivilegeListFromAuthorities(findInternal(roleId, query).toArray(new BaseAuthority[0]));
    }

    @Override
    public void updateAuthority(String operatorId, String roleId, String entityId, AuthorityDetail[] details,
                                UpdatePrivilegeClearOption clearOption, boolean inherited) throws Exception {
        // The entity's current details are read before anything is written, so detailChanged
        // compares each new detail against the state before this update.
        List<Authority> old = findInternal(roleId, QueryFactory.create().addRestriction(RestrictionFactory.eq("id", entityId)));
        List<AuthorityDetail> oldValue = old.isEmpty() ? null : old.get(0).getAuthorityDetailList();
        // Child cleanup runs before the writes, with null as the external type on this internal
        // path.
        cleanChildrenAuthority(operatorId, roleId, roleType(), entityId, details, null);
        for (AuthorityDetail detail : details) {
            setInternal(roleId, entityId, detail, clearOption.isClearChildNodeAuth());
            // Inherited updates are written but not recorded; a direct update is recorded only for
            // details that differ from the old value.
            if (!inherited && detailChanged(detail, oldValue)) {
                recordInternalAuthoritySetting(roleId, entityId, detail);
            }
        }
    }

    @Override
    public List<PrivilegeBean> getExternalAuthorityEntity(String roleId, String externalType, QueryCondition condition) throws Exception {
        return createPrivilegeListFromAuthorities(findExternal(RoleTypePrivilegeProcessFactory.getExternalType(externalType), roleId, condition));
    }

    @Override
    public void updateExternalAuthority(String operatorId, String roleId, String entityId, AuthorityDetail[] details, String externalType,
                                        UpdatePrivilegeClearOption clearOption, boolean inherited) throws Exception {
        // The type name is resolved once and reused for the read, the child cleanup and every
        // write.
        ExternalPrivilegeType type = RoleTypePrivilegeProcessFactory.getExternalType(externalType);
        BaseAuthority[] old = findExternal(type, roleId, QueryFactory.create().addRestriction(RestrictionFactory.eq("id", entityId)));
        List<AuthorityDetail> oldValue = ArrayUtils.isNotEmpty(old) ? old[0].getAuthorityDetailList() : null;
        cleanChildrenAuthority(operatorId, roleId, roleType(), entityId, details, type);
        for (AuthorityDetail detail : details) {
            // The full clear option goes to the external store, unlike the single boolean used
            // internally.
            setExternal(type, roleId, entityId, detail, clearOption);
            if (!inherited && detailChanged(detail, oldValue)) {
                recordExternalAuthoritySetting(roleId, externalType, entityId, detail);
            }
        }
    }

    @Override
    public List getRolePrivilegesByEntity(String entityId, Set<String> roleIds) throws Exception {
        List<PrivilegeBean> result = new ArrayList<PrivilegeBean>();
        // One query per role; a role with nothing on the entity still yields a bean with its id
        // and empty details, so the result has one entry per role id.
        for (String roleId : roleIds) {
            List<Authority> found = findInternal(roleId, QueryFactory.create().addRestriction(RestrictionFactory.eq("id", entityId)));
            result.add(toPrivilege(roleId, found.isEmpty() ? null : found.get(0).getAuthorityDetailList()));
        }
        return result;
    }

    @Override
    public List getRolePrivilegesByExternalEntity(String entityId, String externalType, Set<String> roleIds) throws Exception {
        ExternalPrivilegeType type = RoleTypePrivilegeProcessFactory.getExternalType(externalType);
        List<PrivilegeBean> result = new ArrayList<PrivilegeBean>();
        for (String roleId : roleIds) {
            BaseAuthority[] found = findExternal(type, roleId, QueryFactory.create().addRestriction(RestrictionFactory.eq("id", entityId)));
            result.add(toPrivilege(roleId, ArrayUtils.isNotEmpty(found) ? found[0].getAuthorityDetailList() : null));
        }
        return result;
    }

    /**
     * The given condition narrows users, so roles are paged by the matcher on their name alone.
     */
    @Override
    public PageBean<CarrierBean> getCarriersByEntity(String entityId, QueryCondition condition, String matcher, int pageType, int pageSize) throws Exception {
        return getCarriers(entityId, null, matcher, pageType, pageSize);
    }

    @Override
    public PageBean<CarrierBean> getCarriersByExternalEntity(String entityId, String externalType, QueryCondition condition, String matcher,
                                                             int pageType, int pageSize) throws Exception {
        // The external type is resolved here and the condition is dropped, as in
        // getCarriersByEntity.
        return getCarriers(entityId, RoleTypePrivilegeProcessFactory.getExternalType(externalType), matcher, pageType, pageSize);
    }

    @Override
    public List<AuthorityRecord> getAuthorityRecord(String roleId, Integer[] expandTypes) throws Exception {
        return AuthorityContext.getInstance().getAuthorityController().findAuthorityRecordByRoleId(roleId, roleType(), expandTypes);
    }

    @Override
    public List<AuthorityRecord> getExternalAuthorityRecord(String roleId, String externalType) throws Exception {
        ExternalPrivilegeType type = RoleTypePrivilegeProcessFactory.getExternalType(externalType);
        // An unknown external type gives an empty list rather than a failure.
        return type == null ? new ArrayList<AuthorityRecord>() : type.findAuthorityRecordByRoleId(roleId, roleType());
    }

    @Override
    public void clearAuthority(String roleId, Integer[] expandTypes) throws Exception {
        // Each expand type is cleared with its own call; the Integer values are unboxed here.
        for (int expandType : expandTypes) {
            clearInternal(roleId, expandType);
        }
    }

    @Override
    public void clearExternalAuthority(String roleId, String externalType) throws Exception {
        clearExternal(RoleTypePrivilegeProcessFactory.getExternalType(externalType), roleId);
    }

    /**
     * The id itself when no such role exists.
     */
    @Override
    public String getCarrierNameByCarrierId(String roleId) throws Exception {
        R role = getCarrier(roleId);
        return role == null ? roleId : nameOf(role);
    }

    private PageBean<CarrierBean> getCarriers(String entityId, ExternalPrivilegeType type, String matcher, int pageType, int pageSize) throws Exception {
        // Carriers are always sorted by name; a non-empty matcher adds a like restriction on name.
        QueryCondition query = QueryFactory.create().addSort("name");
        if (StringUtils.isNotEmpty(matcher)) {
            query.addRestriction(RestrictionFactory.like("name", matcher));
        }
        // The page condition comes from the inherited helper, and generateHasNext turns the
        // fetched list into the page's items and its has-next flag.
        PageBean<R> page = generateHasNext(pageSize, findCarriers(getPageCondition(pageType, pageSize, query)));
        List<CarrierBean> carriers = new ArrayList<CarrierBean>();
        for (R role : page.getItems()) {
            // Each role on the page costs one more lookup of its authority on the entity; a null
            // type reads internal authorities, otherwise the external type's.
            QueryCondition onEntity = QueryFactory.create().addRestriction(RestrictionFactory.eq("id", entityId));
            List<AuthorityDetail> details = null;
            if (type == null) {
                List<Authority> found = findInternal(role.getId(), onEntity);
                details = found.isEmpty() ? null : found.get(0).getAuthorityDetailList();
            } else {
                BaseAuthority[] found = findExternal(type, role.getId(), onEntity);
                details = ArrayUtils.isNotEmpty(found) ? found[0].getAuthorityDetailList() : null;
            }
            // LinkedHashMap keeps the id, text, description key order in the built carrier.
            Map<String, Object> carrier = new LinkedHashMap<String, Object>();
            carrier.put("id", role.getId());
            carrier.put("text", nameOf(role));
            carrier.put("description", descriptionOf(role));
            carriers.add(new CarrierBean(carrier, toPrivilege(role.getId(), details)));
        }
        // The has-next flag is carried over from the role page, not recomputed from the carrier
        // list.
        return new PageBean<CarrierBean>(carriers, page.isNext());
    }

    private PrivilegeBean toPrivilege(String id, List<AuthorityDetail> details) {
        // Null details become an empty list so a role without privileges still gets a bean, and
        // the id is set afterwards on whatever the converter returned.
        PrivilegeBean bean = ControllerFactory.transferAuthorityDetails2PrivilegeBean(
                details == null ? Collections.<AuthorityDetail>emptyList() : details);
        bean.setId(id);
        return bean;
    }
}
