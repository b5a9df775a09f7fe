/*
 * Bundles one authority result as three parts: its type, its value and its source. Each part has a
 * fluent method that returns this, so a detail can be built in one expression.
 */
package com.fr.decision.authority.data.detail;

import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;

/**
 * One authority a role or user has on an object: its type, its value and where it comes from.
 */
public class AuthorityDetail {

    private AuthorityType authorityType;

    private AuthorityValue authorityValue;

    /**
     * Null until set. It tells which role type, custom role, department post or post the value
     * came from.
     */
    private AuthoritySource authoritySource;

    public AuthorityType getAuthorityType() {
        return authorityType;
    }

    public AuthorityDetail authorityType(AuthorityType authorityType) {
        this.authorityType = authorityType;
        return this;
    }

    public AuthorityValue getAuthorityValue() {
        return authorityValue;
    }

    public AuthorityDetail authorityValue(AuthorityValue authorityValue) {
        this.authorityValue = authorityValue;
        return this;
    }

    public AuthoritySource getAuthoritySource() {
        return authoritySource;
    }

    /**
     * Writes the same field as the fluent authoritySource. The source is the only part of this
     * class that also has a plain setter.
     */
    public void setAuthoritySource(AuthoritySource authoritySource) {
        this.authoritySource = authoritySource;
    }

    public AuthorityDetail authoritySource(AuthoritySource authoritySource) {
        this.authoritySource = authoritySource;
        return this;
    }
}
