/*
 * Maps one row of the fine_authority table: a role, given by its id and role type, holds one
 * authority value of one authority type on one authority object. The role type, authority type and
 * value are stored through JPA attribute converters. The table is indexed on role id, object id
 * and role type. The public column constants are reused in the annotations, so the names are
 * written in one place.
 */
package com.fr.decision.authority.entity;

import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.base.converter.AuthorityTypeConverter;
import com.fr.decision.authority.base.converter.AuthorityValueConverter;
import com.fr.decision.authority.base.converter.RoleTypeConverter;
import com.fr.stable.db.entity.BaseEntity;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * @Description:权限. One role's value of one authority type on one authority object.
 */
@Entity
@Table(name = "fine_authority", indexes = {
        @Index(columnList = AuthorityEntity.COLUMN_ROLE_ID),
        @Index(columnList = AuthorityEntity.COLUMN_AUTHORITY_ENTITY_ID),
        @Index(columnList = AuthorityEntity.COLUMN_ROLE_TYPE)
})
public class AuthorityEntity extends BaseEntity {

    // Each constant is both the JPA column name and, for three of them, an index column. Renaming
    // one changes the database schema.
    public static final String COLUMN_ROLE_ID = "roleId";
    public static final String COLUMN_ROLE_TYPE = "roleType";
    public static final String COLUMN_AUTHORITY_ENTITY_ID = "authorityEntityId";
    public static final String COLUMN_AUTHORITY_ENTITY_TYPE = "authorityEntityType";
    public static final String COLUMN_AUTHORITY_TYPE = "authorityType";
    public static final String COLUMN_AUTHORITY = "authority";

    // The column is declared not nullable, yet the field starts as null, so it must be set before
    // the entity is saved.
    @Column(name = COLUMN_ROLE_ID, nullable = false)
    private String roleId = null;

    // RoleTypeConverter turns the enum-like value to and from its stored form. Like roleId, it is
    // required.
    @Column(name = COLUMN_ROLE_TYPE, nullable = false)
    @Convert(converter = RoleTypeConverter.class)
    private RoleType roleType = null;

    // The id of the authority object this row grants on. It is required and indexed.
    @Column(name = COLUMN_AUTHORITY_ENTITY_ID, nullable = false)
    private String authorityEntityId = null;

    // The only one of these columns without nullable = false. Because it is a primitive int, it
    // defaults to 0 rather than null.
    @Column(name = COLUMN_AUTHORITY_ENTITY_TYPE)
    private int authorityEntityType = 0;

    // Passes through AuthorityTypeConverter. It is required, so it must be set before saving.
    @Column(name = COLUMN_AUTHORITY_TYPE, nullable = false)
    @Convert(converter = AuthorityTypeConverter.class)
    private AuthorityType authorityType = null;

    // Passes through AuthorityValueConverter. It is required, so every stored row carries a value.
    @Column(name = COLUMN_AUTHORITY, nullable = false)
    @Convert(converter = AuthorityValueConverter.class)
    private AuthorityValue authority = null;

    // Fluent wrapper over the setId inherited from BaseEntity.
    public AuthorityEntity id(String id) {
        setId(id);
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public AuthorityEntity roleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public RoleType getRoleType() {
        return roleType;
    }

    public AuthorityEntity roleType(RoleType roleType) {
        this.roleType = roleType;
        return this;
    }

    public String getAuthorityEntityId() {
        return authorityEntityId;
    }

    public void setAuthorityEntityId(String authorityEntityId) {
        this.authorityEntityId = authorityEntityId;
    }

    public AuthorityEntity authorityEntityId(String authorityEntityId) {
        this.authorityEntityId = authorityEntityId;
        return this;
    }

    public int getAuthorityEntityType() {
        return authorityEntityType;
    }

    public void setAuthorityEntityType(int authorityEntityType) {
        this.authorityEntityType = authorityEntityType;
    }

    public AuthorityEntity authorityEntityType(int authorityEntityType) {
        this.authorityEntityType = authorityEntityType;
        return this;
    }

    public AuthorityType getAuthorityType() {
        return authorityType;
    }

    public AuthorityEntity authorityType(AuthorityType authorityType) {
        this.authorityType = authorityType;
        return this;
    }

    public AuthorityValue getAuthority() {
        return authority;
    }

    public AuthorityEntity authority(AuthorityValue authority) {
        this.authority = authority;
        return this;
    }
}
