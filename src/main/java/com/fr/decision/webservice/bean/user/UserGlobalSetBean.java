/*
 * Groups the settings that are saved together into one bean. Each part is a plain property with no
 * checks, and the two nested beans stay null until set.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.decision.webservice.bean.authentication.PassportsBean;

/**
 * The global user settings saved together: authentication, user data set and email reminders.
 */
public class UserGlobalSetBean {

    /**
     * The field is named loginAuthenticBean but typed PassportsBean, and its accessor names follow
     * the field name.
     */
    private PassportsBean loginAuthenticBean;
    private UserDataSetBean userDataSetBean;
    /**
     * Both reminder flags default to false, so no reminder email is asked for unless a setter
     * turns it on.
     */
    private boolean emailRemindAfterAddUser;
    private boolean emailRemindAfterResetPassword;

    public PassportsBean getLoginAuthenticBean() {
        return loginAuthenticBean;
    }

    public void setLoginAuthenticBean(PassportsBean loginAuthenticBean) {
        this.loginAuthenticBean = loginAuthenticBean;
    }

    public UserDataSetBean getUserDataSetBean() {
        return userDataSetBean;
    }

    public void setUserDataSetBean(UserDataSetBean userDataSetBean) {
        this.userDataSetBean = userDataSetBean;
    }

    public boolean isEmailRemindAfterAddUser() {
        return emailRemindAfterAddUser;
    }

    public void setEmailRemindAfterAddUser(boolean emailRemindAfterAddUser) {
        this.emailRemindAfterAddUser = emailRemindAfterAddUser;
    }

    public boolean isEmailRemindAfterResetPassword() {
        return emailRemindAfterResetPassword;
    }

    public void setEmailRemindAfterResetPassword(boolean emailRemindAfterResetPassword) {
        this.emailRemindAfterResetPassword = emailRemindAfterResetPassword;
    }
}
