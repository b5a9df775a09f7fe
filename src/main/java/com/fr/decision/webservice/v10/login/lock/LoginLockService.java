/*
 * Stores wrong-password counts and lock times as LoginLockEntity records through the system's
 * login lock controller. CommonAuthenticController reaches checkLock and addErrorTimes through its
 * lock and wrong-password hooks. The unlock methods delete records. Every method is synchronized
 * on the singleton, so within this process one record's read-change-write is never interleaved
 * with another call.
 */
package com.fr.decision.webservice.v10.login.lock;

import com.fr.decision.base.util.UUIDUtil;
import com.fr.decision.config.LoginLockConfig;
import com.fr.decision.record.LockMessage;
import com.fr.decision.system.SystemContext;
import com.fr.decision.system.entity.LoginLockEntity;
import com.fr.decision.web.constant.DecCst;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Counts wrong passwords per user or per ip (LoginLockConfig's lock object) and locks further
 * logins for a while once the configured number is reached. A lock by "user" is kept under the
 * user's id, a lock by "ip" under the ip.
 */
public class LoginLockService {

    private static final LoginLockService INSTANCE = new LoginLockService();

    public static LoginLockService getInstance() {
        return INSTANCE;
    }

    /**
     * @throws LoginLockedException while the user or ip is locked; an ended lock is removed
     */
    public synchronized void checkLock(String userId, String lockObject, String lockedValue) throws Exception {
        LoginLockEntity lock = SystemContext.getInstance().getLoginLockController().findOne(condition(userId, lockObject, lockedValue));
        if (lock == null || lock.getLockTime() == null) {
            return;
        }
        // The lock ends lockMinutes after the lock time. With 10 minutes and a lock set 3.5
        // minutes ago, 390000 ms are left.
        long left = lock.getLockTime().getTime() + TimeUnit.MINUTES.toMillis(LoginLockConfig.getInstance().getLockMinutes())
                - System.currentTimeMillis();
        if (left > 0) {
            // Minutes are rounded down and one is added, so 390000 ms shows as 7 minutes and a few
            // remaining seconds show as 1.
            throw new LoginLockedException(TimeUnit.MILLISECONDS.toMinutes(left) + 1);
        }
        // Removing the ended lock also drops the error count, so counting starts over at the next
        // wrong password.
        SystemContext.getInstance().getLoginLockController().remove(condition(userId, lockObject, lockedValue));
    }

    /**
     * Counts a wrong password.
     *
     * @throws LoginLockedException when this one locks the user or ip
     */
    public synchronized void addErrorTimes(String userId, String lockObject, String lockedValue) throws Exception {
        int lockTimes = LoginLockConfig.getInstance().getLockTimes();
        // Zero or less turns counting off, and nothing is stored.
        if (lockTimes <= 0) {
            return;
        }
        LoginLockEntity lock = SystemContext.getInstance().getLoginLockController().findOne(condition(userId, lockObject, lockedValue));
        // The first wrong password creates the record; lockObject is set only then, because the
        // query already matched it.
        boolean added = lock == null;
        if (added) {
            lock = new LoginLockEntity();
            lock.setId(UUIDUtil.generate());
            lock.setLockObject(lockObject);
        }
        lock.setUserId(userId);
        // One record is kept per user or per ip, so the stored locked value and user id are those
        // of the latest wrong password.
        lock.setLockedValue(lockedValue);
        lock.setErrorTimes(lock.getErrorTimes() + 1);
        // With a limit of 3, the third wrong password sets the lock time. A further call at or
        // past the limit sets a new time and so lengthens the lock.
        boolean locks = lock.getErrorTimes() >= lockTimes;
        if (locks) {
            lock.setLockTime(new Date());
        }
        if (added) {
            SystemContext.getInstance().getLoginLockController().add(lock);
        } else {
            SystemContext.getInstance().getLoginLockController().update(lock);
        }
        // The record is saved before the exception is thrown, so the lock holds although the
        // caller gets an error.
        if (locks) {
            LockMessage.submit(lockObject, lockedValue);
            throw new LoginLockedException(LoginLockConfig.getInstance().getLockMinutes());
        }
    }

    /**
     * Forgets the wrong passwords and the lock of the user or ip.
     */
    public synchronized void unlockObject(String userId, String lockObject, String lockedValue) throws Exception {
        SystemContext.getInstance().getLoginLockController().remove(condition(userId, lockObject, lockedValue));
    }

    /**
     * Forgets the wrong passwords and the lock of the user (locks by ip stay).
     */
    public synchronized void unlockByUserId(String userId) throws Exception {
        // The neq restriction leaves ip locks in place even when their record carries this user
        // id.
        SystemContext.getInstance().getLoginLockController().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.neq("lockObject", DecCst.System.Login.Lock.LOCK_IP))
                .addRestriction(RestrictionFactory.eq("userId", userId)));
    }

    private static QueryCondition condition(String userId, String lockObject, String lockedValue) {
        return QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("lockObject", lockObject))
                .addRestriction(DecCst.System.Login.Lock.LOCK_IP.equals(lockObject) ? RestrictionFactory.eq("lockedValue", lockedValue) : RestrictionFactory.eq("userId", userId));
    }
}
