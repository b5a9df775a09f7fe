/*
 * Holds, in one shared instance, the settings for synchronising users from a server data set:
 * whether it runs, which data set, which column feeds each user field, the schedule, and how
 * existing and conflicting users are treated. Every field is volatile and every accessor touches
 * one field alone. A value written on one thread is seen by others, but several settings changed
 * one after another are not seen together as one step.
 */
package com.fr.decision.config;

import com.fr.config.Configuration;
import com.fr.decision.sync.SourceConflictStrategy;
import com.fr.decision.sync.Strategy;

/**
 * The server data set users are synchronised from: its name, the column of each field (-1 for
 * none), the schedule and the strategies.
 */
public class UserDataSetConfig extends Configuration {

    /**
     * Built once when the class loads; the private constructor keeps it the only instance, reached
     * through getInstance.
     */
    private static final UserDataSetConfig INSTANCE = new UserDataSetConfig();

    /**
     * Off by default, so a fresh configuration synchronises nothing until it is turned on.
     */
    private volatile boolean turnOn;
    private volatile String dataSetName = "";
    /**
     * All twelve column fields start unmapped, so no user field is filled from the data set until
     * its setter is called.
     */
    private volatile int usernameColumn = -1;
    private volatile int userIdColumn = -1;
    private volatile int realNameColumn = -1;
    private volatile int passwordColumn = -1;
    private volatile int emailColumn = -1;
    private volatile int mobileColumn = -1;
    private volatile int departmentColumn = -1;
    private volatile int departmentIdColumn = -1;
    private volatile int postColumn = -1;
    private volatile int postIdColumn = -1;
    private volatile int roleColumn = -1;
    private volatile int roleIdColumn = -1;
    /**
     * Starts at 0; nothing in this class links it to scheduleRate or the other schedule fields.
     */
    private volatile long rate;
    /**
     * The schedule type is kept as a string defaulting to "2"; this class gives its values no
     * meaning.
     */
    private volatile String scheduleType = "2";
    private volatile String scheduleUnit = "";
    /**
     * Defaults to 3600 and is stored as given; no unit or range is checked here.
     */
    private volatile long scheduleRate = 3600;
    private volatile String scheduleCron = "";
    private volatile boolean keepOtherSourceSameData;
    /**
     * Updates default to INCREMENTAL_UPDATE and source conflicts to IGNORE until set otherwise.
     */
    private volatile Strategy strategy = Strategy.INCREMENTAL_UPDATE;
    private volatile SourceConflictStrategy sourceConflictStrategy = SourceConflictStrategy.IGNORE;

    private UserDataSetConfig() {
    }

    public static UserDataSetConfig getInstance() {
        return INSTANCE;
    }

    public boolean isTurnOn() {
        return turnOn;
    }

    /**
     * Turning off leaves every other setting in place, so turning on again resumes with them.
     */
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

    /**
     * Stores the index as given; no range check is made, so any int is kept and returned by the
     * getter.
     */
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

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    public String getScheduleUnit() {
        return scheduleUnit;
    }

    public void setScheduleUnit(String scheduleUnit) {
        this.scheduleUnit = scheduleUnit;
    }

    public long getScheduleRate() {
        return scheduleRate;
    }

    public void setScheduleRate(long scheduleRate) {
        this.scheduleRate = scheduleRate;
    }

    public String getScheduleCron() {
        return scheduleCron;
    }

    public void setScheduleCron(String scheduleCron) {
        this.scheduleCron = scheduleCron;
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

    /**
     * A null strategy is stored as well, and getStrategy then returns null rather than the
     * default.
     */
    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    public SourceConflictStrategy getSourceConflictStrategy() {
        return sourceConflictStrategy;
    }

    /**
     * Like setStrategy, this stores null as given.
     */
    public void setSourceConflictStrategy(SourceConflictStrategy sourceConflictStrategy) {
        this.sourceConflictStrategy = sourceConflictStrategy;
    }
}
