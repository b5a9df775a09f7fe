/*
 * Runs TableDataSyncAction through AuthorityContext.doPersonnelWork and checks the users,
 * departments, posts and custom roles it creates. The source is a separate H2 database with three
 * tables, registered as SQL data sets, plus a tree data set built over one of them. start and stop
 * bracket the whole class. All tests share one authority database and one context, and each test
 * uses its own user and department names. The sync helper rebuilds the same column mapping each
 * time, so a test can change the source table between runs and sync again.
 */
package com.fr.decision.sync;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.controller.UserController;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.entity.AuthorityEntity;
import com.fr.decision.authority.entity.AuthorityObjectEntity;
import com.fr.decision.authority.entity.CustomRoleEntity;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.entity.ExtraPropertyEntity;
import com.fr.decision.authority.entity.HomePageExpandEntity;
import com.fr.decision.authority.entity.PostEntity;
import com.fr.decision.authority.entity.SoftDataEntity;
import com.fr.decision.authority.entity.UserEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.decision.sync.result.SyncResultData;
import com.fr.decision.webservice.bean.user.UserDataSetBean;
import com.fr.decision.webservice.v10.datasource.dataset.processor.impl.TreeDataSetProcessor;
import com.fr.file.ConnectionConfig;
import com.fr.file.TableDataConfig;
import com.fr.json.JSONObject;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.context.ContextOption;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A user sync from an SQL data set, through the first commit's sync works on the hooked
 * controllers.
 */
public class TableDataSyncActionTest {

    /**
     * This URL is used by both the direct JDBC connection and the registered "source" connection,
     * so both see the same in-memory tables.
     */
    private static final String SOURCE = "jdbc:h2:mem:sync-source;DB_CLOSE_DELAY=-1";

    private static DBContext db;
    private static Connection source;
    /**
     * A single context is shared by every test. Data one test writes remains visible to the tests
     * that follow.
     */
    private static AuthorityContext ctx;
    private static UserController users;

    @BeforeClass
    public static void start() throws Exception {
        // reset is called before init here and again in stop, so this class's use of the singleton
        // is bracketed.
        AuthorityContext.reset();
        // The list must include every entity the authority controllers read or write. Any table
        // not listed is missing from this database.
        db = new DBContext("jdbc:h2:mem:sync-action;DB_CLOSE_DELAY=-1", Arrays.<Class<?>>asList(AuthorityEntity.class,
                AuthorityObjectEntity.class, CustomRoleEntity.class, DepRoleEntity.class, DepartmentEntity.class, ExtraPropertyEntity.class,
                HomePageExpandEntity.class, PostEntity.class, SoftDataEntity.class, UserEntity.class, UserRoleMiddleEntity.class));
        final DBContext database = db;
        ctx = AuthorityContext.getInstance().init(new ContextOption() {
            @Override
            public DBProvider getDBProvider() {
                return database;
            }
        });
        users = ctx.getUserController();
        // This connection stays open for the whole class. The sync test edits the people table
        // through it between runs.
        source = DriverManager.getConnection(SOURCE, "sa", "");
        try (Statement s = source.createStatement()) {
            // The column order fixes the indexes used in sync: 0 is the user name, 1 the real
            // name, 2 the department, 3 the post and 4 the role.
            s.execute("create table people(username varchar(50), realname varchar(50), dept varchar(50), post varchar(50), role varchar(50))");
            // Two rows share a department and a role but have different posts. The third row has
            // an empty post and an empty role.
            s.execute("insert into people values ('ann', 'Ann', 'Sales', 'Manager', 'Reviewers'),"
                    + " ('bob', 'Bob', 'Sales', 'Clerk', 'Reviewers'), ('cy', 'Cy', 'HR', '', '')");
            s.execute("create table cover(username varchar(50), dept varchar(50))");
            s.execute("insert into cover values ('dora', 'Legal')");
            // The org rows are not in parent order: a child comes before its root and its parent.
            // The tree data set has to link parents regardless of row order.
            s.execute("create table org(mark varchar(9), parent varchar(9), dept varchar(50), username varchar(50))");
            s.execute("insert into org values ('3', '2', 'Shop', 'seller'), ('1', '', 'Head', 'boss'), ('2', '1', 'North', 'lead')");
        }
        // Registered under the name "source", which each NameDatabaseConnection below refers to.
        ConnectionConfig.getInstance().addConnection("source", new JDBCDatabaseConnection("org.h2.Driver", SOURCE, "sa", ""));
        DBTableData people = new DBTableData();
        people.setDatabase(new NameDatabaseConnection("source"));
        // The where clause excludes none of the rows inserted above, so all three are synced.
        people.setQuery("select * from people where username <> 'nobody'");
        TableDataConfig.getInstance().addTableData("people", people);
        DBTableData cover = new DBTableData();
        cover.setDatabase(new NameDatabaseConnection("source"));
        cover.setQuery("select * from cover");
        TableDataConfig.getInstance().addTableData("cover", cover);
        DBTableData org = new DBTableData();
        org.setDatabase(new NameDatabaseConnection("source"));
        org.setQuery("select * from org");
        TableDataConfig.getInstance().addTableData("org", org);
        // Builds a tree data set over "org". It reads the mark from column 0 and the parent mark
        // from column 1, with the column names given in upper case.
        TableDataConfig.getInstance().addTableData("tree", TreeDataSetProcessor.KEY.deserialize(null, new JSONObject(
                "{\"originalTableDataName\":\"org\",\"markFieldName\":\"MARK\",\"markField\":0,"
                        + "\"parentmarkFieldName\":\"PARENT\",\"parentmarkField\":1}")));
    }

    @AfterClass
    public static void stop() throws Exception {
        // The data sets are removed before the source connection and the authority database are
        // closed.
        TableDataConfig.getInstance().removeTableData("people");
        TableDataConfig.getInstance().removeTableData("org");
        TableDataConfig.getInstance().removeTableData("cover");
        TableDataConfig.getInstance().removeTableData("tree");
        source.close();
        AuthorityContext.reset();
        db.close();
    }

    @Test
    public void syncsUsersDepartmentsPostsRolesAndRemovesMissingUsers() throws Exception {
        // This user is added by hand before any sync, using the same user name as a source row.
        // That creates a source conflict.
        users.add(new User().userName("bob").realName("Manual Bob").password("x").enable(true)
                .creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY));

        SyncResultData result = sync();
        // With the IGNORE conflict strategy, the conflicting user name is reported as failed,
        // keyed by RoleType.USER.
        assertEquals(Collections.singleton("bob"), result.getFailedData().get(RoleType.USER));
        User ann = users.getById(users.getIdByUsername("ann"));
        assertEquals("Ann", ann.getRealName());
        // The manual user keeps its own real name, not the one from the source row.
        assertEquals("Manual Bob", users.getById(users.getIdByUsername("bob")).getRealName());
        Department sales = one(ctx.getDepartmentController().find(QueryFactory.create().addRestriction(RestrictionFactory.eq("name", "Sales"))));
        Post manager = one(ctx.getPostController().find(QueryFactory.create().addRestriction(RestrictionFactory.eq("name", "Manager"))));
        CustomRole reviewers = one(ctx.getCustomRoleController().find(QueryFactory.create().addRestriction(RestrictionFactory.eq("name", "Reviewers"))));
        // Only the first user is linked to the Sales department with the Manager post and to the
        // Reviewers role. The ignored user got no role link from its source row.
        assertEquals(Collections.singletonList(ann.getId()), ids(users.findByDepartmentAndPost(sales.getId(), manager.getId(), QueryFactory.create()).getList()));
        assertEquals(Collections.singletonList(ann.getId()), ids(users.findByCustomRole(reviewers.getId(), QueryFactory.create()).getList()));
        // Saved so the test can check later that the user gets the same id back.
        String cyId = users.getIdByUsername("cy");

        try (Statement s = source.createStatement()) {
            // After this row is deleted, FULL_COVER removes that synced user on the next sync. The
            // manual user has no link to the source and stays.
            s.execute("delete from people where username = 'cy'");
        }
        sync();
        assertNull(users.getIdByUsername("cy"));
        assertTrue(users.getIdByUsername("bob") != null);

        try (Statement s = source.createStatement()) {
            s.execute("insert into people values ('cy', 'Cy', 'HR', '', '')");
        }
        sync();
        // The same id comes back after the user is deleted and re-added, which means the id is
        // derived, not newly generated.
        assertEquals("a user back in the data set takes back its id", cyId, users.getIdByUsername("cy"));
    }

    @Test
    public void treeDataSetNestsDepartments() throws Exception {
        // No strategy is set here, so the bean's default applies. The tree set yields the
        // department from column 2 and the user name from column 3.
        UserDataSetBean bean = new UserDataSetBean();
        bean.setTurnOn(true);
        bean.setDataSetName("tree");
        bean.setUsernameColumn(3);
        bean.setDepartmentColumn(2);
        ctx.doPersonnelWork(TableDataSyncAction.create(SyncDetail.parse(bean)));
        Department head = department("Head");
        Department north = department("North");
        // The root row has an empty parent mark, so its department gets a null parent. The levels
        // below chain from Head to North to Shop.
        assertNull(head.getParentId());
        assertEquals(head.getId(), north.getParentId());
        assertEquals(north.getId(), department("Shop").getParentId());
        assertTrue(users.getIdByUsername("seller") != null);
    }

    @Test
    public void coverTakesOverADepartmentMadeByHand() throws Exception {
        // A department made by hand with the manual creation type, using the name the "cover" data
        // set also contains.
        Department legal = new Department().name("Legal").enable(true)
                .creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY);
        ctx.getDepartmentController().add(legal);
        UserDataSetBean bean = new UserDataSetBean();
        bean.setTurnOn(true);
        bean.setDataSetName("cover");
        bean.setUsernameColumn(0);
        bean.setDepartmentColumn(1);
        // COVER makes the sync take over a conflicting record instead of skipping it.
        bean.setSourceConflictStrategy(SourceConflictStrategy.COVER);
        SyncResultData result = ctx.doPersonnelWork(TableDataSyncAction.create(SyncDetail.parse(bean)));
        // The takeover is reported as a successful source conflict, keyed by RoleType.DEP.
        assertEquals(Collections.singleton("Legal"), result.getSuccessSourceConflictData().get(RoleType.DEP));
        // The record keeps its id, but its creation type becomes the sync key.
        assertEquals(legal.getId(), department("Legal").getId());
        assertEquals(SyncOperationType.KEY, department("Legal").getCreationType());
    }

    private static Department department(String name) throws Exception {
        return one(ctx.getDepartmentController().find(QueryFactory.create().addRestriction(RestrictionFactory.eq("name", name))));
    }

    /**
     * Maps columns 0 to 4 of "people" and uses FULL_COVER with IGNORE conflicts. The default
     * password is set on the parsed detail, not on the bean.
     */
    private static SyncResultData sync() throws Exception {
        UserDataSetBean bean = new UserDataSetBean();
        bean.setTurnOn(true);
        bean.setDataSetName("people");
        bean.setUsernameColumn(0);
        bean.setRealNameColumn(1);
        bean.setDepartmentColumn(2);
        bean.setPostColumn(3);
        bean.setRoleColumn(4);
        bean.setStrategy(Strategy.FULL_COVER);
        bean.setSourceConflictStrategy(SourceConflictStrategy.IGNORE);
        SyncDetail detail = SyncDetail.parse(bean);
        detail.setDefaultPassword("stored-default");
        return ctx.doPersonnelWork(TableDataSyncAction.create(detail));
    }

    /**
     * Fails the test unless the list has exactly one element.
     */
    private static <T> T one(List<T> list) {
        assertEquals(1, list.size());
        return list.get(0);
    }

    /**
     * Returns the users' ids in list order. The callers compare against single-element lists, so
     * order never matters there.
     */
    private static List<String> ids(List<User> list) {
        String[] ids = new String[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).getId();
        }
        return Arrays.asList(ids);
    }
}
