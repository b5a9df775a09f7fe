/*
 * Runs the authority controllers against one server started for the whole class. Users,
 * departments, posts, custom roles and authority entries are created through helpers with random
 * suffixes, because every test writes to the same store. Results are compared as sets of ids, so
 * order never matters. The tests cover membership, department trees and dep roles, grant
 * inheritance and rejects, delegated administration, soft-deleted data, personnel checks, and
 * rollback when a call fails.
 */
package com.fr.decision.authority;

import com.fr.decision.RunningServer;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.DeviceType;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.SoftRoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.authority.base.constant.type.authority.ViewAuthorityType;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.controller.CustomRoleController;
import com.fr.decision.authority.controller.DefaultAuthorityController;
import com.fr.decision.authority.controller.DepartmentController;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.controller.SoftDataController;
import com.fr.decision.authority.controller.UserController;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.PlatformUserKey;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.stable.db.data.BaseDataRecord;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The authority jobs, run after the program's start through the hooked controllers
 * that AuthorityContext.init wires.
 */
public class AuthorityJobsTest {

    /**
     * Creation and last-operation type for most records; only personnelChecks uses a sync-created
     * role.
     */
    private static final OperationType MANUAL = ManualOperationType.KEY;

    @ClassRule
    public static RunningServer server = new RunningServer();

    private static AuthorityContext ctx;

    private static UserController users;

    private static DepartmentController deps;

    @BeforeClass
    public static void start() throws Exception {
        ctx = AuthorityContext.getInstance();
        users = ctx.getUserController();
        deps = ctx.getDepartmentController();
    }

    @Test
    public void users() throws Exception {
        // Counts are taken relative to this starting figure, because other tests leave their users
        // in the store.
        long count = users.getUserCount(QueryFactory.create());
        User u = user("alice");
        assertEquals(count + 1, users.getUserCount(QueryFactory.create()));
        u.setRealName("Alice B");
        users.update(u);
        assertEquals("Alice B", users.getById(u.getId()).getRealName());
        assertEquals(u.getId(), users.getIdByUsername(u.getUserName()));
        // The random suffix makes the user name unique, so exactly one record matches.
        assertEquals(1, users.find(QueryFactory.create().addRestriction(RestrictionFactory.eq("userName", u.getUserName()))).size());

        Department d = dep(id("d"), null);
        Post p = post();
        // The post is joined to the department first, so the department and post pair exists when
        // the user is added to it.
        ctx.getPostController().addPostToDepartment(p.getId(), d.getId());
        users.addUserToDepartmentAndPost(u.getId(), d.getId(), p.getId());
        assertEquals(ids(u), ids(users.findByDepartmentAndPost(d.getId(), p.getId(), QueryFactory.create()).getList()));
        // Removing the pair membership must leave no user under it.
        users.removeUserFromDepartmentAndPost(u.getId(), d.getId(), p.getId());
        assertTrue(users.findByDepartmentAndPost(d.getId(), p.getId(), QueryFactory.create()).getList().isEmpty());

        CustomRole r = role(MANUAL);
        users.addUserToCustomRole(u.getId(), r.getId());
        assertTrue(users.isUserInCustomRole(u.getId(), r.getId()));
        assertEquals(ids(u), ids(users.findByCustomRole(r.getId(), QueryFactory.create()).getList()));
        users.removeUserFromCustomRole(u.getId(), r.getId());
        assertFalse(users.isUserInCustomRole(u.getId(), r.getId()));

        users.remove(u.getId());
        assertNull(users.getById(u.getId()));
        // Removing the user brings the count back to where it started.
        assertEquals(count, users.getUserCount(QueryFactory.create()));
    }

    @Test
    public void strictProductTypeRemovalKeepsSubTypes() throws Exception {
        User u = user("typed");
        users.addUserProductType(u.getId(), UserProductTypeKey.KEY);
        users.addUserProductType(u.getId(), PlatformUserKey.KEY);
        // Restricting to this user's id keeps other users with these types out of the results.
        QueryCondition byId = QueryFactory.create().addRestriction(RestrictionFactory.eq("id", u.getId()));
        // After the strict removal of UserProductTypeKey, a strict lookup finds none, while the
        // PlatformUserKey entry is still found.
        users.removeUserProductType(u.getId(), UserProductTypeKey.KEY);
        assertTrue(users.findByUserProductType(UserProductTypeKey.KEY, true, byId).getList().isEmpty());
        assertEquals(1, users.findByUserProductType(PlatformUserKey.KEY, true, byId).getList().size());
        // The batch removal with the flag false must leave nothing that even a non-strict lookup
        // of UserProductTypeKey finds for this user.
        users.batchRemoveUserProductType(Arrays.asList(u.getId()), UserProductTypeKey.KEY, false);
        assertTrue(users.findByUserProductType(UserProductTypeKey.KEY, false, byId).getList().isEmpty());
    }

    @Test
    public void departmentsAndPosts() throws Exception {
        // These root records exist as soon as the program has started.
        assertNotNull(deps.getDepRoleById("decision-dep-role-root"));
        assertNotNull(ctx.getAuthorityController().getById("decision-directory-root"));
        Department a = dep(id("a"), null);
        Department b = dep(id("b"), a.getId());
        Department c = dep(id("c"), b.getId());
        // A department's full path joins its ancestors' ids with "-_-" and leaves out its own id.
        // For example, c under b under a gives "a-_-b".
        assertEquals(a.getId() + "-_-" + b.getId(), deps.getById(c.getId()).getFullPath());
        // findChildren returns only direct children: b, but not c.
        assertEquals(ids(b), ids(deps.findChildren(a.getId(), QueryFactory.create())));
        assertEquals(a.getId(), deps.findParent(b.getId()).getId());
        assertTrue(deps.hasChildren(b.getId(), QueryFactory.create()));
        // Asked for c alone, findDepartmentTree also returns every ancestor, a and b.
        assertEquals(ids(a, b, c), ids(deps.findDepartmentTree(QueryFactory.create().addRestriction(RestrictionFactory.eq("id", c.getId())))));

        Post p = post();
        ctx.getPostController().addPostToDepartment(p.getId(), b.getId());
        assertEquals(ids(p), ids(ctx.getPostController().findByDepartment(b.getId(), QueryFactory.create())));
        assertEquals(ids(b), ids(deps.findByPost(p.getId(), QueryFactory.create())));
        // A dep role's full path ends with its own department, so (b, p) has "a-_-b", the same
        // string that c carries.
        assertEquals(a.getId() + "-_-" + b.getId(), deps.getDepRole(b.getId(), p.getId()).getFullPath());

        // A link to the root dep role is not one of the user's dep roles.
        User u = user("member");
        users.addUserToDepartmentAndPost(u.getId(), b.getId(), p.getId());
        users.addUserToDepartmentAndPost(u.getId(), "", "");
        // Only the (b, p) dep role is returned, although the user is also linked to the empty
        // pair.
        assertEquals(ids(deps.getDepRole(b.getId(), p.getId())), ids(deps.findDepRoleByUser(u.getId())));

        Post q = post();
        ctx.getPostController().addPostToDepartment(q.getId(), a.getId());
        users.addUserToDepartmentAndPost(u.getId(), a.getId(), q.getId());
        // Detaching the post from a deletes the (a, q) dep role and the user's link to it, so one
        // dep role remains.
        ctx.getPostController().removePostFromDepartment(q.getId(), a.getId());
        assertNull(deps.getDepRole(a.getId(), q.getId()));
        assertEquals(1, deps.findDepRoleByUser(u.getId()).size());

        // Removing a cascades to b and c, to the dep roles under them and to user links to those
        // roles. The post itself survives.
        deps.remove(a.getId());
        assertNull(deps.getById(c.getId()));
        assertNull(deps.getDepRole(b.getId(), p.getId()));
        assertTrue(deps.findDepRoleByUser(u.getId()).isEmpty());
        assertNotNull(ctx.getPostController().getById(p.getId()));
    }

    @Test
    public void customRoles() throws Exception {
        CustomRoleController roles = ctx.getCustomRoleController();
        CustomRole r = role(MANUAL);
        r.setDescription("reviewers");
        roles.update(r);
        assertEquals("reviewers", roles.getById(r.getId()).getDescription());
        User u1 = user("m1");
        User u2 = user("m2");
        // Both users join in one call.
        users.batchAddUserToCustomRole(Arrays.asList(u1.getId(), u2.getId()), r.getId());
        assertEquals(ids(u1, u2), ids(users.findByCustomRole(r.getId(), QueryFactory.create()).getList()));
        assertEquals(ids(r), ids(roles.findByUser(u1.getId(), QueryFactory.create())));
        // Removing the role also ends every membership in it.
        roles.remove(r.getId());
        assertNull(roles.getById(r.getId()));
        assertTrue(roles.findByUser(u1.getId(), QueryFactory.create()).isEmpty());
        assertFalse(users.isUserInCustomRole(u2.getId(), r.getId()));
    }

    @Test
    public void permissionsOnEntries() throws Exception {
        DefaultAuthorityController auth = ctx.getAuthorityController();
        // dir and link are parent and child entries, and every later grant is made on one of them
        // and read back through the other.
        Authority dir = new Authority().displayName(id("dir")).deviceType(new DeviceType().supportAll()).expandType(3);
        auth.add(dir);
        Authority link = new Authority().displayName(id("link")).parentId(dir.getId()).path("http://localhost/x")
                .deviceType(new DeviceType().supportAll()).expandType(5);
        auth.add(link);
        // An entry added without a parent is listed under the root directory.
        assertTrue(ids(auth.findChildren("decision-directory-root", QueryFactory.create())).contains(dir.getId()));
        assertEquals(ids(link), ids(auth.findChildren(dir.getId(), QueryFactory.create())));

        User u = user("viewer");
        auth.setUserAuthorityValue(u.getId(), AuthorityValue.ACCEPT, dir.getId(), ViewAuthorityType.TYPE);
        // A grant on dir reaches its child link.
        assertTrue(auth.doesUserHaveAuthority(u.getId(), link.getId(), ViewAuthorityType.TYPE));
        // findByUser lists the granted entry together with the descendants it covers.
        assertEquals(ids(dir, link), ids(auth.findByUser(u.getId(), ViewAuthorityType.TYPE, QueryFactory.create())));
        auth.clearUserAuthorityValue(u.getId(), dir.getId(), ViewAuthorityType.TYPE);
        // Clearing the grant on dir also takes away what link had through it.
        assertFalse(auth.doesUserHaveAuthority(u.getId(), link.getId(), ViewAuthorityType.TYPE));

        CustomRole r = role(MANUAL);
        users.addUserToCustomRole(u.getId(), r.getId());
        auth.setCustomAuthorityValue(r.getId(), AuthorityValue.ACCEPT, link.getId(), ViewAuthorityType.TYPE);
        assertTrue(auth.doesUserHaveAuthority(u.getId(), link.getId(), ViewAuthorityType.TYPE));
        assertEquals(ids(link), ids(auth.findByCustomRole(r.getId(), ViewAuthorityType.TYPE, QueryFactory.create())));
        // The user's own reject decides before any role.
        auth.setUserAuthorityValue(u.getId(), AuthorityValue.REJECT, link.getId(), ViewAuthorityType.TYPE);
        assertFalse(auth.doesUserHaveAuthority(u.getId(), link.getId(), ViewAuthorityType.TYPE));
        // The one-argument clears drop every value for the user and for the role, so nothing
        // grants link any more.
        auth.clearUserAuthorityValue(u.getId());
        auth.clearCustomAuthorityValue(r.getId());
        assertFalse(auth.doesUserHaveAuthority(u.getId(), link.getId(), ViewAuthorityType.TYPE));

        // A grant on the department is inherited by its post.
        Department d = dep(id("d"), null);
        Post p = post();
        ctx.getPostController().addPostToDepartment(p.getId(), d.getId());
        users.addUserToDepartmentAndPost(u.getId(), d.getId(), p.getId());
        // The empty post id makes this a grant on the department as a whole.
        auth.setDepAuthorityValue(d.getId(), "", AuthorityValue.ACCEPT, link.getId(), ViewAuthorityType.TYPE);
        assertTrue(auth.doesUserHaveAuthority(u.getId(), link.getId(), ViewAuthorityType.TYPE));
        assertEquals(ids(link), ids(auth.findByDepartmentAndPost(d.getId(), p.getId(), ViewAuthorityType.TYPE, QueryFactory.create())));
        // The clear with the empty post removes the department-wide grant, so the post's inherited
        // access goes too.
        auth.clearDepAuthorityValue(d.getId(), "");
        assertFalse(auth.doesUserHaveAuthority(u.getId(), link.getId(), ViewAuthorityType.TYPE));

        // A grant on a department does not hide the grants it inherits from above.
        Department team = dep(id("team"), d.getId());
        Post lead = post();
        ctx.getPostController().addPostToDepartment(lead.getId(), team.getId());
        User member = user("member");
        users.addUserToDepartmentAndPost(member.getId(), team.getId(), lead.getId());
        Authority other = new Authority().displayName(id("other")).parentId(dir.getId()).path("http://localhost/y")
                .deviceType(new DeviceType().supportAll()).expandType(5);
        auth.add(other);
        // d's grant on link is set again after the clear above. team then inherits link from d,
        // and its own grant adds other.
        auth.setDepAuthorityValue(d.getId(), "", AuthorityValue.ACCEPT, link.getId(), ViewAuthorityType.TYPE);
        auth.setDepAuthorityValue(team.getId(), "", AuthorityValue.ACCEPT, other.getId(), ViewAuthorityType.TYPE);
        assertEquals(ids(link, other), ids(auth.findByUser(member.getId(), ViewAuthorityType.TYPE, QueryFactory.create())));
        assertEquals(ids(link, other), ids(auth.findByDepartmentAndPost(team.getId(), lead.getId(), ViewAuthorityType.TYPE, QueryFactory.create())));
        // findByDepartment on team also gives the union of its own grant and the inherited one.
        assertEquals(ids(link, other), ids(auth.findByDepartment(team.getId(), QueryFactory.create())));

        // A refused child hides its own descendants, as it does for a role.
        Authority sub = new Authority().displayName(id("sub")).parentId(dir.getId()).deviceType(new DeviceType().supportAll()).expandType(3);
        auth.add(sub);
        Authority deep = new Authority().displayName(id("deep")).parentId(sub.getId()).path("http://localhost/z")
                .deviceType(new DeviceType().supportAll()).expandType(5);
        auth.add(deep);
        User refused = user("refused");
        auth.setUserAuthorityValue(refused.getId(), AuthorityValue.ACCEPT, dir.getId(), ViewAuthorityType.TYPE);
        auth.setUserAuthorityValue(refused.getId(), AuthorityValue.REJECT, sub.getId(), ViewAuthorityType.TYPE);
        assertFalse(auth.doesUserHaveAuthority(refused.getId(), deep.getId(), ViewAuthorityType.TYPE));
        // The result leaves out sub and deep, while dir's other children, link and other, stay
        // visible.
        assertEquals(ids(dir, link, other), ids(auth.findByUser(refused.getId(), ViewAuthorityType.TYPE, QueryFactory.create())));

        // A directory accepted below a refused one keeps its children, whatever the hash order.
        for (int i = 0; i < 6; i++) {
            // Each round builds fresh records with new random ids, so the six rounds meet
            // different hash orders.
            Authority top = new Authority().displayName(id("A")).deviceType(new DeviceType().supportAll()).expandType(3);
            auth.add(top);
            Authority mid = new Authority().displayName(id("B")).parentId(top.getId()).deviceType(new DeviceType().supportAll()).expandType(3);
            auth.add(mid);
            Authority low = new Authority().displayName(id("C")).parentId(mid.getId()).deviceType(new DeviceType().supportAll()).expandType(3);
            auth.add(low);
            Authority e = new Authority().displayName(id("E")).parentId(low.getId()).path("http://localhost/e")
                    .deviceType(new DeviceType().supportAll()).expandType(5);
            auth.add(e);
            auth.add(new Authority().displayName(id("F")).parentId(mid.getId()).path("http://localhost/f")
                    .deviceType(new DeviceType().supportAll()).expandType(5));
            User tu = user("tree");
            CustomRole tr = role(MANUAL);
            // This is the pattern top accepted, mid rejected, low accepted again. It must give
            // top, low and e for both the user and the role, and F under mid stays hidden.
            auth.setUserAuthorityValue(tu.getId(), AuthorityValue.ACCEPT, top.getId(), ViewAuthorityType.TYPE);
            auth.setUserAuthorityValue(tu.getId(), AuthorityValue.REJECT, mid.getId(), ViewAuthorityType.TYPE);
            auth.setUserAuthorityValue(tu.getId(), AuthorityValue.ACCEPT, low.getId(), ViewAuthorityType.TYPE);
            auth.setCustomAuthorityValue(tr.getId(), AuthorityValue.ACCEPT, top.getId(), ViewAuthorityType.TYPE);
            auth.setCustomAuthorityValue(tr.getId(), AuthorityValue.REJECT, mid.getId(), ViewAuthorityType.TYPE);
            auth.setCustomAuthorityValue(tr.getId(), AuthorityValue.ACCEPT, low.getId(), ViewAuthorityType.TYPE);
            assertEquals(ids(top, low, e), ids(auth.findByUser(tu.getId(), ViewAuthorityType.TYPE, QueryFactory.create())));
            assertEquals(ids(top, low, e), ids(auth.findByCustomRole(tr.getId(), ViewAuthorityType.TYPE, QueryFactory.create())));
        }

        // A lower department's reject on a directory hides what an upper one grants inside it.
        Authority root = new Authority().displayName(id("root")).deviceType(new DeviceType().supportAll()).expandType(3);
        auth.add(root);
        Authority c2 = new Authority().displayName(id("c2")).parentId(root.getId()).path("http://localhost/c2")
                .deviceType(new DeviceType().supportAll()).expandType(5);
        auth.add(c2);
        Authority c3 = new Authority().displayName(id("c3")).parentId(root.getId()).path("http://localhost/c3")
                .deviceType(new DeviceType().supportAll()).expandType(5);
        auth.add(c3);
        Department org = dep(id("org"), null);
        Department lower = dep(id("lower"), org.getId());
        // The lead post is reused, now also attached to lower.
        ctx.getPostController().addPostToDepartment(lead.getId(), lower.getId());
        User inLower = user("inLower");
        User inOrg = user("inOrg");
        users.addUserToDepartmentAndPost(inLower.getId(), lower.getId(), lead.getId());
        users.addUserToDepartmentAndPost(inOrg.getId(), org.getId(), "");
        auth.setDepAuthorityValue(org.getId(), "", AuthorityValue.ACCEPT, c2.getId(), ViewAuthorityType.TYPE);
        // lower rejects the whole root directory but accepts c3 inside it.
        auth.setDepAuthorityValue(lower.getId(), "", AuthorityValue.REJECT, root.getId(), ViewAuthorityType.TYPE);
        auth.setDepAuthorityValue(lower.getId(), "", AuthorityValue.ACCEPT, c3.getId(), ViewAuthorityType.TYPE);
        // lower's reject on root overrides the c2 grant that lower inherits from org.
        assertFalse(auth.doesUserHaveAuthority(inLower.getId(), c2.getId(), ViewAuthorityType.TYPE));
        // Only c3, accepted directly at the lower level, is left, and root itself is not listed.
        assertEquals(ids(c3), ids(auth.findByUser(inLower.getId(), ViewAuthorityType.TYPE, QueryFactory.create())));
        assertEquals(ids(c3), ids(auth.findByDepartment(lower.getId(), QueryFactory.create())));
        // The reject in lower does not reach org, so a user of org sees c2 only.
        assertEquals(ids(c2), ids(auth.findByUser(inOrg.getId(), ViewAuthorityType.TYPE, QueryFactory.create())));
    }

    @Test
    public void delegatedAdministration() throws Exception {
        GradeAuthorityController grade = ctx.getAuthorityController(GradeAuthorityController.class);
        Department a = dep(id("ga"), null);
        Department b = dep(id("gb"), a.getId());
        Department other = dep(id("go"), null);
        CustomRole r = role(MANUAL);
        // This second role is never granted, so the manager's roles must contain r alone.
        role(MANUAL);
        User manager = user("manager");
        User inB = user("inB");
        User inOther = user("inOther");
        users.addUserToDepartmentAndPost(inB.getId(), b.getId(), "");
        users.addUserToDepartmentAndPost(inOther.getId(), other.getId(), "");

        // The authorize grant is placed on a's own dep role, the one with the empty post.
        grade.setUserAuthorityValue(manager.getId(), AuthorityValue.ACCEPT, depRoleId(a), AuthorizeAuthorityType.TYPE);
        grade.setUserAuthorityValue(manager.getId(), AuthorityValue.ACCEPT, r.getId(), AuthorizeAuthorityType.TYPE);
        // The grant on a also covers the dep role of its child department b.
        assertEquals(set(depRoleId(a), depRoleId(b)), ids(grade.findManagerDepRole(QueryFactory.create(), manager.getId())));
        assertEquals(ids(a, b), ids(grade.findManagerDepartmentsWithoutFake(QueryFactory.create(), manager.getId())));
        assertEquals(ids(r), ids(grade.findManagerCustomRole(QueryFactory.create(), manager.getId())));
        // inOther sits outside the managed departments, so only inB is listed.
        assertEquals(ids(inB), ids(grade.findUserWithoutNoRole(manager.getId(), QueryFactory.create()).getList()));
        assertTrue(grade.doesUserHaveAuthority(manager.getId(), depRoleId(b), AuthorizeAuthorityType.TYPE));
        assertFalse(grade.doesUserHaveAuthority(manager.getId(), depRoleId(other), AuthorizeAuthorityType.TYPE));
    }

    @Test
    public void childrenOfDepRoleMatchWholeIds() throws Exception {
        GradeAuthorityController grade = ctx.getAuthorityController(GradeAuthorityController.class);
        Department d = dep(id("gc"), null);
        // longer's id ends with d's whole id, so a child of longer carries d's id inside its path.
        Department longer = dep("x" + d.getId(), null);
        Department child = dep(id("ch"), longer.getId());
        Department own = dep(id("own"), d.getId());
        // Each lookup must match whole ids. The id contained in child's path must not make child
        // count under d.
        assertEquals(set(depRoleId(own)), ids(grade.findChildren(depRoleId(d), QueryFactory.create())));
        assertEquals(set(depRoleId(child)), ids(grade.findChildren(depRoleId(longer), QueryFactory.create())));
    }

    @Test
    public void softData() throws Exception {
        SoftDataController soft = ctx.getSoftDataController();
        User u = user("gone");
        // The transfer deletes the user and keeps its name in soft data under its id.
        soft.transferOneToSoftData(u.getId(), u.getUserName(), SoftRoleType.USER);
        assertNull(users.getById(u.getId()));
        assertEquals(u.getUserName(), soft.findByType(SoftRoleType.USER).get(u.getId()));
        assertEquals(u.getUserName(), soft.findByUser(u.getId()).getDeletedName());

        Department d = dep(id("sd"), null);
        // d0's id is d's id plus "0", so d's id is a prefix of d0's.
        Department d0 = dep(d.getId() + "0", null);
        DepRole role = deps.getDepRole(d.getId(), "");
        DepRole role0 = deps.getDepRole(d0.getId(), "");
        // Both departments' own dep roles are recorded as soft data before the departments are
        // transferred.
        soft.addFromDepRole(role);
        soft.addFromDepRole(role0);
        soft.transferOneToSoftData(d.getId(), d.getName(), SoftRoleType.DEP);
        soft.transferOneToSoftData(d0.getId(), d0.getName(), SoftRoleType.DEP);
        assertNull(deps.getById(d.getId()));
        assertEquals(d.getName(), soft.findByType(SoftRoleType.DEP).get(d.getId()));

        // Dropping d's soft record takes d's dep roles along, not those of d0.
        soft.removeWithoutAuthorityById(d.getId(), SoftRoleType.DEP);
        Map<String, String> depRoles = soft.findByType(SoftRoleType.DEP_ROLE);
        assertFalse(depRoles.containsKey(role.getId()));
        // Despite the shared prefix, d0's dep role must survive.
        assertTrue(depRoles.containsKey(role0.getId()));
        assertFalse(soft.findByType(SoftRoleType.DEP).containsKey(d.getId()));
    }

    @Test
    public void personnelChecks() throws Exception {
        final Department good = dep(id("pg"), null);
        final String orphan = id("orphan");
        final String badRole = id("badRole");
        User u = user("pu");
        CustomRole syncRole = role(SyncOperationType.KEY);
        users.addUserToCustomRole(u.getId(), syncRole.getId());
        // One piece of personnel work adds a department with a missing parent and a dep role with
        // a missing post, then runs the checks. The callback must return a value, hence the null.
        ctx.doPersonnelWork(c -> {
            c.addDepartment(new Department().id(orphan).name(orphan).parentId("ghost").creationType(MANUAL).lastOperationType(MANUAL));
            c.addDepRole(new DepRole().id(badRole).departmentId(good.getId()).postId("ghost-post").fullPath(good.getId())
                    .creationType(MANUAL).lastOperationType(MANUAL));
            c.checkDepartment();
            c.checkDepRole();
            c.checkUserRole();
            return null;
        });
        // The checks remove both broken records and keep good's own dep role.
        assertNull(deps.getById(orphan));
        assertNull(deps.getDepRoleById(badRole));
        assertNotNull(deps.getDepRole(good.getId(), ""));
        // checkUserRole ends the membership in the sync-created role.
        assertFalse(users.isUserInCustomRole(u.getId(), syncRole.getId()));

        final String goodRole = depRoleId(good);
        ctx.doPersonnelWork(c -> {
            // Linking and unlinking run as separate pieces of work, and each result is checked in
            // between.
            c.connectUserDepRole(u.getId(), goodRole);
            return null;
        });
        assertEquals(set(goodRole), ids(deps.findDepRoleByUser(u.getId())));
        ctx.doPersonnelWork(c -> {
            c.disconnectUserRole(u.getId(), goodRole, RoleType.DEP);
            return null;
        });
        assertTrue(deps.findDepRoleByUser(u.getId()).isEmpty());
    }

    @Test
    public void failedControllerCallIsRolledBack() throws Exception {
        User u = user("batch");
        try {
            // The second id names no user, so the call throws.
            users.batchAddUserProductType(Arrays.asList(u.getId(), "no-such-user"), PlatformUserKey.KEY);
            fail();
        } catch (IllegalArgumentException expected) {
            QueryCondition byId = QueryFactory.create().addRestriction(RestrictionFactory.eq("id", u.getId()));
            // The valid user's new type is absent too, so the whole batch was rolled back.
            assertTrue(users.findByUserProductType(PlatformUserKey.KEY, true, byId).getList().isEmpty());
        }
    }

    @Test
    public void failedPersonnelWorkIsRolledBack() throws Exception {
        final String id = id("rolledBack");
        try {
            // The exception thrown in the callback comes out of doPersonnelWork unchanged.
            ctx.doPersonnelWork(c -> {
                c.addDepartment(new Department().id(id).name(id).creationType(MANUAL).lastOperationType(MANUAL));
                throw new IllegalStateException("stop");
            });
            fail();
        } catch (IllegalStateException expected) {
            // The department added before the throw must not remain.
            assertNull(deps.getById(id));
        }
    }

    /**
     * Appends the first 8 characters of a random UUID, e.g. "alice" becomes "alice" plus 8 hex
     * digits. This keeps names unique across tests that share one store.
     */
    private static String id(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * Only the user name is randomized, and callers read getId() from the returned object right
     * after add.
     */
    private static User user(String name) throws Exception {
        User u = new User().userName(id(name)).realName(name).password("pw").enable(true).creationType(MANUAL).lastOperationType(MANUAL);
        users.add(u);
        return u;
    }

    /**
     * The id doubles as the name, and a null parent makes a top-level department.
     */
    private static Department dep(String id, String parentId) throws Exception {
        Department d = new Department().id(id).name(id).parentId(parentId).enable(true).creationType(MANUAL).lastOperationType(MANUAL);
        deps.add(d);
        return d;
    }

    private static Post post() throws Exception {
        Post p = new Post().name(id("post")).enable(true).creationType(MANUAL).lastOperationType(MANUAL);
        ctx.getPostController().add(p);
        return p;
    }

    /**
     * The operation type is a parameter so personnelChecks can create a sync role.
     */
    private static CustomRole role(OperationType type) throws Exception {
        CustomRole r = new CustomRole().name(id("role")).enable(true).creationType(type).lastOperationType(type);
        ctx.getCustomRoleController().add(r);
        return r;
    }

    /**
     * The dep role with the empty post id is the department's own.
     */
    private static String depRoleId(Department d) throws Exception {
        return deps.getDepRole(d.getId(), "").getId();
    }

    private static Set<String> ids(BaseDataRecord... records) {
        return ids(Arrays.asList(records));
    }

    /**
     * Collecting ids into a set lets each assertion ignore order and duplicates.
     */
    private static Set<String> ids(Collection<? extends BaseDataRecord> records) {
        Set<String> ids = new HashSet<String>();
        for (BaseDataRecord record : records) {
            ids.add(record.getId());
        }
        return ids;
    }

    private static Set<String> set(String... ids) {
        return new HashSet<String>(Arrays.asList(ids));
    }
}
