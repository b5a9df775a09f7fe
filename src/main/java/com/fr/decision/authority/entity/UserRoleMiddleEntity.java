/*
 * Maps rows of fine_user_role_middle, each linking a userId to a roleId together with a RoleType
 * that RoleTypeConverter stores. The ids are plain strings rather than JPA relationships, so this
 * entity neither loads nor checks the referenced user or role. Each of the three columns has its
 * own index. The unique constraint covers all three, so one userId and roleId pair can appear once
 * per role type, but an exact triple cannot repeat.
 */
package com.fr.decision.authority.entity;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.converter.RoleTypeConverter;
import com.fr.stable.db.entity.BaseEntity;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * @Description:用户与角色的中间表
 */

@Entity
@Table(name = "fine_user_role_middle", indexes = {
        @Index(columnList = UserRoleMiddleEntity.COLUMN_USER_ID),
        @Index(columnList = UserRoleMiddleEntity.COLUMN_ROLE_ID),
        @Index(columnList = UserRoleMiddleEntity.COLUMN_ROLE_TYPE)
}, uniqueConstraints = {
        @UniqueConstraint(columnNames = {UserRoleMiddleEntity.COLUMN_USER_ID, UserRoleMiddleEntity.COLUMN_ROLE_ID, UserRoleMiddleEntity.COLUMN_ROLE_TYPE})
})
public class UserRoleMiddleEntity extends BaseEntity {

    // The indexes and the unique constraint in @Table are built from these constants, so renaming
    // one updates the column, its index and the constraint together.
    public static final String COLUMN_USER_ID = "userId";
    public static final String COLUMN_ROLE_ID = "roleId";
    public static final String COLUMN_ROLE_TYPE = "roleType";

    @Column(name = COLUMN_USER_ID, nullable = false)
    private String userId = null;

    @Column(name = COLUMN_ROLE_ID, nullable = false)
    private String roleId = null;

    // roleType is non-null and part of the unique key, so it must be set before saving. Two rows
    // with equal ids but different role types are both allowed.
    @Column(name = COLUMN_ROLE_TYPE, nullable = false)
    @Convert(converter = RoleTypeConverter.class)
    private RoleType roleType = null;

    // Delegates to BaseEntity's setId and returns this for chaining with userId(...), roleId(...)
    // and roleType(...).
    public UserRoleMiddleEntity id(String id) {
        setId(id);
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserRoleMiddleEntity userId(String userId) {
        setUserId(userId);
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public UserRoleMiddleEntity roleId(String roleId) {
        setRoleId(roleId);
        return this;
    }

    public RoleType getRoleType() {
        return roleType;
    }

    public void setRoleType(RoleType roleType) {
        this.roleType = roleType;
    }

    public UserRoleMiddleEntity roleType(RoleType roleType) {
        setRoleType(roleType);
        return this;
    }
}
