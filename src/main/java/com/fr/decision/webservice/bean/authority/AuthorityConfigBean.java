/*
 * Plain bean of five independent on/off authority switches.
 */
package com.fr.decision.webservice.bean.authority;

/**
 * The authority options: grade (delegated) authority, post authority and the edit-report, data-
 * connection and schedule authorities.
 */
public class AuthorityConfigBean {

    /**
     * Every flag is a primitive boolean, so an option the client leaves out reads false rather
     * than null. No flag depends on another within this bean.
     */
    private boolean gradeAuth;
    private boolean postAuth;
    private boolean editReportAuth;
    private boolean dataConnectAuth;
    private boolean scheduleAuth;

    public boolean isGradeAuth() {
        return gradeAuth;
    }

    public void setGradeAuth(boolean gradeAuth) {
        this.gradeAuth = gradeAuth;
    }

    public boolean isPostAuth() {
        return postAuth;
    }

    public void setPostAuth(boolean postAuth) {
        this.postAuth = postAuth;
    }

    public boolean isEditReportAuth() {
        return editReportAuth;
    }

    public void setEditReportAuth(boolean editReportAuth) {
        this.editReportAuth = editReportAuth;
    }

    public boolean isDataConnectAuth() {
        return dataConnectAuth;
    }

    public void setDataConnectAuth(boolean dataConnectAuth) {
        this.dataConnectAuth = dataConnectAuth;
    }

    public boolean isScheduleAuth() {
        return scheduleAuth;
    }

    public void setScheduleAuth(boolean scheduleAuth) {
        this.scheduleAuth = scheduleAuth;
    }
}
