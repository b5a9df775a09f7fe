/*
 * Syncs users, departments and posts into the program from an H2 table. A SQL server data set
 * reads that table through a connection named syncdb. Class setup registers the connection and the
 * data set, each test rebuilds the table with three rows, and teardown turns the sync off, waits
 * out any running sync, clears its status and drops the table. Turning the sync on starts a run
 * that the tests poll with waitFor. A finished status is handed out only once, so every read of it
 * uses it up.
 */
package com.fr.decision.webservice.v10.user;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.decision.RunningServer;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;
import com.fr.decision.sync.Strategy;
import com.fr.decision.sync.SyncUserStatus;
import com.fr.decision.webservice.bean.dataset.ServerDataSetBean;
import com.fr.decision.webservice.bean.user.UserDataSetBean;
import com.fr.decision.webservice.v10.datasource.dataset.ServerDataSetService;
import com.fr.file.ConnectionConfig;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.quartz.CronExpression;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Users, departments and posts synced from a user data set through the service after the
 * program's start, by hand and on its schedule.
 */
public class SyncServiceTest {

    /**
     * One named in-memory database with DB_CLOSE_DELAY=-1: the test's own connection and the
     * server's connection share it through the same URL, and it lasts while connections open and
     * close.
     */
    private static final String URL = "jdbc:h2:mem:sync-service;DB_CLOSE_DELAY=-1";

    @ClassRule
    public static RunningServer server = new RunningServer();

    private static Connection db;
    private static SyncService service;

    @BeforeClass
    public static void start() throws Exception {
        // Kept open for the whole class; sql() runs every statement on it.
        db = DriverManager.getConnection(URL, "sa", "");
        ConnectionConfig.getInstance().addConnection("syncdb", new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", ""));
        ServerDataSetBean people = new ServerDataSetBean("sync-people");
        people.setDatasetType("sql");
        // The data set names the syncdb connection and selects the whole table, so columns come in
        // table order: username, realname, dept, post.
        people.setDatasetData("{\"database\":\"syncdb\",\"query\":\"select * from people\"}");
        ServerDataSetService.getInstance().addServerDataSet(people);
        service = SyncService.getInstance();
    }

    @AfterClass
    public static void stop() throws Exception {
        ServerDataSetService.getInstance().deleteServerDataSet("sync-people");
        db.close();
    }

    @Before
    public void source() throws Exception {
        // Created fresh before each test with three rows, two in Sales and one in HR, and dropped
        // after it.
        sql("create table people(username varchar(20), realname varchar(20), dept varchar(20), post varchar(20))");
        sql("insert into people values ('ann', 'Ann', 'Sales', 'Boss'), ('bob', 'Bob', 'Sales', 'Clerk'), ('cy', 'Cy', 'HR', 'Clerk')");
    }

    @After
    public void turnOff() throws Exception {
        // Turning the sync off comes first, so no new scheduled run starts while the table is
        // dropped.
        service.setSyncConfig(config("2", 3600, "", false));
        // a scheduled run may still be finishing; its status is cleared with it
        waitFor(() -> {
            SyncUserStatus status = service.getSyncStatus();
            return status == null || status.getStatus() != SyncUserStatus.Status.DOING ? true : null;
        });
        // Uses up a finished status, so the next test's finished() cannot pick up a status left
        // from this one.
        service.getSyncStatus();
        sql("drop table if exists people");
    }

    @Test
    public void syncsFromTheUserDataSetAndFollowsItsChanges() throws Exception {
        service.setSyncConfig(config("2", 3600, "", true));
        // Setting a config that is on starts a sync, and finished() waits for its result.
        assertEquals(SyncUserStatus.Status.SUCCESS, finished().getStatus());
        assertNull("a finished status is handed out once", service.getSyncStatus());
        assertEquals(Arrays.asList("ann/Ann", "bob/Bob", "cy/Cy"), users());
        // Departments and posts come from the distinct values in their columns, sorted by names().
        assertEquals(Arrays.asList("HR", "Sales"), names(AuthorityContext.getInstance().getDepartmentController().find(QueryFactory.create()), Department::getName));
        assertEquals(Arrays.asList("Boss", "Clerk"), names(AuthorityContext.getInstance().getPostController().find(QueryFactory.create()), Post::getName));
        assertEquals(Collections.singletonList("ann"), members("Sales", "Boss"));
        assertEquals(Collections.singletonList("cy"), members("HR", "Clerk"));

        sql("update people set realname = 'Ann Smith', dept = 'HR' where username = 'ann'");
        sql("delete from people where username = 'cy'");
        sql("insert into people values ('dan', 'Dan', 'Legal', 'Clerk'), ('fay', 'Fay', 'Audit', '')");
        // A hand sync after the table changes: ann's real name and department change, cy is
        // deleted, and dan and fay are added, fay with an empty post.
        service.synchronize();
        assertEquals(Arrays.asList("ann/Ann Smith", "bob/Bob", "dan/Dan", "fay/Fay"), users());
        // a row with a department and no post joins the department
        String audit = AuthorityContext.getInstance().getDepartmentController().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("name", "Audit"))).get(0).getId();
        assertEquals(Collections.singletonList("fay"), names(AuthorityContext.getInstance().getUserController()
                .findByDepartment(audit, QueryFactory.create()).getList(), User::getUserName));
        // ann moved with her post to HR, so HR Boss holds her and Sales Boss is empty; HR Clerk is
        // empty because cy is gone.
        assertEquals(Collections.singletonList("ann"), members("HR", "Boss"));
        assertTrue(members("HR", "Clerk").isEmpty());
        assertTrue(members("Sales", "Boss").isEmpty());
        assertEquals(Collections.singletonList("dan"), members("Legal", "Clerk"));
    }

    @Test
    public void scheduleAtAFixedRateOrOnACron() throws Exception {
        // Before any sync is scheduled the next time is -1.
        assertEquals("nothing scheduled", -1, service.getNextScheduleTime());
        final long before = System.currentTimeMillis();
        service.setSyncConfig(config("2", 3600, "", true));
        finished();
        // The rate is in seconds: 3600 adds 3,600,000 ms, so the next run lies one hour after a
        // moment between before and now.
        long next = waitFor(() -> service.getNextScheduleTime() > 0 ? service.getNextScheduleTime() : null);
        assertTrue(next >= before + 3600000 && next <= System.currentTimeMillis() + 3600000);

        String cron = "0 0 3 * * ?";
        assertTrue(service.validateCronExpression(cron));
        assertTrue(!service.validateCronExpression("every night"));
        // The expected time is computed before the cron config is set, and the service must report
        // exactly that next 3 a.m.
        final long expected = new CronExpression(cron).getNextValidTimeAfter(new Date()).getTime();
        // Type "4" schedules by the cron expression, with the rate left at 0.
        service.setSyncConfig(config("4", 0, cron, true));
        finished();
        waitFor(() -> service.getNextScheduleTime() == expected ? true : null);

        // A rate of 1 second puts the next run within 2 seconds; the row inserted at 745 then
        // appears with no hand sync, so a scheduled run picked it up.
        service.setSyncConfig(config("2", 1, "", true));
        finished();
        waitFor(() -> service.getNextScheduleTime() < System.currentTimeMillis() + 2000 ? true : null);
        sql("insert into people values ('eve', 'Eve', 'Legal', 'Clerk')");
        waitFor(() -> users().contains("eve/Eve") ? true : null);
        assertEquals(Collections.singletonList("eve"), members("Legal", "Clerk"));

        service.setSyncConfig(config("2", 1, "", false));
        // Turning the sync off drops the schedule at once: -1 with no wait.
        assertEquals(-1, service.getNextScheduleTime());
    }

    @Test
    public void aFailedSyncIsRecordedAndTurningOffRemovesSyncedData() throws Exception {
        service.setSyncConfig(config("2", 3600, "", true));
        finished();
        // Renaming the table makes the data set query fail, so the hand sync throws.
        sql("alter table people rename to gone");
        try {
            service.synchronize();
            throw new AssertionError("the sync should fail");
        } catch (Exception expected) {
            // the missing table
        }
        SyncUserStatus status = service.getSyncStatus();
        assertEquals(SyncUserStatus.Status.FAIL, status.getStatus());
        // The failed run leaves the three users from the earlier sync in place; the table gets its
        // name back before the sync is turned off.
        assertEquals(3, users().size());
        sql("alter table gone rename to people");

        service.setSyncConfig(config("2", 3600, "", false));
        // Turning the sync off removes the users and departments it created.
        assertTrue(users().isEmpty());
        assertTrue(AuthorityContext.getInstance().getDepartmentController().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("creationType", SyncOperationType.KEY))).isEmpty());
        assertNull("a data set turned off does not sync", service.synchronize());
    }

    /**
     * Column indexes 0 to 3 follow the table's order; type "2" with a rate schedules at a fixed
     * rate, and type "4" with a cron uses that expression.
     */
    private static UserDataSetBean config(String type, long rate, String cron, boolean on) {
        UserDataSetBean bean = new UserDataSetBean();
        bean.setTurnOn(on);
        bean.setDataSetName("sync-people");
        bean.setUsernameColumn(0);
        bean.setRealNameColumn(1);
        bean.setDepartmentColumn(2);
        bean.setPostColumn(3);
        bean.setStrategy(Strategy.FULL_COVER);
        bean.getSchedule().setType(type);
        bean.getSchedule().setRate(rate);
        bean.getSchedule().setCron(cron);
        return bean;
    }

    /**
     * Waits until a status exists and is no longer DOING, then returns it; reading it uses it up.
     */
    private static SyncUserStatus finished() throws Exception {
        return waitFor(() -> {
            SyncUserStatus status = service.getSyncStatus();
            return status == null || status.getStatus() == SyncUserStatus.Status.DOING ? null : status;
        });
    }

    /**
     * Polls up to 100 times, 100 ms apart, about 10 seconds, and treats only null as not yet; if
     * time runs out it throws AssertionError.
     */
    private static <T> T waitFor(Callable<T> check) throws Exception {
        for (int i = 0; i < 100; i++) {
            T value = check.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Only users the sync created are listed, each as "name/real name" and sorted.
     */
    private static List<String> users() throws Exception {
        List<String> users = new ArrayList<String>();
        for (User user : AuthorityContext.getInstance().getUserController().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("creationType", SyncOperationType.KEY)))) {
            users.add(user.getUserName() + "/" + user.getRealName());
        }
        Collections.sort(users);
        return users;
    }

    /**
     * Looks up the department and post by name, then the users holding that pair; if the lookup of
     * the pair throws, the list stays empty.
     */
    private static List<String> members(String department, String post) throws Exception {
        String depId = AuthorityContext.getInstance().getDepartmentController().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("name", department))).get(0).getId();
        String postId = AuthorityContext.getInstance().getPostController().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("name", post))).get(0).getId();
        List<String> names = new ArrayList<String>();
        try {
            for (User user : AuthorityContext.getInstance().getUserController().findByDepartmentAndPost(depId, postId, QueryFactory.create()).getList()) {
                names.add(user.getUserName());
            }
        } catch (Exception noSuchPair) {
            // the post is not in the department
        }
        return names;
    }

    /**
     * Maps each record to a name and sorts, so comparisons do not depend on the order the service
     * returns.
     */
    private static <T> List<String> names(List<T> records, Function<T, String> name) {
        List<String> names = new ArrayList<String>();
        for (T record : records) {
            names.add(name.apply(record));
        }
        Collections.sort(names);
        return names;
    }

    private static void sql(String sql) throws Exception {
        // try-with-resources closes the statement while the shared connection stays open.
        try (Statement s = db.createStatement()) {
            s.execute(sql);
        }
    }
}
