/*
 * Maps one row of the fine_post table through JPA annotations. Each row holds a post's name,
 * description, enabled flag and alias, plus two OperationType values that OperationTypeConverter
 * converts to and from column values. Every field has a plain getter and setter for the
 * persistence layer. Each field also has a same-named fluent method that returns this, so a row
 * can be built in one chain such as new PostEntity().id(x).name(y).enable(true). The alias column
 * is the only index declared in @Table.
 */
package com.fr.decision.authority.entity;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.base.converter.OperationTypeConverter;
import com.fr.stable.db.entity.BaseEntity;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * @Description:岗位
 */
@Entity
@Table(name = "fine_post", indexes = {
        @Index(columnList = PostEntity.COLUMN_ALIAS)
})
public class PostEntity extends BaseEntity {

    // These column names are public so that the @Table index and the @Column annotations share the
    // same strings. Renaming a constant changes the database column it maps to.
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_ENABLE = "enable";
    public static final String COLUMN_CREATION_TYPE = "creationType";
    public static final String COLUMN_LAST_OPERATION_TYPE = "lastOperationType";
    public static final String COLUMN_ALIAS = "alias";

    @Column(name = COLUMN_NAME)
    private String name = null;

    // This is the only column here declared with an explicit length, 1000; the other string
    // columns use the provider's default length.
    @Column(name = COLUMN_DESCRIPTION, length = 1000)
    private String description = null;

    //是否可用
    @Column(name = COLUMN_ENABLE)
    private boolean enable = false;

    // Both operation-type columns are declared non-null. creationType and lastOperationType start
    // as null, so they must be set before the entity is saved or the column constraint is
    // violated.
    @Column(name = COLUMN_CREATION_TYPE, nullable = false)
    @Convert(converter = OperationTypeConverter.class)
    private OperationType creationType = null;

    //最后修改类型
    @Column(name = COLUMN_LAST_OPERATION_TYPE, nullable = false)
    @Convert(converter = OperationTypeConverter.class)
    private OperationType lastOperationType = null;

    @Column(name = COLUMN_ALIAS)
    private String alias;

    // Delegates to setId inherited from BaseEntity and returns this, so the id can start a fluent
    // chain.
    public PostEntity id(String id) {
        setId(id);
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PostEntity name(String name) {
        setName(name);
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PostEntity description(String description) {
        setDescription(description);
        return this;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public PostEntity enable(boolean enable) {
        setEnable(enable);
        return this;
    }

    public OperationType getCreationType() {
        return creationType;
    }

    public void setCreationType(OperationType creationType) {
        this.creationType = creationType;
    }

    public PostEntity creationType(OperationType creationType) {
        setCreationType(creationType);
        return this;
    }

    public OperationType getLastOperationType() {
        return lastOperationType;
    }

    public void setLastOperationType(OperationType lastOperationType) {
        this.lastOperationType = lastOperationType;
    }

    public PostEntity lastOperationType(OperationType lastOperationType) {
        setLastOperationType(lastOperationType);
        return this;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    // Unlike the other fluent methods, this one assigns the field directly instead of calling
    // setAlias, so an override of setAlias is not reached through it.
    public PostEntity alias(String alias) {
        this.alias = alias;
        return this;
    }
}
