/*
 * Brings together the five per-record controllers and adds the personnel operations that span
 * them: department roles (dep roles), departments, and user-role links, each stored as a row
 * holding userId, roleId and a DEP or CUSTOM roleType. All reads and writes go through the
 * session's DAOs or the department controller, built from QueryFactory conditions. The check
 * methods each run a query for rows that point at a missing row, or at a row of another creation
 * type, then delete those rows. Several deletions are split into id sets of at most 500, each
 * removed with its own IN query.
 */
package com.fr.decision.authority.controller.personnel;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.controller.AbstractController;
import com.fr.decision.authority.controller.BaseController;
import com.fr.decision.authority.controller.CustomRoleController;
import com.fr.decision.authority.controller.DepartmentController;
import com.fr.decision.authority.controller.PostController;
import com.fr.decision.authority.controller.SoftDataController;
import com.fr.decision.authority.controller.UserController;
import com.fr.decision.authority.data.BaseUserDataRecord;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.SoftData;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authority.data.personnel.UserRoleMiddle;
import com.fr.decision.authority.entity.CustomRoleEntity;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.entity.PostEntity;
import com.fr.decision.authority.entity.UserEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.tool.AliasUtils;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.db.entity.BaseEntity;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PersonnelControllerImpl extends AbstractController
        implements PersonnelController {
    /**
     * Keyed by record class. The constructor fills it once with exactly five entries, so
     * getController returns null for any other class.
     */
    private Map<Class<? extends BaseUserDataRecord>, BaseController<? extends BaseUserDataRecord>> controllers = new HashMap<>();


    /**
     * Each controller is registered under the record class it serves. The typed getters below rely
     * on this pairing for their casts.
     */
    PersonnelControllerImpl(ControllerSession session,
                            UserController userController,
                            DepartmentController departmentController,
                            PostController postController,
                            CustomRoleController customRoleController,
                            SoftDataController softDataController) {
        super(session);

        controllers.put(User.class, userController);
        controllers.put(Department.class, departmentController);
        controllers.put(Post.class, postController);
        controllers.put(CustomRole.class, customRoleController);
        controllers.put(SoftData.class, softDataController);

    }

    @Override
    public UserController getUserController() {
        // The cast holds only because the constructor stored the UserController under User.class.
        // The four getters that follow depend on the same pairing.
        return (UserController) getController(User.class);
    }

    @Override
    public DepartmentController getDepartmentController() {
        return (DepartmentController) getController(Department.class);
    }

    @Override
    public PostController getPostController() {
        return (PostController) getController(Post.class);
    }

    @Override
    public CustomRoleController getCustomRoleController() {
        return (CustomRoleController) getController(CustomRole.class);
    }

    @Override
    public SoftDataController getSoftDataController() {
        return (SoftDataController) getController(SoftData.class);
    }

    @Override
    public <T extends BaseUserDataRecord> BaseController<T> getController(Class<T> clazz) {
        // The double cast through the raw BaseController bridges the wildcard value type to T. It
        // is unchecked, so a wrong pairing in the map would surface only where the result is used.
        return (BaseController<T>) (BaseController) controllers.get(clazz);
    }

    @Override
    public List<DepRole> findDepRole() throws Exception {
        // Excludes the dep role with id 'decision-dep-role-root', so callers never see the root.
        // Each remaining entity is converted one by one into a DepRole.
        List<DepRole> list = CollectionUtil.map(getSession().getDepRoleDAO().find(QueryFactory.create().addRestriction(RestrictionFactory.neq("id", "decision-dep-role-root"))),
                new CollectionUtil.MapIteratee<DepRoleEntity, DepRole>() {
                    @Override
                    public DepRole convert(DepRoleEntity e) throws Exception {
                        return EntityConvertUtil.toDepRole(e);
                    }
                });

        FineLoggerFactory.getLogger().debug("Found {} department roles", list.size());
        return list;
    }

    @Override
    public List<DepRole> findDepRoleByUser(String userId) throws Exception {
        return super.findDepRoleByUser(userId);
    }

    @Override
    public void addDepRole(DepRole depRole) throws Exception {
        // Unlike addDepartment, no alias is computed here; the DepRole is converted and stored as
        // given.
        getSession().getDepRoleDAO().add(EntityConvertUtil.toDepRoleEntity(depRole));
    }

    @Override
    public void removeDepRole(String depRoleId) throws Exception {
        super.removeDepRole(depRoleId);
    }

    @Override
    public void updateDepRole(DepRole depRole) throws Exception {
        getSession().getDepRoleDAO().update(EntityConvertUtil.toDepRoleEntity(depRole));
    }

    //校验部门
    @Override
    public void checkDepartment() throws Exception {
        // Matches departments whose parentId is set but is the id of no department. Top-level
        // departments with a null parentId are kept. The query runs once before any removal, so a
        // child of a department removed here is not caught in this pass, because its parent still
        // existed when the query ran.
        SubQuery subQuery = new SubQuery();
        subQuery.setEntityClass(DepartmentEntity.class);
        subQuery.setColumn(new DataColumn("id"));

        QueryCondition queryCondition = QueryFactory.create().
                addRestriction(RestrictionFactory.and(new Restriction[]{RestrictionFactory.neq("parentId", null), RestrictionFactory.notInQuery("parentId", subQuery)}));
        List<Department> departmentList = getDepartmentController().find(queryCondition);
        if (!departmentList.isEmpty()) {
            FineLoggerFactory.getLogger().warn("delete {} dirty departments because parentId isn't in departments", departmentList.size());
            Set<String> invalidDepartmentIds = departmentList.stream().map(Department::getId).collect(Collectors.toSet());
            // The empty condition passed with the id list means the id filter alone decides which
            // rows are removed.
            getDepartmentController().removeIn("id", invalidDepartmentIds, QueryFactory.create());
        }

        // The creation-type checks run after the orphan check, so they only see departments that
        // survived it.
        checkDepCreationType(ManualOperationType.KEY);
        checkDepCreationType(SyncOperationType.KEY);

    }

    /**
     * 条件为
     * `creationType` = creationType
     * and `parentId` is not null
     * and `parentId` not in (select `id` from department where creationType = creationType)
     */
    private void checkDepCreationType(OperationType creationType) throws Exception {
        // The same creationType restriction filters both the outer rows and the subquery of
        // candidate parents. For example, a manual department whose parent is a sync department
        // has a parentId outside the manual ids, so the manual pass removes it.
        Restriction restriction = RestrictionFactory.eq("creationType", creationType);
        SubQuery subQuery = new SubQuery(new DataColumn("id"), DepartmentEntity.class, restriction);
        QueryCondition queryCondition = QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("creationType", creationType))
                .addRestriction(RestrictionFactory.neq("parentId", null))
                .addRestriction(RestrictionFactory.notInQuery("parentId", subQuery));
        // Only the id column is fetched. Each value is turned into a String through toString
        // before the removal.
        List<?> disIds = getSession().getDepartmentDAO().findInProjection(queryCondition, new String[]{"id"});
        if (!disIds.isEmpty()) {
            FineLoggerFactory.getLogger().warn("delete {} dirty departments because parent department's source isn't same", disIds.size());
            Set<String> ids = disIds.stream().map(Object::toString).collect(Collectors.toSet());
            getDepartmentController().removeIn("id", ids, QueryFactory.create());
        }
    }

    //校验DepRole
    @Override
    public void checkDepRole() throws Exception {
        // A dep role is removed if either branch matches. In the department branch the root dep
        // role is exempt. In the post branch, rows with an empty postId are exempt, since they
        // carry no post. The same condition is reused for the delete, so the rows removed are the
        // ones counted in the log.
        QueryCondition queryCondition = QueryFactory.create().addRestriction(RestrictionFactory.or(new Restriction[]{createDepartmentSubQuery(),
                createPostSubQuery()}));

        List<DepRole> list = getDepartmentController().findDepRole(queryCondition);
        if (!list.isEmpty()) {
            FineLoggerFactory.getLogger().warn("delete {} dirty depRoles because departmentId or postId isn't existed", list.size());
            getDepartmentController().removeDepRole(queryCondition);
        }

        // Both creation types are checked in turn; each call looks only at dep roles whose
        // department has that type.
        checkDepRoleCreationType(SyncOperationType.KEY);
        checkDepRoleCreationType(ManualOperationType.KEY);
    }

    /**
     * 删除部门来源为creationType、但岗位来源与之不一致的depRole
     */
    private void checkDepRoleCreationType(OperationType creationType) throws Exception {
        // One restriction serves both subqueries, so department and post are compared against the
        // same creationType. For example, a dep role pairing a manual department with a sync post
        // matches in the manual pass, because its postId is absent from the manual post ids. Dep
        // roles with an empty postId are never matched.
        Restriction restriction = RestrictionFactory.eq("creationType", creationType);
        SubQuery depQuery = new SubQuery(new DataColumn("id"), DepartmentEntity.class, restriction);
        SubQuery postSubQuery = new SubQuery(new DataColumn("id"), PostEntity.class, restriction);
        QueryCondition queryCondition = QueryFactory.create()
                .addRestriction(RestrictionFactory.inQuery("departmentId", depQuery))
                .addRestriction(RestrictionFactory.neq("postId", ""))
                .addRestriction(RestrictionFactory.notInQuery("postId", postSubQuery));
        List<DepRoleEntity> depRoleList = getSession().getDepRoleDAO().find(queryCondition);
        if (!depRoleList.isEmpty()) {
            FineLoggerFactory.getLogger().warn("delete {} dirty depRoles because post's source isn't same with department's source", depRoleList.size());
            // Entity ids are collected into a set, so duplicates collapse. splitSet is called with
            // 500, and each returned set is deleted with its own IN condition.
            for (Set<String> ids : CollectionUtil.splitSet(depRoleList.stream().map(BaseEntity::getId).collect(Collectors.toSet()), 500)) {
                QueryCondition queryCondition1 = QueryFactory.create().addRestriction(RestrictionFactory.in("id", ids));
                getDepartmentController().removeDepRole(queryCondition1);
            }
        }

    }

    @Override
    public void addDepartment(Department department) throws Exception {
        // The alias is derived from the current name before conversion, so the stored alias always
        // reflects the name given at creation time.
        department.setAlias(AliasUtils.getAlias(department.getName()));
        getSession().getDepartmentDAO().add(EntityConvertUtil.toDepartmentEntity(department));
    }

    @Override
    public Set<String> getDepRoleIds(OperationType creationType) throws Exception {
        // Projects only the id column of dep roles with the given creationType. Duplicates
        // collapse in the set, and no match yields an empty set.
        List<?> list = getSession().getDepRoleDAO().findInProjection(QueryFactory.create().addRestriction(RestrictionFactory.eq("creationType", creationType)),
                new String[]{"id"});
        return list.stream().map(Object::toString).collect(Collectors.toSet());
    }

    @Override
    public Set<String> getCustomRoleIds(OperationType creationType) throws Exception {
        // Same projection as getDepRoleIds, applied to custom roles.
        List<?> list = getSession().getCustomRoleDAO().findInProjection(QueryFactory.create().addRestriction(RestrictionFactory.eq("creationType", creationType)),
                new String[]{"id"});
        return list.stream().map(Object::toString).collect(Collectors.toSet());
    }

    /**
     * depRole中的departmentId不存在
     * `departmentId` NOT IN (SELECT id FROM department)
     * AND `id`!='decision-dep-role-root'
     */
    private Restriction createDepartmentSubQuery() {
        // Builds the restriction for dep roles whose departmentId names no department, with the
        // root dep role exempt. checkDepRole ORs it with the post restriction.
        SubQuery subQuery = new SubQuery();
        subQuery.setColumn(new DataColumn("id"));
        subQuery.setEntityClass(DepartmentEntity.class);
        return RestrictionFactory.and(new Restriction[]{
                RestrictionFactory.notInQuery("departmentId", subQuery),
                RestrictionFactory.neq("id", "decision-dep-role-root")});
    }

    /**
     * depRole中的postId不存在
     * `postId` NOT IN (SELECT id FROM post)
     * AND `postId`!=''
     */
    private Restriction createPostSubQuery() {
        // Builds the restriction for dep roles whose postId names no post. The empty postId is
        // exempt, since that value means no post is attached.
        SubQuery subQuery = new SubQuery();
        subQuery.setColumn(new DataColumn("id"));
        subQuery.setEntityClass(PostEntity.class);
        return RestrictionFactory.and(new Restriction[]{RestrictionFactory.notInQuery("postId", subQuery),
                RestrictionFactory.neq("postId", "")});
    }

    @Override
    public List<UserRoleMiddle> findUserRoleMiddle(int skip, int count) throws Exception {
        // Paging is applied through skip and count. Links to 'super-user-custom-role' are filtered
        // out in the query itself, so a page can hold fewer rows than count only when fewer
        // matching rows remain.
        List<UserRoleMiddleEntity> list = getSession().getUserRoleMiddleDAO().find(QueryFactory.create().skip(skip).count(count)
                .addRestriction(RestrictionFactory.neq("roleId", "super-user-custom-role")));
        List<UserRoleMiddle> result = CollectionUtil.map(list, EntityConvertUtil::toUserRoleMiddle);

        FineLoggerFactory.getLogger().debug("Found {} user-role middle items", result.size());
        return result;
    }

    @Override
    public void connectUserDepRole(String userId, String roleId) throws Exception {
        // A fresh UUID is generated on every call and nothing checks for an existing link.
        // Connecting the same user and role twice therefore stores two rows.
        UserRoleMiddleEntity entity = new UserRoleMiddleEntity()
                .id(UUIDUtil.generate())
                .userId(userId)
                .roleId(roleId)
                .roleType(RoleType.DEP);

        getSession().getUserRoleMiddleDAO().add(entity);

        FineLoggerFactory.getLogger().info("Added dep type user-role middle item(id={}, userId={}, roleId={})",
                entity.getId(), userId, roleId);
    }

    @Override
    public void connectUserCustomRole(String userId, String roleId) throws Exception {
        // Same as connectUserDepRole, except the roleType is CUSTOM. A custom role and a dep role
        // sharing an id are kept apart by this type.
        UserRoleMiddleEntity entity = new UserRoleMiddleEntity()
                .id(UUIDUtil.generate())
                .userId(userId)
                .roleId(roleId)
                .roleType(RoleType.CUSTOM);

        getSession().getUserRoleMiddleDAO().add(entity);

        FineLoggerFactory.getLogger().info("Added custom type user-role middle item(id={}, userId={}, roleId={})",
                entity.getId(), userId, roleId);
    }

    @Override
    public void disconnectUserRole(String userId, String roleId, RoleType roleType) throws Exception {
        // All three fields must match. Every duplicate row for the triple, such as those made by
        // repeated connect calls, is removed together.
        QueryCondition queryCondition = QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("roleType", roleType))
                .addRestriction(RestrictionFactory.eq("roleId", roleId))
                .addRestriction(RestrictionFactory.eq("userId", userId));

        getSession().getUserRoleMiddleDAO().remove(queryCondition);
    }

    /**
     * 条件为：
     * `userId` not in (select `id` from user where `creationType`='syncType')
     * and `roleId`!='super-user-custom-role'
     * and ( (`roleType`='customType' and `roleId` in (select `id` from custom role where `creationType`='syncType')) or
     * (`roleType`='depType' and `roleId` in (select `id` from dep role where `creationType` ='syncType'))
     * )
     */
    @Override
    public void checkUserRole() throws Exception {
        // The start time is taken only to log the duration of the check at the end.
        long start = System.currentTimeMillis();

        // The one sync-type restriction feeds all three subqueries. A link matches when its user
        // is not a sync user but its role is a sync role of the matching roleType. For example, a
        // manual user linked to a sync custom role loses the link, while a sync user keeps the
        // same link. The super-user role is never touched.
        Restriction typeR = RestrictionFactory.eq("creationType", SyncOperationType.KEY);

        SubQuery userQ = new SubQuery(new DataColumn("id"), UserEntity.class, typeR);
        SubQuery customRQ = new SubQuery(new DataColumn("id"), CustomRoleEntity.class, typeR);
        SubQuery depRQ = new SubQuery(new DataColumn("id"), DepRoleEntity.class, typeR);
        List<Object> ids = getSession().getUserRoleMiddleDAO().findInProjection(QueryFactory.create()
                .addRestriction(RestrictionFactory.notInQuery("userId", userQ))
                .addRestriction(RestrictionFactory.neq("roleId", "super-user-custom-role"))
                .addRestriction(RestrictionFactory.or(new Restriction[]{
                        RestrictionFactory.and(new Restriction[]{RestrictionFactory.eq("roleType", RoleType.CUSTOM), RestrictionFactory.inQuery("roleId", customRQ)}),
                        RestrictionFactory.and(new Restriction[]{RestrictionFactory.eq("roleType", RoleType.DEP), RestrictionFactory.inQuery("roleId", depRQ)})
                })), new String[]{"id"});
        if (!ids.isEmpty()) {
            FineLoggerFactory.getLogger().warn("delete {} dirty userRoles because user is manual but role is sync", ids.size());
            // Ids are turned into Strings and deduplicated, then removed in sets from splitSet
            // with size 500, one IN query per set.
            for (Set<String> itemIds : CollectionUtil.splitSet(ids.stream().map(Object::toString).collect(Collectors.toSet()), 500)) {
                QueryCondition queryCondition = QueryFactory.create().addRestriction(RestrictionFactory.in("id", itemIds));
                getSession().getUserRoleMiddleDAO().remove(queryCondition);
            }
        }

        FineLoggerFactory.getLogger().info("check user-role use {}ms", System.currentTimeMillis() - start);
    }

    @Override
    public List<Object> getDiffSourceUsers(OperationType creationType, QueryCondition queryCondition) throws Exception {
        // Only the restriction of the caller's condition is copied. Any sort, skip or count it
        // carried is dropped, and the results are always sorted by realAlias. Users whose
        // creationType equals the given type are excluded.
        QueryCondition condition = QueryFactory.create().addRestriction(RestrictionFactory.neq("creationType", creationType))
                .addSort("realAlias")
                .addRestriction(queryCondition.getRestriction());
        // Only the userName and realName columns are projected for each matching user.
        return getSession().getUserDAO().findInProjection(condition, new String[]{"userName", "realName"});
    }

    @Override
    public void clearUserRoleMiddle(Set<String> userIds, Set<String> depRoleIds, Set<String> customRoleIds) throws Exception {
        // Links of the given users are removed whatever their roleType. Role ids are removed only
        // together with their roleType, so a custom role and a dep role that share an id string
        // are not mixed up.
        removeUserRoleMiddle("userId", userIds, null);
        removeUserRoleMiddle("roleId", customRoleIds, RoleType.CUSTOM);
        removeUserRoleMiddle("roleId", depRoleIds, RoleType.DEP);
    }

    @Override
    public List<DepRole> getSourceConflictDepRole() throws Exception {
        //手动创建的角色，但部门和岗位都不存在
        SubQuery depSQ = new SubQuery();
        SubQuery postSQ = new SubQuery();
        depSQ.setColumn(new DataColumn("id"));
        depSQ.setEntityClass(DepartmentEntity.class);
        postSQ.setColumn(new DataColumn("id"));
        postSQ.setEntityClass(PostEntity.class);
        QueryCondition qc = QueryFactory.create().addRestriction(RestrictionFactory.and(new Restriction[]{
                RestrictionFactory.eq("creationType", ManualOperationType.KEY),
                RestrictionFactory.notInQuery("departmentId", depSQ),
                RestrictionFactory.notInQuery("postId", postSQ),
                RestrictionFactory.neq("id", "decision-dep-role-root")
        }));
        return getDepartmentController().findDepRole(qc);
    }

    private void removeUserRoleMiddle(String propName, Set<String> ids, RoleType roleType) throws Exception {
        // Each set from splitSet with size 500 becomes one remove call.
        for (Set<String> itemIds : CollectionUtil.splitSet(ids, 500)) {
            QueryCondition query = QueryFactory.create().addRestriction(RestrictionFactory.in(propName, itemIds));
            // A null roleType leaves the type unrestricted, so clearUserRoleMiddle can remove a
            // user's links of every type.
            if (roleType != null) {
                query.addRestriction(RestrictionFactory.eq("roleType", roleType));
            }
            getSession().getUserRoleMiddleDAO().remove(query);
        }
    }
}
