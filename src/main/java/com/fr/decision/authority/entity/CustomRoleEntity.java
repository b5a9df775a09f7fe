/*
 * Maps one row of the fine_custom_role table: a named role with a description, an enable flag, an
 * alias, and the operation types that created it and last changed it. The two operation types are
 * stored through OperationTypeConverter, and the table is indexed on alias. Plain and fluent
 * setters write the same fields, and the fluent ones return this.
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
 * @Description:自定义角色
 */
@Entity
@Table(name = "fine_custom_role", indexes = {
        @Index(columnList = CustomRoleEntity.COLUMN_ALIAS)
})
public class CustomRoleEntity extends BaseEntity {

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_ENABLE = "enable";
    public static final String COLUMN_CREATION_TYPE = "creationType";
    public static final String COLUMN_LAST_OPERATION_TYPE = "lastOperationType";
    public static final String COLUMN_ALIAS = "alias";

    // The column is required, yet the field starts as null, so set the name before saving.
    @Column(name = COLUMN_NAME, nullable = false)
    private String name = null;

    // Holds up to 1000 characters and is nullable.
    @Column(name = COLUMN_DESCRIPTION, length = 1000)
    private String description = null;

    // A primitive, so a new role starts disabled unless enable(true) or setEnable(true) is called.
    @Column(name = COLUMN_ENABLE)
    private boolean enable = false;

    // Both operation types are required columns that start as null, so a save needs both of them
    // set.
    @Column(name = COLUMN_CREATION_TYPE, nullable = false)
    @Convert(converter = OperationTypeConverter.class)
    private OperationType creationType = null;

    @Column(name = COLUMN_LAST_OPERATION_TYPE, nullable = false)
    @Convert(converter = OperationTypeConverter.class)
    private OperationType lastOperationType = null;

    // Nullable, yet it is the only indexed column in the table.
    @Column(name = COLUMN_ALIAS)
    private String alias = null;

    public CustomRoleEntity id(String id) {
        setId(id);
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CustomRoleEntity name(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CustomRoleEntity description(String description) {
        this.description = description;
        return this;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public CustomRoleEntity enable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public OperationType getCreationType() {
        return creationType;
    }

    public void setCreationType(OperationType creationType) {
        this.creationType = creationType;
    }

    public CustomRoleEntity creationType(OperationType creationType) {
        this.creationType = creationType;
        return this;
    }

    public OperationType getLastOperationType() {
        return lastOperationType;
    }

    public void setLastOperationType(OperationType lastOperationType) {
        this.lastOperationType = lastOperationType;
    }

    public CustomRoleEntity lastOperationType(OperationType lastOperationType) {
        this.lastOperationType = lastOperationType;
        return this;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public CustomRoleEntity alias(String alias) {
        this.alias = alias;
        return this;
    }
}
