/*
 * A department's name, parent, path, description and alias, on top of the shared user data. Every
 * setter has a fluent twin that returns this. parentId and fullPath describe the same place in the
 * tree, but this class derives neither from the other, so whoever changes one must update the
 * other.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.type.operation.OperationType;

/**
 * A department. fullPath holds the ancestor ids from the top down, joined by "-_-".
 */
public class Department extends BaseUserDataRecord {

    private String name;

    /**
     * The id of the department above this one. A move must also rewrite fullPath, because nothing
     * here does it.
     */
    private String parentId;

    /**
     * Given a starting value, so a new department never reads a null path before one is set.
     */
    private String fullPath = "";

    private String description;

    private String alias;

    /**
     * Fluent wrapper over the inherited setId, so a chain can start with the id.
     */
    public Department id(String id) {
        setId(id);
        return this;
    }

    /**
     * The inherited creationType, set by chaining; the return type stays Department.
     */
    public Department creationType(OperationType creationType) {
        setCreationType(creationType);
        return this;
    }

    /**
     * The inherited lastOperationType, set by chaining; the return type stays Department.
     */
    public Department lastOperationType(OperationType lastOperationType) {
        setLastOperationType(lastOperationType);
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Department name(String name) {
        this.name = name;
        return this;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Department parentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public Department fullPath(String fullPath) {
        this.fullPath = fullPath;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Department description(String description) {
        this.description = description;
        return this;
    }

    /**
     * Sets the inherited enable flag, which is false until this or setEnable is called.
     */
    public Department enable(boolean enable) {
        setEnable(enable);
        return this;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Kept apart from name; nothing here keeps the two in step.
     */
    public Department alias(String alias) {
        this.alias = alias;
        return this;
    }
}
