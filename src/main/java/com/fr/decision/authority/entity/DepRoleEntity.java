/*
 * Maps one row of the fine_dep_role table for JPA. Each row links a department, or a post within
 * that department, to a stored full path. The COLUMN_ constants feed both the @Column names and
 * the @Index lists, so renaming a constant renames the column and its index together. Each
 * property has a getter, a setter and a fluent method that sets the field and returns this, which
 * lets EntityConvertUtil build an entity in one chain.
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
 * @Description:部门角色. A department (postId "") or a post in a department; fullPath is the department's
 * fullPath, with the department id appended for a post. The root row has both ids empty.
 */
@Entity
@Table(name = "fine_dep_role", indexes = {
        @Index(columnList = DepRoleEntity.COLUMN_DEPARTMENT_ID),
        @Index(columnList = DepRoleEntity.COLUMN_POST_ID),
        @Index(columnList = DepRoleEntity.COLUMN_FULL_PATH)
})
public class DepRoleEntity extends BaseEntity {

    // These are public so query code can name the same columns as the mapping; the first three
    // also name the table's indexes.
    public static final String COLUMN_DEPARTMENT_ID = "departmentId";
    public static final String COLUMN_POST_ID = "postId";
    public static final String COLUMN_FULL_PATH = "fullPath";
    public static final String COLUMN_CREATION_TYPE = "creationType";
    public static final String COLUMN_LAST_OPERATION_TYPE = "lastOperationType";

    // The column is declared non-null while a fresh object holds null; the root row stores an
    // empty string here rather than null.
    @Column(name = COLUMN_DEPARTMENT_ID, nullable = false)
    private String departmentId = null;

    // Empty for a department's own row; a non-empty value marks a post row, which is how
    // AuthorityFullPathCheckerUtils tells the two apart.
    @Column(name = COLUMN_POST_ID, nullable = false)
    private String postId = null;

    // Starts as an empty string, not null; 4000 characters leave room for long chains of ids
    // joined by "-_-".
    @Column(name = COLUMN_FULL_PATH, length = 4000)
    private String fullPath = "";

    // Both operation types pass through OperationTypeConverter on the way to and from the column
    // and, unlike in DepartmentEntity, may be null here.
    @Column(name = COLUMN_CREATION_TYPE)
    @Convert(converter = OperationTypeConverter.class)
    private OperationType creationType = null;

    @Column(name = COLUMN_LAST_OPERATION_TYPE)
    @Convert(converter = OperationTypeConverter.class)
    private OperationType lastOperationType = null;

    // Fluent form of BaseEntity's setId, so the id can open a builder chain.
    public DepRoleEntity id(String id) {
        setId(id);
        return this;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public DepRoleEntity departmentId(String departmentId) {
        this.departmentId = departmentId;
        return this;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public DepRoleEntity postId(String postId) {
        this.postId = postId;
        return this;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public DepRoleEntity fullPath(String fullPath) {
        this.fullPath = fullPath;
        return this;
    }

    public OperationType getCreationType() {
        return creationType;
    }

    public void setCreationType(OperationType creationType) {
        this.creationType = creationType;
    }

    public DepRoleEntity creationType(OperationType creationType) {
        this.creationType = creationType;
        return this;
    }

    public OperationType getLastOperationType() {
        return lastOperationType;
    }

    public void setLastOperationType(OperationType lastOperationType) {
        this.lastOperationType = lastOperationType;
    }

    public DepRoleEntity lastOperationType(OperationType lastOperationType) {
        this.lastOperationType = lastOperationType;
        return this;
    }
}
