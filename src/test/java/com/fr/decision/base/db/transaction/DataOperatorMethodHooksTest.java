/*
 * Checks that a proxy built with DataOperatorMethodHooks over a DAOSessionStore wraps each method
 * according to its DataOperatorAction type. DML methods should commit when they return and roll
 * back when they throw. QUERY methods should run in one session with no transaction. The
 * DBProvider counts every session it opens in sessionsOpened. The DAO is bound to the store's DAO
 * session. Only calls made through work pass through the hooks, while the assertions call dao
 * directly.
 */
package com.fr.decision.base.db.transaction;

import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.entity.UserEntity;
import com.fr.decision.base.util.ProxyUtil;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSessionStore;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;
import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.persistence.PersistenceException;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class DataOperatorMethodHooksTest {

    /**
     * The hooks read actionType to choose the handling. addUserThenFail writes data even though it
     * is marked QUERY, so the second test can show that its write is kept.
     */
    public interface UserWork {
        @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
        void addUsers(String... names) throws Exception;

        @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
        long countTwice() throws Exception;

        @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
        void addUserThenFail(String name) throws Exception;
    }

    private DBContext db;
    /**
     * Counts calls to the provider's openSession. queryRunsInOneSessionWithoutTransaction resets
     * it to zero just before the call it measures.
     */
    private int sessionsOpened;
    private BaseDAO<UserEntity> dao;
    private UserWork work;

    @Before
    public void setUp() {
        OperationType.registerAllOperationType();
        // DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive while no connection is open, so
        // rows survive from one session to the next.
        db = new DBContext("jdbc:h2:mem:hooks;DB_CLOSE_DELAY=-1", Collections.<Class<?>>singletonList(UserEntity.class));
        // Every session the store opens passes through this provider, which is what makes the
        // count in sessionsOpened complete.
        DAOSessionStore store = new DAOSessionStore(new DBProvider() {
            @Override
            public Session openSession() {
                sessionsOpened++;
                return db.openSession();
            }
        });
        // Bound to the store's DAO session. countTwice depends on this: its two DAO calls open
        // only one session between them.
        dao = new BaseDAO<UserEntity>(store.getDAOSession()) {
            @Override
            protected Class<UserEntity> getEntityClass() {
                return UserEntity.class;
            }
        };
        UserWork impl = new UserWork() {
            @Override
            public void addUsers(String... names) throws Exception {
                for (String name : names) {
                    dao.add(user(name));
                }
            }

            @Override
            public long countTwice() throws Exception {
                return dao.count(QueryFactory.create()) + dao.find(QueryFactory.create()).size();
            }

            @Override
            public void addUserThenFail(String name) throws Exception {
                dao.add(user(name));
                throw new IllegalStateException("after the write");
            }
        };
        // Calling impl directly would bypass DataOperatorMethodHooks entirely.
        work = ProxyUtil.createProxy(impl, UserWork.class, new DataOperatorMethodHooks(store));
    }

    @After
    public void tearDown() throws Exception {
        dao.remove(QueryFactory.create().addRestriction(RestrictionFactory.neq("id", null)));
        // The context is closed after the removal above, because that removal still needs the
        // database.
        db.close();
    }

    @Test
    public void dmlCommitsOnReturnAndRollsBackOnThrow() throws Exception {
        // Both adds happen inside one DML call, so they commit together and the count becomes 2.
        work.addUsers("alice", "bob");
        assertEquals(2, dao.count(QueryFactory.create()));

        try {
            // The second "carol" breaks the unique user name: the first must go too.
            work.addUsers("carol", "carol");
            fail();
        } catch (PersistenceException expected) {
        }
        // The count is still 2 because the first add of the repeated name was rolled back together
        // with the failing one.
        assertEquals(2, dao.count(QueryFactory.create()));
        assertNull(dao.findOne(QueryFactory.create().addRestriction(
                RestrictionFactory.eq("userName", "carol"))));
    }

    @Test
    public void queryRunsInOneSessionWithoutTransaction() throws Exception {
        work.addUsers("dave");
        // Reset after the setup write, so only the sessions opened by countTwice are counted.
        sessionsOpened = 0;
        // With one stored user, count gives 1 and find gives a list of size 1, so 1 + 1 = 2.
        assertEquals(2, work.countTwice());
        assertEquals(1, sessionsOpened);

        try {
            // The IllegalStateException thrown by the implementation reaches the caller unchanged,
            // as the catch clause below expects.
            work.addUserThenFail("erin");
            fail();
        } catch (IllegalStateException expected) {
        }
        // No transaction wrapped the query method, so its write was not rolled back.
        assertEquals(2, dao.count(QueryFactory.create()));
    }

    /**
     * Builds an unsaved user with a fixed password and the manual operation key for both creation
     * and last operation.
     */
    private static UserEntity user(String name) {
        return new UserEntity().userName(name).password("p").creationType(ManualOperationType.KEY)
                .lastOperationType(ManualOperationType.KEY);
    }
}
