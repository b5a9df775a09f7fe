/*
 * Holds a post's name, description and alias, with plain getters and setters plus fluent methods
 * that return this, so a post can be built in one chained expression.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.type.operation.OperationType;

/**
 * A post (position); departments hold posts through dep roles.
 */
public class Post extends BaseUserDataRecord {

    private String name;

    private String description;

    private String alias;

    /**
     * The id, creation type, last operation type and enable flag live in the inherited base
     * record; these fluent wrappers call its setters and return this so they can be chained with
     * name, description and alias.
     */
    public Post id(String id) {
        setId(id);
        return this;
    }

    public Post creationType(OperationType creationType) {
        setCreationType(creationType);
        return this;
    }

    public Post lastOperationType(OperationType lastOperationType) {
        setLastOperationType(lastOperationType);
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Post name(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Post description(String description) {
        this.description = description;
        return this;
    }

    public Post enable(boolean enable) {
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
     * Writes the same field as setAlias, so whichever of the two is called last wins.
     */
    public Post alias(String alias) {
        this.alias = alias;
        return this;
    }
}
