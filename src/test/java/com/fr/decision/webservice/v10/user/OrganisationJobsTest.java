/*
 * Runs DepartmentService, PositionService and the user detail handler on one started program. The
 * class setup adds an admin user in the super-user role, and every listing is asked for on the
 * admin's behalf. All tests share the server's data, so each one builds its own departments under
 * the root id with names no other test uses. Names must be unique among siblings, and a
 * department-post pair is named by the department id, "@@@" and the post id.
 */
package com.fr.decision.webservice.v10.user;

import com.fr.decision.RunningServer;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.webservice.bean.user.DepPostUpdateBean;
import com.fr.decision.webservice.bean.user.DepartmentPostBean;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.exception.general.DuplicatedNameException;
import com.fr.general.FArray;
import com.fr.json.JSONObject;
import com.fr.security.encryption.transmission.TransmissionEncryptors;
import com.fr.web.utils.UserDetailInfo;
import com.fr.web.utils.UserInfoHandleFactory;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The jobs of DepartmentService, PositionService and UserDetailInfoHandler, run after the program's start.
 */
public class OrganisationJobsTest {

    /**
     * The id of the top of the department tree; top-level departments are added under it.
     */
    private static final String ROOT = "decision-dep-root";

    @ClassRule
    public static RunningServer server = new RunningServer();

    private static String admin;
    private static final DepartmentService DEPS = DepartmentService.getInstance();
    private static final PositionService POSTS = PositionService.getInstance();

    @BeforeClass
    public static void start() throws Exception {
        UserBean bean = new UserBean();
        bean.setUsername("admin");
        // addUser is given the password in the current transmission encryption, and every user
        // below is added the same way.
        bean.setPassword(encrypt("admin-pw"));
        UserService.getInstance().addUser(bean);
        admin = UserService.getInstance().getCurrentUserId("admin");
        AuthorityContext.getInstance().getUserController().addUserToCustomRole(admin, "super-user-custom-role");
        // Called after the admin has joined the super-user role.
        UserService.getInstance().initSuperUserCustomRoleIds();
    }

    @Test
    public void departments() throws Exception {
        String east = DEPS.addDepartment(ROOT, "East").getId();
        DepartmentPostBean sales = DEPS.addDepartment(east, "Sales");
        assertEquals(east, sales.getpId());
        String west = DEPS.addDepartment(ROOT, "West").getId();
        // Sales under West is accepted while Sales under East exists, so names must only differ
        // among siblings.
        String westSales = DEPS.addDepartment(west, "Sales").getId();
        // A second East under the root, a second Sales under East and renaming West to East are
        // all refused.
        refused(() -> DEPS.addDepartment(ROOT, "East"));
        refused(() -> DEPS.addDepartment(east, "Sales"));
        refused(() -> DEPS.editDepartment(west, "East"));
        DEPS.editDepartment(west, "North");
        // The full path joins names with "/" from the top department down, without the root, and
        // shows the new name North.
        assertEquals("North/Sales", DEPS.getDepartmentFullPath(westSales));

        List<DepartmentPostBean> top = DEPS.getDepartmentsUnderParentDepartment(admin, ROOT);
        assertTrue(texts(top).containsAll(Arrays.asList("East", "North")));
        // East has a child, Sales, so its node is marked as a parent.
        assertTrue(top.get(ids(top).indexOf(east)).getIsParent());
        assertEquals(Arrays.asList(sales.getId()), ids(DEPS.getDepartmentsUnderParentDepartment(admin, east)));
        assertTrue(ids(DEPS.getDepartmentTree(admin)).containsAll(Arrays.asList(east, sales.getId(), west, westSales)));
        // The search matches by part of the name, so "Sale" finds both Sales departments.
        assertEquals(set(sales.getId(), westSales), new HashSet<String>(ids(DEPS.searchDepartments(admin, "Sale"))));
        // Page 1 with a page size of 1 over two matches gives one item and hasNext true.
        Map<String, Object> page = DEPS.searchDepartments(admin, 1, 1, "Sales");
        assertEquals(1, ((List) page.get("items")).size());
        assertEquals(true, page.get("hasNext"));
        List<DepartmentPostBean> found = (List<DepartmentPostBean>) DEPS.searchDepartments(admin, 1, 10, "Sales").get("items");
        // Each match carries its parents' names, [East] and [North]; sets are compared because the
        // order of the items is not fixed.
        assertEquals(new HashSet<Object>(Arrays.asList(Collections.singletonList("East"), Collections.singletonList("North"))),
                new HashSet<Object>(Arrays.asList(found.get(0).getParentNames(), found.get(1).getParentNames())));
        assertTrue(texts(DEPS.getDepRolesUnderParentDepRole(admin, "decision-dep-role-root")).containsAll(Arrays.asList("East", "North")));

        // Deleting East also removes its child Sales, while West, renamed North, and its Sales
        // remain.
        DEPS.deleteDepartment(east);
        List<String> left = ids(DEPS.getDepartmentTree(admin));
        assertTrue(left.containsAll(Arrays.asList(west, westSales)));
        assertFalse(left.contains(east) || left.contains(sales.getId()));
    }

    @Test
    public void posts() throws Exception {
        String dep = DEPS.addDepartment(ROOT, "Finance").getId();
        // The two-argument addPosition returns the id itself, and the one-argument form at 501
        // returns a bean.
        String clerk = POSTS.addPosition("Clerk", "desk");
        String boss = POSTS.addPosition("Boss").getId();
        // A duplicate post name is refused even with another description, and so is renaming Boss
        // to Clerk.
        refused(() -> POSTS.addPosition("Clerk", ""));
        refused(() -> POSTS.updatePosition(boss, "Clerk"));
        POSTS.updatePosition(clerk, "Teller", "counter");

        DepPostUpdateBean link = new DepPostUpdateBean();
        link.setAddPostIds(new String[]{clerk, boss});
        // The result counts the posts linked: two here.
        assertEquals(2, POSTS.updateDepPositions(dep, link));
        // texts() sorts, so Boss comes before Teller, the Clerk renamed at 504.
        assertEquals(Arrays.asList("Boss", "Teller"), texts(POSTS.getPositions(admin, dep)));
        // Finance has posts linked, so its node in this level is marked as a parent.
        List<DepartmentPostBean> level = POSTS.getDepPositionsUnderParentDepartment(admin, ROOT, false);
        DepartmentPostBean finance = level.get(ids(level).indexOf(dep));
        assertTrue(finance.getIsParent());
        // Post nodes under a department carry pair ids, the department id, "@@@" and the post id.
        assertEquals(set(dep + "@@@" + boss, dep + "@@@" + clerk),
                new HashSet<String>(ids(POSTS.getDepPositionsUnderParentDepartment(admin, dep, false))));
        assertTrue(ids(POSTS.getDepartmentPostTree(admin)).containsAll(Arrays.asList(dep, dep + "@@@" + clerk)));
        // A search for "Tell" returns the matching post node together with its department node.
        assertEquals(set(dep, dep + "@@@" + clerk), new HashSet<String>(ids(POSTS.searchDepPositions(admin, "Tell"))));

        DepPostUpdateBean unlink = new DepPostUpdateBean();
        unlink.setRemovePostIds(new String[]{clerk, clerk});
        // The same id twice is removed once, so the result is 1.
        assertEquals(1, POSTS.updateDepPositions(dep, unlink));
        // Deleting Boss also drops its link, so Finance has no posts left.
        POSTS.deletePosition(boss);
        assertTrue(POSTS.getPositions(admin, dep).isEmpty());
        // A null department lists every post, and the renamed Teller is still there.
        assertTrue(texts(POSTS.getPositions(admin, null)).contains("Teller"));
        assertFalse(texts(POSTS.getPositions(admin, null)).contains("Boss"));
    }

    @Test
    public void userDetailsAsTemplatesReadThem() throws Exception {
        String dep = DEPS.addDepartment(ROOT, "Board").getId();
        String sub = DEPS.addDepartment(dep, "Audit").getId();
        String post = POSTS.addPosition("Chair", "");
        DepPostUpdateBean link = new DepPostUpdateBean();
        link.setAddPostIds(new String[]{post});
        POSTS.updateDepPositions(sub, link);
        CustomRole role = new CustomRole().name("auditor").enable(true).creationType(ManualOperationType.KEY)
                .lastOperationType(ManualOperationType.KEY);
        AuthorityContext.getInstance().getCustomRoleController().add(role);
        UserBean bob = new UserBean();
        bob.setUsername("bob");
        bob.setRealName("Bob");
        bob.setPassword(encrypt("pw"));
        bob.setRoleIds(new String[]{role.getId()});
        // Places bob in the Audit department under Board with the Chair post, using the pair id.
        bob.setDepartmentPostId(sub + "@@@" + post);
        UserService.getInstance().addUser(bob);

        UserDetailInfo details = UserInfoHandleFactory.getUserInfoHandler();
        assertEquals(Collections.singletonList("auditor"), details.getCustomRole("bob"));
        FArray deps = details.getDepartmentAndPost("bob");
        assertEquals(1, deps.size());
        // The departments are joined with a comma from the top down, and the post name is returned
        // as jobTitle.
        assertEquals("Board,Audit", ((JSONObject) deps.get(0)).get("departments"));
        assertEquals("Chair", ((JSONObject) deps.get(0)).get("jobTitle"));
        // An unknown user gets empty results rather than an exception.
        assertTrue(details.getCustomRole("nobody").isEmpty());
        assertTrue(details.getDepartmentAndPost("nobody").isEmpty());
    }

    @Test
    public void aUserWhoManagesNothingSeesNoDepartments() throws Exception {
        String dep = DEPS.addDepartment(ROOT, "Lab").getId();
        UserBean carl = new UserBean();
        carl.setUsername("carl");
        carl.setPassword(encrypt("pw"));
        UserService.getInstance().addUser(carl);
        String id = UserService.getInstance().getCurrentUserId("carl");
        // carl holds no role and manages nothing, so he sees no departments; the admin added in
        // start() manages Lab.
        assertTrue(DEPS.getDepartmentTree(id).isEmpty());
        assertTrue(DEPS.getDepartmentsUnderParentDepartment(id, ROOT).isEmpty());
        assertFalse(DEPS.checkManagerDepartment(dep, id));
        assertTrue(DEPS.checkManagerDepartment(dep, admin));
    }

    private interface Job {
        void run() throws Exception;
    }

    /**
     * Passes only on DuplicatedNameException; a normal return fails the test, and any other
     * exception propagates.
     */
    private static void refused(Job job) throws Exception {
        try {
            job.run();
            fail("a duplicate name was accepted");
        } catch (DuplicatedNameException expected) {
            // refused
        }
    }

    private static List<String> ids(List<DepartmentPostBean> beans) {
        List<String> ids = new ArrayList<String>();
        for (DepartmentPostBean bean : beans) {
            ids.add(bean.getId());
        }
        return ids;
    }

    private static Set<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    /**
     * Sorts the names, so comparisons do not depend on the order the service returns.
     */
    private static List<String> texts(List<DepartmentPostBean> beans) {
        List<String> texts = new ArrayList<String>();
        for (DepartmentPostBean bean : beans) {
            texts.add(bean.getText());
        }
        Collections.sort(texts);
        return texts;
    }

    private static String encrypt(String password) {
        return TransmissionEncryptors.getInstance().getCurrentTransmissionEncryption().encrypt(password);
    }
}
