/*
 * Each field has a fluent setter that returns this. Only authorityEntityId and authorityEntityType
 * also have void setters, so roleId, roleType, authorityType and authority can be set only by
 * chaining.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.stable.db.data.BaseDataRecord;

/**
 * One stored permission: a role's value of one authority type on one authority object.
 */
public class AuthorityRecord extends BaseDataRecord {

    /**
     * The id of the role holding the permission; roleType says which kind of role it is.
     */
    private String roleId;

    private RoleType roleType;

    /**
     * The id of the object the grant is on; for a connection grant, this is the connection's name.
     */
    private String authorityEntityId;

    /**
     * The kind of that object, as reported by its operator provider (2 for connections). Together
     * with authorityEntityId it identifies the object.
     */
    private int authorityEntityType;

    /**
     * Which permission this row gives a value for.
     */
    private AuthorityType authorityType;

    /**
     * The value the role holds for authorityType on that object.
     */
    private AuthorityValue authority;

    public AuthorityRecord id(String id) {
        setId(id);
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public AuthorityRecord roleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public RoleType getRoleType() {
        return roleType;
    }

    public AuthorityRecord roleType(RoleType roleType) {
        this.roleType = roleType;
        return this;
    }

    public String getAuthorityEntityId() {
        return authorityEntityId;
    }

    public void setAuthorityEntityId(String authorityEntityId) {
        this.authorityEntityId = authorityEntityId;
    }

    public AuthorityRecord authorityEntityId(String authorityEntityId) {
        this.authorityEntityId = authorityEntityId;
        return this;
    }

    public int getAuthorityEntityType() {
        return authorityEntityType;
    }

    public void setAuthorityEntityType(int authorityEntityType) {
        this.authorityEntityType = authorityEntityType;
    }

    public AuthorityRecord authorityEntityType(int authorityEntityType) {
        this.authorityEntityType = authorityEntityType;
        return this;
    }

    public AuthorityType getAuthorityType() {
        return authorityType;
    }

    public AuthorityRecord authorityType(AuthorityType authorityType) {
        this.authorityType = authorityType;
        return this;
    }

    public AuthorityValue getAuthority() {
        return authority;
    }

    public AuthorityRecord authority(AuthorityValue authority) {
        this.authority = authority;
        return this;
    }
}
