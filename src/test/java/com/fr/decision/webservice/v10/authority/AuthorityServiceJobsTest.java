/*
 * Checks that view privileges on a two-level entry tree can be written for a user and for a
 * department-post pair, and read back from the carrier side and from the entry side. The class
 * rule starts the server once, and start() creates an admin that every write passes as operator.
 * Before each test, scene() builds a new directory, report, department, position and two users
 * with random names, so no test sees another's grants. Queries are built by byCarrier or byEntity.
 * Results are turned into id-keyed maps by byId and checked by value, which also asserts that only
 * a single view detail came back.
 */
package com.fr.decision.webservice.v10.authority;

import com.fr.decision.RunningServer;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.DeviceType;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.webservice.bean.authority.CarrierBean;
import com.fr.decision.webservice.bean.authority.PrivilegeBean;
import com.fr.decision.webservice.bean.authority.PrivilegeDetailBean;
import com.fr.decision.webservice.bean.authority.PrivilegeOperator;
import com.fr.decision.webservice.bean.authority.PrivilegeSourceBean;
import com.fr.decision.webservice.bean.authority.ReuseBean;
import com.fr.decision.webservice.bean.authority.ReuseSourceBean;
import com.fr.decision.webservice.bean.user.DepPostUpdateBean;
import com.fr.decision.webservice.bean.user.DepartmentPostBean;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.bean.user.UserUpdateBean;
import com.fr.decision.webservice.v10.user.DepartmentService;
import com.fr.decision.webservice.v10.user.PositionService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.security.encryption.transmission.TransmissionEncryptors;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The privilege jobs of AuthorityService through the user and department-post processors, run after the
 * program's start. Privilege type 1 is view; values 1 accept, 2 reject, 3 the placeholder that links a tree.
 */
public class AuthorityServiceJobsTest {

    @ClassRule
    public static RunningServer server = new RunningServer();

    private static String admin;
    private static final AuthorityService SERVICE = AuthorityService.getInstance();

    private String dir;
    private String report;
    private String sales;
    /**
     * The department id and the position id joined by "@@@", used as the carrier id whenever the
     * carrier type is "depost".
     */
    private String depPost;
    private String bob;
    private String ann;

    @BeforeClass
    public static void start() throws Exception {
        admin = user("admin");
        // The admin is put into the custom role "super-user-custom-role" once, before any test
        // writes privileges with it as the operator.
        AuthorityContext.getInstance().getUserController().addUserToCustomRole(admin, "super-user-custom-role");
    }

    /**
     * A directory with a report, and bob as the clerk of a sales department under a region; ann is in none.
     */
    @Before
    public void scene() throws Exception {
        // The directory has no parent and the report is its child, so a grant on report can show
        // up on dir as the linking value 3.
        dir = entry(null, 3);
        report = entry(dir, 5);
        // Each test gets a new uniquely named region, so every "Sales" department sits under its
        // own parent.
        String region = DepartmentService.getInstance().addDepartment("decision-dep-root", unique()).getId();
        sales = DepartmentService.getInstance().addDepartment(region, "Sales").getId();
        String clerk = PositionService.getInstance().addPosition(unique(), "");
        DepPostUpdateBean link = new DepPostUpdateBean();
        link.setAddPostIds(new String[]{clerk});
        // The position is linked to the department first, and only then does the pair receive
        // users.
        PositionService.getInstance().updateDepPositions(sales, link);
        depPost = sales + "@@@" + clerk;
        bob = user(unique());
        ann = user(unique());
        UserUpdateBean members = new UserUpdateBean();
        members.setAddUserIds(new String[]{bob});
        // Only bob joins the sales/clerk pair, which gives him a department-post route to
        // privileges that ann lacks.
        UserService.getInstance().updateDepartmentPostUsers(sales, clerk, members);
    }

    @Test
    public void setAndReadTheEntryPrivilegesOfAUserAndADepartmentPost() throws Exception {
        // The same report gets accept for bob himself and reject for his department post, so the
        // two readings below must stay apart.
        SERVICE.updateAuthorityEntityByCarrier(admin, bob, "entry", view(report, 1), "user");
        SERVICE.updateAuthorityEntityByCarrier(admin, depPost, "entry", view(report, 2), "depost");

        Map<String, PrivilegeBean> ofBob = byId(SERVICE.getAuthorityEntityByCarrier(byCarrier("user", bob)).get("entry"));
        assertEquals(1, value(ofBob.get(report)));
        assertTrue(ofBob.get(report).getAuthSources()[0].isUserSource());
        // Nobody granted anything on dir, yet it reads 3 because a child of dir carries a grant.
        assertEquals(3, value(ofBob.get(dir)));
        Map<String, PrivilegeBean> ofPost = byId(SERVICE.getAuthorityEntityByCarrier(byCarrier("depost", depPost)).get("entry"));
        // The department post keeps its own reject, whatever bob's personal accept is.
        assertEquals(2, value(ofPost.get(report)));
    }

    @Test
    public void findTheCarriersHoldingAPrivilegeOnAnEntry() throws Exception {
        SERVICE.updateAuthorityEntityByCarrier(admin, bob, "entry", view(report, 1), "user");
        SERVICE.updateAuthorityEntityByCarrier(admin, depPost, "entry", view(report, 1), "depost");

        // Bob and ann are both asked about, but only bob's id appears as a key; a carrier with no
        // grant is left out rather than listed with a value.
        Map<String, PrivilegeBean> users = byId(SERVICE.getAuthorityCarrierByEntity(byEntity("user", bob, ann)).get("user"));
        assertEquals(1, value(users.get(bob)));
        assertFalse(users.containsKey(ann));
        assertEquals(1, value(byId(SERVICE.getAuthorityCarrierByEntity(byEntity("depost", depPost)).get("depost")).get(depPost)));

        // Page 1 of size 10 with an empty keyword holds exactly one carrier. Only bob has a grant
        // on the report, although ann and admin exist.
        List<CarrierBean> page = (List<CarrierBean>) SERVICE.getCarriersByEntity(admin, byEntity("user"), 1, 10, "").get("user");
        assertEquals(1, page.size());
        assertEquals(bob, ((UserBean) page.get(0).getCarrier()).getId());

        // The flat list of tree carriers is split into id-to-node and id-to-privilege maps, so the
        // parent links can be followed.
        Map<String, DepartmentPostBean> tree = new HashMap<String, DepartmentPostBean>();
        Map<String, PrivilegeBean> privileges = new HashMap<String, PrivilegeBean>();
        for (CarrierBean carrier : SERVICE.getDepartmentPostTreeByEntity(admin, report, null)) {
            DepartmentPostBean node = (DepartmentPostBean) carrier.getCarrier();
            tree.put(node.getId(), node);
            privileges.put(node.getId(), carrier.getPrivilege());
        }
        // The four nodes are decision-dep-root, the region, Sales and the Sales/clerk pair, which
        // make the chain from the root down to the granted pair.
        assertEquals(4, tree.size());
        assertEquals(sales, tree.get(depPost).getpId());
        assertEquals(1, value(privileges.get(depPost)));
        // The parent of Sales is the region, and the region must be in the tree for the chain to
        // reach the root.
        assertTrue(tree.containsKey(tree.get(sales).getpId()));
        assertTrue(tree.containsKey("decision-dep-root"));
    }

    @Test
    public void setAPrivilegeFromTheEntrySide() throws Exception {
        // On the entry side the privilege bean's id is the carrier (ann), not the entry; the entry
        // is passed separately as report.
        SERVICE.updateCarrierAuthorityByEntity(admin, report, ann, view(ann, 1), "user");
        assertEquals(1, value(byId(SERVICE.getAuthorityEntityByCarrier(byCarrier("user", ann)).get("entry")).get(report)));
    }

    @Test
    public void ownGrantOutranksTheDepartmentPostAndRecoveryFallsBackToIt() throws Exception {
        // The department post accepts and bob's own grant rejects, so reading bob gives 2: his own
        // grant outranks the department post.
        SERVICE.updateAuthorityEntityByCarrier(admin, depPost, "entry", view(report, 1), "depost");
        SERVICE.updateAuthorityEntityByCarrier(admin, bob, "entry", view(report, 2), "user");
        assertEquals(2, value(byId(SERVICE.getAuthorityEntityByCarrier(byCarrier("user", bob)).get("entry")).get(report)));

        // Recovery reports what bob would hold without his own grant: value 1, with a non-user
        // source naming Sales.
        PrivilegeBean recovered = byId(SERVICE.authorityRecovery(byCarrier("user", bob)).get("entry")).get(report);
        assertEquals(1, value(recovered));
        PrivilegeSourceBean source = recovered.getAuthSources()[0];
        assertFalse(source.isUserSource());
        assertTrue(source.getDepartPostNames().contains("Sales"));
    }

    @Test
    public void reuseGivesTheTargetTheUnionOfTheSourcesPrivileges() throws Exception {
        SERVICE.updateAuthorityEntityByCarrier(admin, bob, "entry", view(report, 1), "user");
        // Ann's detail starts from the view helper and is switched to privilege type 2. Her bean
        // would fail value(), which accepts only type 1.
        PrivilegeBean edit = view(report, 1);
        edit.getValues()[0].setPrivilegeType(2);
        SERVICE.updateAuthorityEntityByCarrier(admin, ann, "entry", edit, "user");
        String cy = user(unique());
        ReuseBean reuse = new ReuseBean();
        reuse.setReuseSource(users(bob, ann));
        reuse.setEffectiveTarget(users(cy));
        reuse.setReuseModule(Arrays.asList("entry"));
        // Bob (type 1) and ann (type 2) are reused onto the new user cy for the entry module only.
        SERVICE.setAuthorityReuse(admin, reuse);

        PrivilegeBean ofCy = byId(SERVICE.getAuthorityEntityByCarrier(byCarrier("user", cy)).get("entry")).get(report);
        // Cy's report bean has two details, so value() cannot be used. The types are collected and
        // sorted because their order is not fixed, and they must come out as [1, 2].
        List<Integer> types = new ArrayList<Integer>();
        for (PrivilegeDetailBean detail : ofCy.getValues()) {
            types.add(detail.getPrivilegeType());
        }
        Collections.sort(types);
        assertEquals(Arrays.asList(1, 2), types);
    }

    /**
     * Builds a reuse side of type "user"; the user ids go through setRoleIds.
     */
    private static ReuseSourceBean users(String... ids) {
        ReuseSourceBean bean = new ReuseSourceBean();
        bean.setType("user");
        bean.setRoleIds(ids);
        return bean;
    }

    /**
     * Asks about one carrier over both dir and report, so the placeholder on dir can be read next
     * to the report's own grant.
     */
    private PrivilegeOperator byCarrier(String carrierType, String carrierId) {
        PrivilegeOperator operator = new PrivilegeOperator();
        operator.setCarrierType(carrierType);
        operator.setCarrierId(carrierId);
        operator.setEntityType("entry");
        operator.setEntityIds(Arrays.asList(dir, report));
        return operator;
    }

    /**
     * Asks about one or more carriers on the report alone, from the entity side.
     */
    private PrivilegeOperator byEntity(String carrierType, String... carrierIds) {
        PrivilegeOperator operator = new PrivilegeOperator();
        operator.setCarrierType(carrierType);
        operator.setCarrierIds(Arrays.asList(carrierIds));
        operator.setEntityType("entry");
        operator.setEntityId(report);
        return operator;
    }

    /**
     * Builds a bean with exactly one detail of privilege type 1 and the given value. The id is an
     * entry id or a carrier id, depending on the call it feeds.
     */
    private static PrivilegeBean view(String id, int value) {
        PrivilegeBean bean = new PrivilegeBean();
        bean.setId(id);
        bean.setValues(new PrivilegeDetailBean[]{new PrivilegeDetailBean(1, value)});
        return bean;
    }

    /**
     * Returns the single view value and fails the test if the bean has more than one detail or any
     * type but 1.
     */
    private static int value(PrivilegeBean bean) {
        assertEquals(1, bean.getValues().length);
        assertEquals(1, bean.getValues()[0].getPrivilegeType());
        return bean.getValues()[0].getPrivilegeValue();
    }

    /**
     * Casts the untyped result to a list of privilege beans and keys it by id. If an id occurs
     * twice, the later bean wins.
     */
    private static Map<String, PrivilegeBean> byId(Object beans) {
        Map<String, PrivilegeBean> map = new HashMap<String, PrivilegeBean>();
        for (PrivilegeBean bean : (List<PrivilegeBean>) beans) {
            map.put(bean.getId(), bean);
        }
        return map;
    }

    /**
     * Adds an entry with a unique display name under the given parent (null for top level) and
     * support for all device types. The id is read from the object after add.
     */
    private static String entry(String parentId, int type) throws Exception {
        Authority entry = new Authority().displayName(unique()).parentId(parentId).expandType(type)
                .deviceType(new DeviceType().supportAll());
        AuthorityContext.getInstance().getAuthorityController().add(entry);
        return entry.getId();
    }

    /**
     * The password is passed in transmission-encrypted form, and the new id is then looked up by
     * the username.
     */
    private static String user(String name) throws Exception {
        UserBean bean = new UserBean();
        bean.setUsername(name);
        bean.setPassword(TransmissionEncryptors.getInstance().getCurrentTransmissionEncryption().encrypt("pw"));
        UserService.getInstance().addUser(bean);
        return UserService.getInstance().getCurrentUserId(name);
    }

    /**
     * "n" followed by the first 8 characters of a random UUID, for example "n1a2b3c4d", keeping
     * each test's names apart.
     */
    private static String unique() {
        return "n" + UUID.randomUUID().toString().substring(0, 8);
    }
}
