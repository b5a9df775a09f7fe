/*
 * Plain holder of a favourite mark: its own id, the user's id, the entry's id and the time. It has
 * no logic, and every field is null until set.
 */
package com.fr.decision.system.bean;

import java.util.Date;

/**
 * An entry a user marked as favourite, and when.
 */
public class FavoriteEntryBean {

    private String id;
    private String userId;
    private String entryId;
    private Date time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    /**
     * Returns the stored Date itself, so changing it changes this bean.
     */
    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
