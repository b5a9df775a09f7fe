/*
 * Adds a name, description and alias to the shared user data record. Every setter, including those
 * for the inherited fields, has a fluent twin that returns this CustomRole.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.type.operation.OperationType;

/**
 * A custom role that users are members of.
 */
public class CustomRole extends BaseUserDataRecord {

    private String name;

    private String description;

    private String alias;

    /**
     * Fluent wrapper over the inherited setId, so a chain can start with the id.
     */
    public CustomRole id(String id) {
        setId(id);
        return this;
    }

    /**
     * Writes the inherited creationType and returns CustomRole, so the chain keeps this type.
     */
    public CustomRole creationType(OperationType creationType) {
        setCreationType(creationType);
        return this;
    }

    public CustomRole lastOperationType(OperationType lastOperationType) {
        setLastOperationType(lastOperationType);
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CustomRole name(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CustomRole description(String description) {
        this.description = description;
        return this;
    }

    /**
     * Sets the inherited enable flag, which is false until this or setEnable is called.
     */
    public CustomRole enable(boolean enable) {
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
     * Stored apart from name; nothing here keeps the two in step.
     */
    public CustomRole alias(String alias) {
        this.alias = alias;
        return this;
    }
}
