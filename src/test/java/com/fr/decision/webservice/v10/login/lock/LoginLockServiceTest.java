/*
 * Checks the login lock against an H2 in-memory database that holds only the lock table. Wrong
 * logins are counted per kind of key, here a user id or an IP address, and the key locks once the
 * count reaches the configured number of times. A lock ends by unlocking the user id or object, or
 * when the lock minutes run out. LoginLockConfig and the service are singletons shared by every
 * test, so the teardown puts the config back to 5 times and 30 minutes and clears both keys the
 * tests use.
 */
package com.fr.decision.webservice.v10.login.lock;

import com.fr.decision.config.LoginLockConfig;
import com.fr.decision.system.SystemContext;
import com.fr.decision.system.entity.LoginLockEntity;
import com.fr.stable.db.DBContext;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The login lock on the lock table of an in-memory database.
 */
public class LoginLockServiceTest {

    private static DBContext db;
    private final LoginLockService locks = LoginLockService.getInstance();

    @BeforeClass
    public static void start() {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so it
        // lasts the whole class until db.close() in stop().
        db = new DBContext("jdbc:h2:mem:login_lock;DB_CLOSE_DELAY=-1", Collections.<Class<?>>singleton(LoginLockEntity.class));
        // The reset comes before init, so the context is bound to this database rather than one
        // left from earlier.
        SystemContext.reset();
        SystemContext.getInstance().init(() -> db);
    }

    @AfterClass
    public static void stop() {
        SystemContext.reset();
        db.close();
    }

    @After
    public void restore() throws Exception {
        LoginLockConfig.getInstance().setLockTimes(5);
        LoginLockConfig.getInstance().setLockMinutes(30);
        locks.unlockByUserId("u1");
        locks.unlockObject("u1", "ip", "10.0.0.1");
    }

    @Test
    public void userIsLockedAfterWrongPasswordsUntilUnlocked() throws Exception {
        LoginLockConfig.getInstance().setLockTimes(3);
        // With lock times 3, two errors and a check still pass, and the third error throws by
        // itself, so the lock takes effect on the call that reaches the limit.
        locks.addErrorTimes("u1", "user", "Alice");
        locks.addErrorTimes("u1", "user", "Alice");
        locks.checkLock("u1", "user", "Alice");
        assertLocked(() -> locks.addErrorTimes("u1", "user", "Alice"));
        // a lock by user follows the id, not the display name
        assertLocked(() -> locks.checkLock("u1", "user", "Alice Renamed"));
        // Another user id with its own name is untouched by u1's lock.
        locks.checkLock("u2", "user", "Bob");
        locks.unlockByUserId("u1");
        locks.checkLock("u1", "user", "Alice");
        // the count starts again after the unlock
        locks.addErrorTimes("u1", "user", "Alice");
        locks.checkLock("u1", "user", "Alice");
    }

    @Test
    public void ipLockHoldsForEveryUserAndEnds() throws Exception {
        LoginLockConfig.getInstance().setLockTimes(1);
        // With lock times 1 the very first wrong attempt locks the IP, and it then refuses u2 as
        // well as u1.
        assertLocked(() -> locks.addErrorTimes("u1", "ip", "10.0.0.1"));
        assertLocked(() -> locks.checkLock("u2", "ip", "10.0.0.1"));
        locks.checkLock("u2", "ip", "10.0.0.2");
        // With lock minutes 0 the existing lock counts as run out, so the check passes; the check
        // still passes after 30 minutes are restored, so that lock has ended and was not just
        // hidden by the zero setting.
        LoginLockConfig.getInstance().setLockMinutes(0);
        locks.checkLock("u2", "ip", "10.0.0.1");
        LoginLockConfig.getInstance().setLockMinutes(30);
        locks.checkLock("u2", "ip", "10.0.0.1");
    }

    @Test
    public void noLockWhenLockTimesIsZero() throws Exception {
        // Zero lock times turns locking off, so even ten errors leave the user free.
        LoginLockConfig.getInstance().setLockTimes(0);
        for (int i = 0; i < 10; i++) {
            locks.addErrorTimes("u1", "user", "Alice");
        }
        locks.checkLock("u1", "user", "Alice");
    }

    /**
     * Passes only when the job throws LoginLockedException with this error code; a normal return
     * fails the test, and any other exception propagates and fails it too.
     */
    private static void assertLocked(Job job) throws Exception {
        try {
            job.run();
            fail("not locked");
        } catch (LoginLockedException e) {
            assertEquals("21300210", e.errorCode());
        }
    }

    /**
     * Lets lambdas call service methods that throw checked exceptions, which Runnable would not
     * allow.
     */
    private interface Job {
        void run() throws Exception;
    }
}
