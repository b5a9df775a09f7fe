/*
 * Base for the processors that read and write one kind of carrier's privileges; each subclass
 * supplies the carrier-specific reads, writes, clears and name lookup through the abstract
 * methods. The shared helpers back those methods. cleanChildrenAuthority removes a carrier's older
 * grants below an entity before a new value is set, and detailChanged tells whether a detail
 * differs from the stored ones. The record methods write an audit entry using
 * getCarrierNameByCarrierId, and getPageCondition pairs with generateHasNext to page results by
 * fetching one extra row.
 */
package com.fr.decision.webservice.impl.privilege;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.webservice.bean.PageBean;
import com.fr.decision.webservice.bean.authority.CarrierBean;
import com.fr.decision.webservice.bean.authority.PrivilegeBean;
import com.fr.decision.webservice.impl.privilege.external.ExternalPrivilegeType;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.intelli.record.MetricRegistry;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads and writes the privileges of one kind of carrier (users, department-posts, custom roles,
 * posts), on internal entities by expand type and on external ones by external type name.
 */
public abstract class RoleTypePrivilegeProcessor {

    /**
     * Audit module for internal entities, and the fallback when an external type name has no
     * registered type.
     */
    private static final String MODULE = "Dec-Module-Privilege_Manager";

    /**
     * The carrier type name requests use.
     */
    public abstract String processorType();

    public abstract RoleType roleType();

    public abstract QueryCondition createQueryCondition(List<String> carrierIds);

    public abstract List<PrivilegeBean> getAuthorityEntity(String carrierId, Integer[] expandTypes, QueryCondition condition) throws Exception;

    /**
     * inherited: the values are copied from elsewhere (reuse) and are not audited.
     */
    public abstract void updateAuthority(String operatorId, String carrierId, String entityId, AuthorityDetail[] details,
                                         UpdatePrivilegeClearOption clearOption, boolean inherited) throws Exception;

    public abstract List<PrivilegeBean> getExternalAuthorityEntity(String carrierId, String externalType, QueryCondition condition) throws Exception;

    public abstract void updateExternalAuthority(String operatorId, String carrierId, String entityId, AuthorityDetail[] details,
                                                 String externalType, UpdatePrivilegeClearOption clearOption, boolean inherited) throws Exception;

    /**
     * The privileges the given carriers hold on one entity (privilege beans whose id is the
     * carrier). Raw, because callers hand the list on untyped.
     */
    public abstract List getRolePrivilegesByEntity(String entityId, Set<String> carrierIds) throws Exception;

    public abstract List getRolePrivilegesByExternalEntity(String entityId, String externalType, Set<String> carrierIds) throws Exception;

    /**
     * One page (pageType counts from 1) of the carriers with their privileges on the entity.
     */
    public abstract PageBean<CarrierBean> getCarriersByEntity(String entityId, QueryCondition condition, String matcher,
                                                              int pageType, int pageSize) throws Exception;

    public abstract PageBean<CarrierBean> getCarriersByExternalEntity(String entityId, String externalType, QueryCondition condition,
                                                                      String matcher, int pageType, int pageSize) throws Exception;

    /**
     * Records of the carrier's grants on entities of the given expand types;
     * PostPrivilegeProcessor uses it to clear one expand type grant by grant.
     */
    public abstract List<AuthorityRecord> getAuthorityRecord(String carrierId, Integer[] expandTypes) throws Exception;

    public abstract List<AuthorityRecord> getExternalAuthorityRecord(String carrierId, String externalType) throws Exception;

    public abstract void clearAuthority(String carrierId, Integer[] expandTypes) throws Exception;

    public abstract void clearExternalAuthority(String carrierId, String externalType) throws Exception;

    public abstract String getCarrierNameByCarrierId(String carrierId) throws Exception;

    /**
     * Before a carrier's privilege on an entity is set, removes the carrier's own grants of the
     * same types in the entity's subtree (as far as the operator manages it), so the subtree
     * follows the new value. Nothing without an operator.
     */
    void cleanChildrenAuthority(String loginUserId, String roleId, RoleType roleType, String entityId, AuthorityDetail[] details,
                                ExternalPrivilegeType externalPrivilegeType) throws Exception {
        if (StringUtils.isEmpty(loginUserId)) {
            return;
        }
        // A set keeps each authority type once, even when several details share a type.
        Set<AuthorityType> authorityTypes = new HashSet<AuthorityType>();
        for (AuthorityDetail detail : details) {
            authorityTypes.add(detail.getAuthorityType());
        }
        // The default restriction matches rows of this carrier's role id only.
        Restriction restriction = RestrictionFactory.eq("roleId", roleId);
        if (externalPrivilegeType != null) {
            // External entities are cleared through their type's controller, with the type's own
            // restriction when it offers one.
            Restriction extra = externalPrivilegeType.getRoleRestriction(loginUserId, roleId);
            externalPrivilegeType.clearByRoleRestriction(extra != null ? extra : restriction, loginUserId, roleType, entityId, authorityTypes);
        } else {
            // Internal entities go to the main authority controller with the default restriction.
            AuthorityContext.getInstance().getAuthorityController().clearAuthorityWithRoleRestriction(
                    restriction, loginUserId, roleType, entityId, authorityTypes);
        }
    }

    /**
     * True unless the old details hold the same type with the same value.
     */
    boolean detailChanged(AuthorityDetail detail, List<AuthorityDetail> oldValue) {
        // A null list means nothing is stored yet, so every detail counts as changed.
        if (oldValue != null) {
            for (AuthorityDetail old : oldValue) {
                // Types are compared by their integer code and values by identity, and a null type
                // on either side never matches. Example: stored (type 1, value V) against new
                // (type 1, value V) gives false, while new (type 2, value V) gives true.
                if (old.getAuthorityType() != null && detail.getAuthorityType() != null
                        && old.getAuthorityType().toInteger() == detail.getAuthorityType().toInteger()
                        && old.getAuthorityValue() == detail.getAuthorityValue()) {
                    return false;
                }
            }
        }
        return true;
    }

    void recordInternalAuthoritySetting(String carrierId, String entityId, AuthorityDetail detail) throws Exception {
        // Looks up the internal entity so the log shows its localised display name; a missing
        // entity is logged by its id instead.
        Authority entity = AuthorityContext.getInstance().getAuthorityController().getById(entityId);
        String entityName = entity == null ? entityId : InterProviderFactory.getProvider().getLocText(entity.getDisplayName());
        record(MODULE, carrierId, entityName, detail);
    }

    void recordExternalAuthoritySetting(String carrierId, String externalType, String entityId, AuthorityDetail detail) throws Exception {
        // External entities are logged by id, under the registered type's module, or under MODULE
        // when the name is unknown.
        ExternalPrivilegeType type = RoleTypePrivilegeProcessFactory.getExternalType(externalType);
        record(type == null ? MODULE : type.getModule(), carrierId, entityId, detail);
    }

    private void record(String module, String carrierId, String entityName, AuthorityDetail detail) throws Exception {
        // A null value or type becomes empty text in the message, and the type is written as its
        // integer code.
        String value = detail.getAuthorityValue() == null ? "" : detail.getAuthorityValue().name();
        String type = detail.getAuthorityType() == null ? "" : String.valueOf(detail.getAuthorityType().toInteger());
        // The carrier name comes from the subclass lookup, so a failure there ends the call with
        // an exception and no entry is submitted.
        MetricRegistry.getMetric().submit(OperateMessage.build(module, "Dec-Authority_Set", getCarrierNameByCarrierId(carrierId),
                "Dec-Log_Update", InterProviderFactory.getProvider().getLocText("Dec-Log_Authority_Set_Detail", entityName, type, value)));
    }

    /**
     * Asks one row more than a page holds, so {@link #generateHasNext} can tell whether a next
     * page exists.
     */
    QueryCondition getPageCondition(int pageType, int pageSize, QueryCondition condition) {
        // Without a condition a fresh one is created; otherwise paging is set on the condition the
        // caller passed.
        QueryCondition pageCondition = condition == null ? QueryFactory.create() : condition;
        // A pageType below 1 counts as the first page, and the product is computed as a long so
        // large pages cannot overflow int. Example: pageType 3 with pageSize 20 skips 40 rows and
        // asks for 21.
        return pageCondition.skip((long) Math.max(pageType - 1, 0) * pageSize).count(pageSize + 1L);
    }

    /**
     * One privilege bean per authority, carrying its id; empty for null.
     */
    List<PrivilegeBean> createPrivilegeListFromAuthorities(BaseAuthority[] authorities) {
        List<PrivilegeBean> result = new ArrayList<PrivilegeBean>();
        if (authorities != null) {
            for (BaseAuthority authority : authorities) {
                // Each authority's detail list is converted as a whole, then stamped with the
                // authority id so callers can tell the beans apart.
                PrivilegeBean bean = ControllerFactory.transferAuthorityDetails2PrivilegeBean(authority.getAuthorityDetailList());
                bean.setId(authority.getId());
                result.add(bean);
            }
        }
        return result;
    }

    <T> PageBean<T> generateHasNext(int pageSize, List<T> items) {
        // items must not be null and should come from a query built by getPageCondition. Example:
        // pageSize 20 with 21 items gives the first 20, copied out of the sublist view, with next
        // set. With 20 or fewer items the list is returned as it is, with next false.
        boolean next = items.size() > pageSize;
        return new PageBean<T>(next ? new ArrayList<T>(items.subList(0, pageSize)) : items, next);
    }
}
