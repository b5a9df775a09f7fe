/*
 * Maps one row of fine_login_lock: a failure counter and a lock time for one user or one ip.
 * LoginLockController reads and writes these rows through the inherited DAO methods. The getters
 * and setters only store values, with no checks or ranges.
 */
package com.fr.decision.system.entity;

import com.fr.stable.db.entity.BaseEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import java.util.Date;

/**
 * The wrong passwords given for a user or from an ip (lockObject "user" or "ip", lockedValue the user's display name or the ip), and since when it is locked (null: not locked).
 */
@Entity
@Table(name = "fine_login_lock")
public class LoginLockEntity extends BaseEntity {

    /**
     * Stored next to lockedValue, which holds the display name or the ip rather than this id.
     */
    @Column(name = "userId")
    private String userId = null;

    @Column(name = "lockObject")
    private String lockObject = null;

    @Column(name = "lockedValue")
    private String lockedValue = null;

    /**
     * A primitive int starting at 0, so a new row counts no failures until it is set.
     */
    @Column(name = "errorTimes")
    private int errorTimes = 0;

    /**
     * Kept apart from errorTimes, so a row can count failures while still unlocked.
     */
    @Column(name = "lockTime")
    private Date lockTime = null;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLockObject() {
        return lockObject;
    }

    public void setLockObject(String lockObject) {
        this.lockObject = lockObject;
    }

    public String getLockedValue() {
        return lockedValue;
    }

    public void setLockedValue(String lockedValue) {
        this.lockedValue = lockedValue;
    }

    public int getErrorTimes() {
        return errorTimes;
    }

    public void setErrorTimes(int errorTimes) {
        this.errorTimes = errorTimes;
    }

    public Date getLockTime() {
        return lockTime;
    }

    public void setLockTime(Date lockTime) {
        this.lockTime = lockTime;
    }
}
