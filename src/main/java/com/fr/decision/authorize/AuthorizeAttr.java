/*
 * Holds five independent on/off authority switches as a plain mutable bean. Each flag is read and
 * written only through its own getter and setter. Nothing here checks a flag or ties one flag to
 * another.
 */
package com.fr.decision.authorize;

/**
 * The platform-wide authority switches.
 */
public class AuthorizeAttr {

    /**
     * Boolean fields start false, so a newly built instance has every authority switched off until
     * a setter turns one on.
     */
    private boolean gradeAuthority;
    private boolean editReportAuthority;
    private boolean dataConnectionAuthority;
    private boolean postAuthority;
    private boolean scheduleAuthority;

    public boolean isGradeAuthority() {
        return gradeAuthority;
    }

    public void setGradeAuthority(boolean gradeAuthority) {
        this.gradeAuthority = gradeAuthority;
    }

    public boolean isEditReportAuthority() {
        return editReportAuthority;
    }

    public void setEditReportAuthority(boolean editReportAuthority) {
        this.editReportAuthority = editReportAuthority;
    }

    public boolean isDataConnectionAuthority() {
        return dataConnectionAuthority;
    }

    public void setDataConnectionAuthority(boolean dataConnectionAuthority) {
        this.dataConnectionAuthority = dataConnectionAuthority;
    }

    public boolean isPostAuthority() {
        return postAuthority;
    }

    public void setPostAuthority(boolean postAuthority) {
        this.postAuthority = postAuthority;
    }

    public boolean isScheduleAuthority() {
        return scheduleAuthority;
    }

    public void setScheduleAuthority(boolean scheduleAuthority) {
        this.scheduleAuthority = scheduleAuthority;
    }
}
