/*
 * Plain holder for a sync schedule. Which of rate and cron applies depends on type, and nothing
 * here checks that the matching field is filled.
 */
package com.fr.decision.webservice.bean.user;

/**
 * When users are synchronised from the data set: type "2" every rate seconds, type "4" by the cron
 * expression.
 */
public class UserSyncScheduleBean {

    private String type;
    /**
     * Null unless set, and kept as the given string; rate defaults to 0.
     */
    private String unit;
    private long rate;
    private String cron;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public long getRate() {
        return rate;
    }

    public void setRate(long rate) {
        this.rate = rate;
    }

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }
}
