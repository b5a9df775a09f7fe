/*
 * Connects the shared carrier privilege logic to posts that stand apart from departments. Carrier
 * lookups go through the post controller, internal grants go through the authority controller's
 * post methods, and external grants go through the post methods of whichever ExternalPrivilegeType
 * the caller passes. Every hook here only forwards its arguments, so paging, auditing and the
 * order of calls are decided by the code that calls these hooks.
 */
package com.fr.decision.webservice.impl.privilege;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.webservice.impl.privilege.external.ExternalPrivilegeType;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.Collections;
import java.util.List;

/**
 * Privilege processor for posts independent of departments (RoleType.POST), registered under
 * "post".
 */
public class PostPrivilegeProcessor extends NamedRolePrivilegeProcessor<Post> {

    /**
     * Key under which the factory stores this processor, because registerProcessor keys by
     * processorType(), which returns this constant.
     */
    public static final String TYPE = "post";

    @Override
    public String processorType() {
        return TYPE;
    }

    @Override
    public RoleType roleType() {
        return RoleType.POST;
    }

    @Override
    List<Post> findCarriers(QueryCondition condition) throws Exception {
        return AuthorityContext.getInstance().getPostController().find(condition);
    }

    @Override
    Post getCarrier(String id) throws Exception {
        return AuthorityContext.getInstance().getPostController().getById(id);
    }

    @Override
    String nameOf(Post post) {
        return post.getName();
    }

    @Override
    String descriptionOf(Post post) {
        return post.getDescription();
    }

    @Override
    List<Authority> findInternal(String postId, QueryCondition condition) throws Exception {
        return AuthorityContext.getInstance().getAuthorityController().findByPost(postId, condition);
    }

    @Override
    void setInternal(String postId, String entityId, AuthorityDetail detail, boolean removeSubTree) throws Exception {
        // The detail is split into its value and its type, and removeSubTree is passed straight
        // through as the controller's last argument.
        AuthorityContext.getInstance().getAuthorityController().setPostAuthorityValue(
                postId, detail.getAuthorityValue(), entityId, detail.getAuthorityType(), removeSubTree);
    }

    /**
     * The controller has no per-expand-type clear for posts, so each grant is removed on its entity.
     */
    @Override
    void clearInternal(String postId, int expandType) throws Exception {
        // Reads the post's records for this one expand type, then clears each on its own entity.
        // Only that record's authority type is passed, so other types granted on the same entity
        // stay.
        for (AuthorityRecord record : getAuthorityRecord(postId, new Integer[]{expandType})) {
            AuthorityContext.getInstance().getAuthorityController().clearAuthorityWithRoleRestriction(RestrictionFactory.eq("roleId", postId),
                    "", RoleType.POST, record.getAuthorityEntityId(), Collections.singleton(record.getAuthorityType()));
        }
    }

    @Override
    BaseAuthority[] findExternal(ExternalPrivilegeType type, String postId, QueryCondition condition) throws Exception {
        return type.findByPost(postId, condition);
    }

    @Override
    void setExternal(ExternalPrivilegeType type, String postId, String entityId, AuthorityDetail detail, UpdatePrivilegeClearOption option) throws Exception {
        // The whole option is handed on, but the post variant in ExternalPrivilegeType reads only
        // its child-node flag.
        type.updateByPost(postId, entityId, detail, option);
    }

    @Override
    void clearExternal(ExternalPrivilegeType type, String postId) throws Exception {
        // Removes only the records the type keeps after scopeRecords, so grants of other external
        // types on a shared controller survive.
        type.clearByPost(postId);
    }
}
