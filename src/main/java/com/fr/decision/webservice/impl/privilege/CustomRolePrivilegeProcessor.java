/*
 * Binds the named-role privilege flow to custom roles: every hook the base class calls is answered
 * by the custom-role controller, by the authority controller's custom-role methods, or by the
 * custom-role methods of an ExternalPrivilegeType. The base class decides the order of reads,
 * cleanup, writes and change records; this class only decides where the data is read and written.
 */
package com.fr.decision.webservice.impl.privilege;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.webservice.impl.privilege.external.ExternalPrivilegeType;
import com.fr.stable.query.condition.QueryCondition;

import java.util.List;

/**
 * Privilege processor for custom roles (RoleType.CUSTOM), registered under "role".
 */
public class CustomRolePrivilegeProcessor extends NamedRolePrivilegeProcessor<CustomRole> {

    /**
     * The key returned from processorType.
     */
    public static final String TYPE = "role";

    @Override
    public String processorType() {
        return TYPE;
    }

    @Override
    public RoleType roleType() {
        return RoleType.CUSTOM;
    }

    @Override
    List<CustomRole> findCarriers(QueryCondition condition) throws Exception {
        // Receives the name-sorted, paged condition the base class builds for its carrier list.
        return AuthorityContext.getInstance().getCustomRoleController().find(condition);
    }

    @Override
    CustomRole getCarrier(String id) throws Exception {
        // A null result makes getCarrierNameByCarrierId fall back to the id itself.
        return AuthorityContext.getInstance().getCustomRoleController().getById(id);
    }

    @Override
    String nameOf(CustomRole role) {
        return role.getName();
    }

    @Override
    String descriptionOf(CustomRole role) {
        return role.getDescription();
    }

    @Override
    List<Authority> findInternal(String roleId, QueryCondition condition) throws Exception {
        return AuthorityContext.getInstance().getAuthorityController().findByCustomRole(roleId, condition);
    }

    @Override
    void setInternal(String roleId, String entityId, AuthorityDetail detail, boolean removeSubTree) throws Exception {
        // The detail is split into its value and type; removeSubTree is the clear-child-node flag
        // taken from the update's clear option.
        AuthorityContext.getInstance().getAuthorityController().setCustomAuthorityValue(
                roleId, detail.getAuthorityValue(), entityId, detail.getAuthorityType(), removeSubTree);
    }

    @Override
    void clearInternal(String roleId, int expandType) throws Exception {
        // Clears one expand type per call; the base class loops over the requested types.
        AuthorityContext.getInstance().getAuthorityController().clearCustomAuthorityOfExpandType(roleId, expandType);
    }

    @Override
    BaseAuthority[] findExternal(ExternalPrivilegeType type, String roleId, QueryCondition condition) throws Exception {
        return type.findByCustomRole(roleId, condition);
    }

    @Override
    void setExternal(ExternalPrivilegeType type, String roleId, String entityId, AuthorityDetail detail, UpdatePrivilegeClearOption option) throws Exception {
        // Each external hook hands the role id straight to the type's custom-role method.
        type.updateByCustomRole(roleId, entityId, detail, option);
    }

    @Override
    void clearExternal(ExternalPrivilegeType type, String roleId) throws Exception {
        type.clearByCustomRole(roleId);
    }
}
