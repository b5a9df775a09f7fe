/*
 * Holds the settings for reading users from a data set: a switch, the data set name, the column
 * that feeds each user field, the sync timing, the strategies and the password encryption. Every
 * field is a plain property with no checks, so the defaults below are what an unset setting
 * becomes.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.decision.sync.SourceConflictStrategy;
import com.fr.decision.sync.Strategy;

/**
 * The user data set settings: the data set, the column of each field (-1 for none), the schedule,
 * the strategies and the password encryption.
 */
public class UserDataSetBean {

    /**
     * Defaults to false, so a new bean describes a data set source that is switched off.
     */
    private boolean turnOn;
    private String dataSetName;
    /**
     * Each column index is stored exactly as given. No setter checks it against the data set, so a
     * value such as -5 is kept as it is.
     */
    private int usernameColumn = -1;
    private int userIdColumn = -1;
    private int realNameColumn = -1;
    private int passwordColumn = -1;
    private int emailColumn = -1;
    private int mobileColumn = -1;
    private int departmentColumn = -1;
    /**
     * Department and post each have a name column and an id column that are set independently;
     * either one may stay -1 while the other is filled.
     */
    private int departmentIdColumn = -1;
    private int postColumn = -1;
    private int postIdColumn = -1;
    private int roleColumn = -1;
    private int roleIdColumn = -1;
    /**
     * A second rate beside the one in schedule. Both are kept, and neither is derived from the
     * other here.
     */
    private long rate;
    /**
     * Starts as an empty schedule, so getSchedule returns non-null until setSchedule is called
     * with null.
     */
    private UserSyncScheduleBean schedule = new UserSyncScheduleBean();
    private boolean keepOtherSourceSameData;
    /**
     * Defaults to INCREMENTAL_UPDATE, and sourceConflictStrategy to IGNORE, unless they are set;
     * keepOtherSourceSameData defaults to false.
     */
    private Strategy strategy = Strategy.INCREMENTAL_UPDATE;
    private SourceConflictStrategy sourceConflictStrategy = SourceConflictStrategy.IGNORE;
    /**
     * Defaults to 0, and customEncrypt to null. The number is stored as given, and the code that
     * reads it decides its meaning.
     */
    private int encryption;
    private String customEncrypt;

    public boolean isTurnOn() {
        return turnOn;
    }

    public void setTurnOn(boolean turnOn) {
        this.turnOn = turnOn;
    }

    public String getDataSetName() {
        return dataSetName;
    }

    public void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
    }

    public int getUsernameColumn() {
        return usernameColumn;
    }

    public void setUsernameColumn(int usernameColumn) {
        this.usernameColumn = usernameColumn;
    }

    public int getUserIdColumn() {
        return userIdColumn;
    }

    public void setUserIdColumn(int userIdColumn) {
        this.userIdColumn = userIdColumn;
    }

    public int getRealNameColumn() {
        return realNameColumn;
    }

    public void setRealNameColumn(int realNameColumn) {
        this.realNameColumn = realNameColumn;
    }

    public int getPasswordColumn() {
        return passwordColumn;
    }

    public void setPasswordColumn(int passwordColumn) {
        this.passwordColumn = passwordColumn;
    }

    public int getEmailColumn() {
        return emailColumn;
    }

    public void setEmailColumn(int emailColumn) {
        this.emailColumn = emailColumn;
    }

    public int getMobileColumn() {
        return mobileColumn;
    }

    public void setMobileColumn(int mobileColumn) {
        this.mobileColumn = mobileColumn;
    }

    public int getDepartmentColumn() {
        return departmentColumn;
    }

    public void setDepartmentColumn(int departmentColumn) {
        this.departmentColumn = departmentColumn;
    }

    public int getDepartmentIdColumn() {
        return departmentIdColumn;
    }

    public void setDepartmentIdColumn(int departmentIdColumn) {
        this.departmentIdColumn = departmentIdColumn;
    }

    public int getPostColumn() {
        return postColumn;
    }

    public void setPostColumn(int postColumn) {
        this.postColumn = postColumn;
    }

    public int getPostIdColumn() {
        return postIdColumn;
    }

    public void setPostIdColumn(int postIdColumn) {
        this.postIdColumn = postIdColumn;
    }

    public int getRoleColumn() {
        return roleColumn;
    }

    public void setRoleColumn(int roleColumn) {
        this.roleColumn = roleColumn;
    }

    public int getRoleIdColumn() {
        return roleIdColumn;
    }

    public void setRoleIdColumn(int roleIdColumn) {
        this.roleIdColumn = roleIdColumn;
    }

    public long getRate() {
        return rate;
    }

    public void setRate(long rate) {
        this.rate = rate;
    }

    public UserSyncScheduleBean getSchedule() {
        return schedule;
    }

    /**
     * Stores the reference as given, so passing null replaces the default schedule.
     */
    public void setSchedule(UserSyncScheduleBean schedule) {
        this.schedule = schedule;
    }

    public boolean isKeepOtherSourceSameData() {
        return keepOtherSourceSameData;
    }

    public void setKeepOtherSourceSameData(boolean keepOtherSourceSameData) {
        this.keepOtherSourceSameData = keepOtherSourceSameData;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    public SourceConflictStrategy getSourceConflictStrategy() {
        return sourceConflictStrategy;
    }

    public void setSourceConflictStrategy(SourceConflictStrategy sourceConflictStrategy) {
        this.sourceConflictStrategy = sourceConflictStrategy;
    }

    public int getEncryption() {
        return encryption;
    }

    public void setEncryption(int encryption) {
        this.encryption = encryption;
    }

    public String getCustomEncrypt() {
        return customEncrypt;
    }

    public void setCustomEncrypt(String customEncrypt) {
        this.customEncrypt = customEncrypt;
    }
}
