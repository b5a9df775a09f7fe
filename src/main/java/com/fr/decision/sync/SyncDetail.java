/*
 * Holds the settings of one user sync run, copied from a user data set bean by parse or from the
 * stored config by generate. Column fields are indexes into the data set, with -1 meaning the
 * field is not mapped. The operation type depends on whether the data set is turned on. Neither
 * builder sets the default password, and only generate sets a password validator; setters let the
 * caller fill both.
 */
package com.fr.decision.sync;

import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.privilege.encrpt.PasswordValidator;
import com.fr.decision.privilege.encrpt.PasswordValidatorFactory;
import com.fr.decision.webservice.bean.user.UserDataSetBean;
import com.fr.decision.webservice.v10.config.ConfigService;

/**
 * One run of a user sync: the data set, the column of each field (-1 when not mapped), the
 * strategies and how passwords are filled.
 */
public class SyncDetail {

    private String dataSetName;
    /**
     * These -1 defaults hold only for an instance not made by parse, which copies every column
     * from the bean as given.
     */
    private int usernameColumn = -1;
    private int realNameColumn = -1;
    private int passwordColumn = -1;
    private int emailColumn = -1;
    private int mobileColumn = -1;
    private int userIdColumn = -1;
    private int departmentColumn = -1;
    private int departmentIdColumn = -1;
    private int postColumn = -1;
    private int postIdColumn = -1;
    private int roleColumn = -1;
    private int roleIdColumn = -1;
    private OperationType operationType = SyncOperationType.KEY;
    /**
     * When parse finds a null strategy or conflict strategy in the bean, the defaults FULL_COVER
     * and IGNORE stay.
     */
    private Strategy strategy = Strategy.FULL_COVER;
    private SourceConflictStrategy sourceConflictStrategy = SourceConflictStrategy.IGNORE;
    /**
     * Null after parse alone; generate fills it with the default validator.
     */
    private PasswordValidator passwordValidator;
    /**
     * Never set by parse or generate; it stays null until setDefaultPassword is called.
     */
    private String defaultPassword;

    /**
     * A data set that is turned on syncs; one that is off is imported, its records made by hand.
     */
    public static SyncDetail parse(UserDataSetBean bean) {
        SyncDetail detail = new SyncDetail();
        detail.dataSetName = bean.getDataSetName();
        detail.usernameColumn = bean.getUsernameColumn();
        detail.realNameColumn = bean.getRealNameColumn();
        detail.passwordColumn = bean.getPasswordColumn();
        detail.emailColumn = bean.getEmailColumn();
        detail.mobileColumn = bean.getMobileColumn();
        detail.userIdColumn = bean.getUserIdColumn();
        detail.departmentColumn = bean.getDepartmentColumn();
        detail.departmentIdColumn = bean.getDepartmentIdColumn();
        detail.postColumn = bean.getPostColumn();
        detail.postIdColumn = bean.getPostIdColumn();
        detail.roleColumn = bean.getRoleColumn();
        detail.roleIdColumn = bean.getRoleIdColumn();
        // Overwrites the field default in both cases: turned on gives SyncOperationType.KEY,
        // turned off gives ManualOperationType.KEY.
        detail.operationType = bean.isTurnOn() ? SyncOperationType.KEY : ManualOperationType.KEY;
        // A null strategy in the bean keeps the default rather than clearing the field; the
        // conflict strategy below is handled the same way.
        if (bean.getStrategy() != null) {
            detail.strategy = bean.getStrategy();
        }
        if (bean.getSourceConflictStrategy() != null) {
            detail.sourceConflictStrategy = bean.getSourceConflictStrategy();
        }
        return detail;
    }

    /**
     * The stored user data set settings, as the scheduled sync runs them.
     */
    public static SyncDetail generate() throws Exception {
        // Reads the saved bean on every call, so a config change shows up in the next run. Any
        // exception from reading the config passes to the caller.
        SyncDetail detail = parse(ConfigService.getInstance().getUserDataSetConfig());
        // Only this builder sets a validator; defaultPassword is still left null.
        detail.passwordValidator = PasswordValidatorFactory.getInstance().getDefaultValidator();
        return detail;
    }

    public String getDataSetName() {
        return dataSetName;
    }

    public int getUsernameColumn() {
        return usernameColumn;
    }

    public int getRealNameColumn() {
        return realNameColumn;
    }

    public int getPasswordColumn() {
        return passwordColumn;
    }

    public int getEmailColumn() {
        return emailColumn;
    }

    public int getMobileColumn() {
        return mobileColumn;
    }

    public int getUserIdColumn() {
        return userIdColumn;
    }

    public int getDepartmentColumn() {
        return departmentColumn;
    }

    public int getDepartmentIdColumn() {
        return departmentIdColumn;
    }

    public int getPostColumn() {
        return postColumn;
    }

    public int getPostIdColumn() {
        return postIdColumn;
    }

    public int getRoleColumn() {
        return roleColumn;
    }

    public int getRoleIdColumn() {
        return roleIdColumn;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public SourceConflictStrategy getSourceConflictStrategy() {
        return sourceConflictStrategy;
    }

    public PasswordValidator getPasswordValidator() {
        return passwordValidator;
    }

    /**
     * Needed after parse, which leaves the validator null.
     */
    public void setPasswordValidator(PasswordValidator passwordValidator) {
        this.passwordValidator = passwordValidator;
    }

    public String getDefaultPassword() {
        return defaultPassword;
    }

    public void setDefaultPassword(String defaultPassword) {
        this.defaultPassword = defaultPassword;
    }
}
