package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.SoftRoleType;
import com.fr.stable.db.data.BaseDataRecord;

/**
 * A soft-deleted user, department, post or role: its old id and name, kept by type.
 */
public class SoftData extends BaseDataRecord {

    public SoftData() {
    }

    public SoftData(String deletedId, String deletedName, SoftRoleType type) {
        this.deletedId = deletedId;
        this.deletedName = deletedName;
        this.type = type;
    }

    public SoftData id(String id) {
        setId(id);
        return this;
    }

    private String deletedId;

    private String deletedName;

    private SoftRoleType type;


    public String getDeletedId() {
        return deletedId;
    }

    public void setDeletedId(String deletedId) {
        this.deletedId = deletedId;
    }

    public SoftData deletedId(String deletedId) {
        setDeletedId(deletedId);
        return this;
    }

    public String getDeletedName() {
        return deletedName;
    }

    public void setDeletedName(String deletedName) {
        this.deletedName = deletedName;
    }

    public SoftData deletedName(String deletedName) {
        setDeletedName(deletedName);
        return this;
    }

    public SoftRoleType getType() {
        return type;
    }

    public void setType(SoftRoleType type) {
        this.type = type;
    }

    public SoftData type(SoftRoleType type) {
        setType(type);
        return this;
    }
}
