/*
 * Stores posts through the session's post DAO, converting between Post and PostEntity with
 * EntityConvertUtil on every read and write. Department membership lives in dep role rows, so
 * adding, listing and dropping a post's departments all go through dep role queries. Deleting
 * posts cascades by hand through user-role links, authorities and dep roles before the post rows
 * go. Every condition a caller passes in first goes through toPostQuery.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.PostEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.tool.AliasUtils;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Post Controller Implement. A post belongs to a department through a dep role whose postId is
 * the post's id.
 */
public class PostControllerImpl extends AbstractController<Post> implements PostController {

    public PostControllerImpl(ControllerSession session) {
        super(session);
    }

    @Override
    public void add(Post post) throws Exception {
        if (post == null) {
            throw new IllegalArgumentException("Post could not be null");
        }
        // An id that fails isValidString is replaced by a generated UUID before the insert, so
        // callers can leave it unset; the setter acts on the caller's own Post, so the caller sees
        // the new id afterwards.
        if (!isValidString(post.getId())) {
            post.setId(UUIDUtil.generate());
        }
        // The alias is always recomputed from the name, here and in update, so any alias the
        // caller set is overwritten.
        post.setAlias(AliasUtils.getAlias(post.getName()));
        getSession().getPostDAO().add(EntityConvertUtil.toPostEntity(post));
        FineLoggerFactory.getLogger().info("Added post {}", post);
    }

    @Override
    public Post getById(String id) throws Exception {
        return EntityConvertUtil.toPost(getSession().getPostDAO().getById(id));
    }

    @Override
    public void update(Post post) throws Exception {
        post.setAlias(AliasUtils.getAlias(post.getName()));
        getSession().getPostDAO().update(EntityConvertUtil.toPostEntity(post));
        FineLoggerFactory.getLogger().info("Updated post {}", post);
    }

    @Override
    public void remove(String id) throws Exception {
        // A one-element set sends the single id through the same cascade that bulk removal uses.
        removeByPostIdSet(Collections.singleton(id));
        FineLoggerFactory.getLogger().info("Removed post by id (id={})", id);
    }

    @Override
    public void remove(QueryCondition condition) throws Exception {
        // Ids are collected first because the cascade deletes by id; the logged count is the
        // number of posts the condition matched.
        Set<String> ids = CollectionUtil.mapToSet(getSession().getPostDAO().find(toPostQuery(condition)), PostEntity::getId);
        removeByPostIdSet(ids);
        FineLoggerFactory.getLogger().info("Removed {} posts by query condition (condition={})", ids.size(), condition);
    }

    @Override
    public List<Post> find(QueryCondition condition) throws Exception {
        return CollectionUtil.map(getSession().getPostDAO().find(toPostQuery(condition)), EntityConvertUtil::toPost);
    }

    @Override
    public Post findOne(QueryCondition condition) throws Exception {
        return EntityConvertUtil.toPost(getSession().getPostDAO().findOne(toPostQuery(condition)));
    }

    @Override
    public DataList<Post> findWithTotalCount(QueryCondition condition) throws Exception {
        DataList<PostEntity> entities = getSession().getPostDAO().findWithTotalCount(toPostQuery(condition));
        // The total count is taken from the DAO result, not from the size of the mapped list, so
        // with a paged condition it still reports every match.
        return new DataList<Post>().list(CollectionUtil.map(entities.getList(), EntityConvertUtil::toPost)).totalCount(entities.getTotalCount());
    }

    /**
     * Does nothing when the post is already in the department. The new dep role is a manual one.
     */
    @Override
    public void addPostToDepartment(String postId, String departmentId) throws Exception {
        if (!isValidString(postId) || !isValidString(departmentId)) {
            throw new IllegalArgumentException("postId and departmentId could not be empty");
        }
        // Any existing dep role for this department and post makes the call a no-op, so a repeated
        // call adds no second row.
        if (!findDepRoleEntity(departmentId, postId).isEmpty()) {
            return;
        }
        addDepRole(new DepRole().departmentId(departmentId).postId(postId)
                .creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY));
    }

    /**
     * Removes the dep role of the post in the department, with its user links and authorities.
     */
    @Override
    public void removePostFromDepartment(String postId, String departmentId) throws Exception {
        if (!isValidString(postId) || !isValidString(departmentId)) {
            throw new IllegalArgumentException("postId and departmentId could not be empty");
        }
        // Every matching dep role is removed, so duplicates for the same pair all go; when none
        // match the call does nothing.
        for (DepRoleEntity entity : findDepRoleEntity(departmentId, postId)) {
            removeDepRole(entity.getId());
        }
    }

    @Override
    public List<Post> findByDepartment(String departmentId, QueryCondition condition) throws Exception {
        // The subquery picks the distinct post ids of dep roles in the department, so a post
        // linked there twice still appears once, and the caller's own restrictions still apply on
        // top.
        SubQuery postIds = createDistinctSubQuery("postId", DepRoleEntity.class, RestrictionFactory.eq("departmentId", departmentId));
        return find(toPostQuery(condition).addRestriction(RestrictionFactory.inQuery("id", postIds)));
    }

    @Override
    public long getPostCount(QueryCondition condition) throws Exception {
        return getSession().getPostDAO().count(toPostQuery(condition));
    }

    /**
     * A copy of the caller's condition, or an empty one for null, so restrictions added here do
     * not reach the caller.
     */
    private QueryCondition toPostQuery(QueryCondition condition) {
        return condition != null ? condition.convertRestrictionColumnNames(new HashMap<String, String>()) : QueryFactory.create();
    }

    /**
     * User links and authorities of the posts' dep roles go first, since they are found through
     * those dep roles; then the post authorities, the dep roles and the posts.
     */
    private void removeByPostIdSet(Set<String> postIds) throws Exception {
        for (Set<String> ids : CollectionUtil.splitSet(postIds, 500)) {
            // depRoleIds is a subquery rather than a fetched list, so each removal that uses it
            // reads the dep role rows as they stand at that moment; deleting the dep roles before
            // both uses would leave it matching nothing and the links and authorities would stay.
            SubQuery depRoleIds = createDistinctSubQuery("id", DepRoleEntity.class, RestrictionFactory.in("postId", ids));
            // Only links with roleType DEP are removed; a link of another role type whose roleId
            // equals a dep role id is left alone.
            getSession().getUserRoleMiddleDAO().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.inQuery("roleId", depRoleIds))
                    .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP)));
            getSession().getAuthorityDAO().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.inQuery("roleId", depRoleIds))
                    .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP)));
            // Post authorities use the post id itself as roleId with roleType POST, so a plain IN
            // over ids is enough here and no subquery is needed.
            getSession().getAuthorityDAO().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.in("roleId", ids))
                    .addRestriction(RestrictionFactory.eq("roleType", RoleType.POST)));
            getSession().getDepRoleDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.in("postId", ids)));
            getSession().getPostDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.in("id", ids)));
        }
    }
}
