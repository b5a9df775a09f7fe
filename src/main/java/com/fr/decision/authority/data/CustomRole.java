package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.type.operation.OperationType;

/**
 * A custom role that users are members of.
 */
public class CustomRole extends BaseUserDataRecord {

    public CustomRole id(String id) {
        setId(id);
        return this;
    }

    public CustomRole creationType(OperationType creationType) {
        setCreationType(creationType);
        return this;
    }

    public CustomRole lastOperationType(OperationType lastOperationType) {
        setLastOperationType(lastOperationType);
        return this;
    }

    private String name;

    private String description;

    private boolean enable;

    private String alias;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CustomRole name(String name) {
        setName(name);
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CustomRole description(String description) {
        setDescription(description);
        return this;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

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

    public CustomRole alias(String alias) {
        setAlias(alias);
        return this;
    }
}
