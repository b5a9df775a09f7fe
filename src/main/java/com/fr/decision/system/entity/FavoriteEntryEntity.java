/*
 * Maps one row of fine_favorite_entry: a user id, an entry id and a time, with the id inherited
 * from BaseEntity. FavoriteEntryController fills and reads it field by field.
 */
package com.fr.decision.system.entity;

import com.fr.stable.db.entity.BaseEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import java.util.Date;

/**
 * An entry a user marked as favourite, and when.
 */
@Entity
@Table(name = "fine_favorite_entry")
public class FavoriteEntryEntity extends BaseEntity {

    @Column(name = "userId")
    private String userId = null;

    @Column(name = "entryId")
    private String entryId = null;

    /**
     * FavoriteEntryController sets this to the current date when the bean has none, so rows it
     * adds never leave it null.
     */
    @Column(name = "time")
    private Date time = null;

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

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
