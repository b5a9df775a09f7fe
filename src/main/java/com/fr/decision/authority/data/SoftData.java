/*
 * Records one soft-deleted entity: the id and name it had and its SoftRoleType. It can be built
 * with the three-argument constructor or with the fluent methods, which return this for chaining.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.SoftRoleType;

/**
 * A soft-deleted user, department, post or role: its old id and name, kept by type.
 */
public class SoftData extends BaseUserDataRecord {

    private String deletedId;

    private String deletedName;

    private SoftRoleType type;

    /**
     * Leaves all three fields null; fill them through the fluent methods.
     */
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

    public String getDeletedId() {
        return deletedId;
    }

    /**
     * deletedId and deletedName have only fluent setters, while type has both a plain and a fluent
     * one.
     */
    public SoftData deletedId(String deletedId) {
        this.deletedId = deletedId;
        return this;
    }

    public String getDeletedName() {
        return deletedName;
    }

    public SoftData deletedName(String deletedName) {
        this.deletedName = deletedName;
        return this;
    }

    public SoftRoleType getType() {
        return type;
    }

    public void setType(SoftRoleType type) {
        this.type = type;
    }

    public SoftData type(SoftRoleType type) {
        this.type = type;
        return this;
    }
}
