/*
 * Runs the DAO layer against an in-memory H2 database of users and user-role memberships, reset
 * before every test to five users and three memberships. Each test builds restrictions with
 * RestrictionFactory, wraps them in a QueryCondition and checks which user names come back, how
 * converted enum-like values are written and read, how subqueries nest, and how sorting, paging
 * and counting combine.
 */
package com.fr.stable.db.dao;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.entity.UserEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.entity.BaseEntity;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.db.session.DAOSessionStore;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The query rules of the DAO layer, on the first commit's user and membership entities.
 */
public class BaseDAOTest {

    /**
     * Shared by all tests; DB_CLOSE_DELAY=-1 keeps the in-memory database alive between
     * connections until close runs.
     */
    private static DBContext db;
    private static BaseDAO<UserEntity> users;
    private static BaseDAO<UserRoleMiddleEntity> middles;

    @BeforeClass
    public static void open() {
        OperationType.registerAllOperationType();
        db = new DBContext("jdbc:h2:mem:basedao;DB_CLOSE_DELAY=-1",
                Arrays.<Class<?>>asList(UserEntity.class, UserRoleMiddleEntity.class));
        DAOSession session = new DAOSessionStore(db).getDAOSession();
        users = dao(session, UserEntity.class);
        middles = dao(session, UserRoleMiddleEntity.class);
    }

    @AfterClass
    public static void close() {
        db.close();
    }

    @Before
    public void fill() throws Exception {
        // A not-equal-to-null restriction on id matches every row, so this empties both tables and
        // each test starts from the same data.
        users.remove(where(RestrictionFactory.neq("id", null)));
        middles.remove(where(RestrictionFactory.neq("id", null)));
        // The names exercise escaping: "a_b" and "50%" hold the LIKE wildcards, "x\\y" holds one
        // backslash, and "axb" and "500" would match if those were not escaped. "500" alone has a
        // null realName, and the two names starting with 5 get the sync creation type.
        for (String name : new String[]{"a_b", "axb", "50%", "500", "x\\y"}) {
            users.add(new UserEntity().id(name).userName(name).password("p").realName(name.equals("500") ? null : "r")
                    .creationType(name.startsWith("5") ? SyncOperationType.KEY : ManualOperationType.KEY)
                    .lastOperationType(ManualOperationType.KEY));
        }
        // a_b and axb share role r1 under different role types; 50% and x\y get no membership,
        // which the removal by subquery relies on.
        middles.add(new UserRoleMiddleEntity().userId("a_b").roleId("r1").roleType(RoleType.CUSTOM));
        middles.add(new UserRoleMiddleEntity().userId("axb").roleId("r1").roleType(RoleType.DEP));
        middles.add(new UserRoleMiddleEntity().userId("500").roleId("r2").roleType(RoleType.CUSTOM));
    }

    @Test
    public void likeMatchesWildcardsLiterally() throws Exception {
        // Every name has at least one character, so an unescaped "_" would match all five;
        // likewise an unescaped "50%" would pull in "500".
        assertEquals(Collections.singletonList("a_b"), names(RestrictionFactory.like("userName", "_")));
        assertEquals(Collections.singletonList("50%"), names(RestrictionFactory.startWith("userName", "50%")));
        assertEquals(Collections.singletonList("x\\y"), names(RestrictionFactory.endWith("userName", "\\y")));
    }

    @Test
    public void nullsEmptyListsAndCompounds() throws Exception {
        assertEquals(Collections.singletonList("500"), names(RestrictionFactory.eq("realName", null)));
        assertEquals(4, names(RestrictionFactory.neq("realName", null)).size());
        assertEquals(0, names(RestrictionFactory.in("id", Collections.<String>emptySet())).size());
        assertEquals(5, names(RestrictionFactory.notIn("id", Collections.<String>emptySet())).size());
        assertEquals(0, names(RestrictionFactory.or()).size());
        // An or with no parts yields no rows, while an and whose only part is null acts as no
        // restriction.
        assertEquals(5, names(RestrictionFactory.and((Restriction) null)).size());
        // A condition without a valid restriction removes nothing.
        users.remove(QueryFactory.create().addRestriction(RestrictionFactory.or()));
        assertEquals(5, users.count(QueryFactory.create()));
    }

    @Test
    public void convertedValuesInRestrictionsUpdatesAndProjections() throws Exception {
        // The sort puts "50%" before "500" because '%' sorts below '0'.
        assertEquals(Arrays.asList("50%", "500"), names(RestrictionFactory.eq("creationType", SyncOperationType.KEY)));
        // Only axb's DEP row matches, and the projected value comes back equal to the RoleType
        // constant.
        List<Object> types = middles.findInProjection(where(RestrictionFactory.in("roleType",
                new HashSet<RoleType>(Arrays.asList(RoleType.DEP, RoleType.USER)))), "roleType");
        assertEquals(Collections.<Object>singletonList(RoleType.DEP), types);

        Map<String, Object> set = Collections.<String, Object>singletonMap("lastOperationType", SyncOperationType.KEY);
        users.update(set, where(RestrictionFactory.eq("creationType", SyncOperationType.KEY)));
        // == passes only when the read value is the very KEY instance; only the two sync users
        // changed, so axb keeps the manual key.
        assertTrue(users.getById("500").getLastOperationType() == SyncOperationType.KEY);
        assertTrue(users.getById("axb").getLastOperationType() == ManualOperationType.KEY);

        // With two columns each row is an Object[] in the order the columns were named.
        List<Object[]> rows = users.findInProjection(where(RestrictionFactory.eq("id", "500")), "userName", "creationType");
        assertEquals(Arrays.<Object>asList("500", SyncOperationType.KEY), Arrays.asList(rows.get(0)));
    }

    @Test
    public void nestedSubQueriesInFindAndRemove() throws Exception {
        // users holding a custom role whose id is held (in any role type) by user axb
        SubQuery axbRoles = new SubQuery(new DataColumn("roleId", "distinct"), UserRoleMiddleEntity.class, RestrictionFactory.eq("userId", "axb"));
        SubQuery holders = new SubQuery(new DataColumn("userId"), UserRoleMiddleEntity.class,
                RestrictionFactory.and(RestrictionFactory.inQuery("roleId", axbRoles), RestrictionFactory.eq("roleType", RoleType.CUSTOM)));
        // Traced: axbRoles gives {r1}; holders keeps r1 rows of type CUSTOM, which is a_b's row
        // but not axb's DEP row, so only a_b is found.
        assertEquals(Collections.singletonList("a_b"), names(RestrictionFactory.inQuery("id", holders)));
        // A null subquery yields no rows.
        assertEquals(0, names(RestrictionFactory.inQuery("id", null)).size());

        // The subquery without restriction lists every member's userId, so this removes the two
        // users with no membership, 50% and x\y.
        users.remove(where(RestrictionFactory.notInQuery("id", new SubQuery(new DataColumn("userId"), UserRoleMiddleEntity.class, null))));
        assertEquals(Arrays.asList("500", "a_b", "axb"), names(null));
    }

    @Test
    public void pagesSortsAndCounts() throws Exception {
        // Of the four users other than axb, the expected rows show the order 50%, a_b, x\y, 500:
        // the flag sorts realName descending, 500 with its null realName comes last, and ties fall
        // back to userName.
        QueryCondition condition = QueryFactory.create().addRestriction(RestrictionFactory.neq("userName", "axb"))
                .addSort("realName", true).addSort("userName").skip(1).count(2);
        DataList<UserEntity> page = users.findWithTotalCount(condition);
        // The total counts all four matches, ignoring skip and count.
        assertEquals(4, page.getTotalCount());
        assertEquals(Arrays.asList("a_b", "x\\y"), Arrays.asList(page.getList().get(0).getUserName(), page.getList().get(1).getUserName()));
        // skip(0) on the same condition makes findOne take the first row of that order.
        assertEquals("50%", users.findOne(condition.skip(0)).getUserName());
    }

    private static List<String> names(Restriction restriction) throws Exception {
        // Sorting by userName gives a fixed order to compare lists against; a null restriction
        // lists every user.
        return users.findInProjection(where(restriction).addSort("userName"), "userName");
    }

    private static QueryCondition where(Restriction restriction) {
        return QueryFactory.create().addRestriction(restriction);
    }

    /**
     * An anonymous BaseDAO whose only addition is the entity class it serves.
     */
    private static <T extends BaseEntity> BaseDAO<T> dao(DAOSession session, final Class<T> entityClass) {
        return new BaseDAO<T>(session) {
            @Override
            protected Class<T> getEntityClass() {
                return entityClass;
            }
        };
    }
}
