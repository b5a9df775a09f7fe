package com.fr.decision.authority.data.detail;

import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;

/**
 * One authority a role or user has on an object: its type, its value and where it comes from.
 */
public class AuthorityDetail {

    private AuthorityType authorityType;

    private AuthorityValue authorityValue;

    private AuthoritySource authoritySource;


    public AuthorityType getAuthorityType() {
        return authorityType;
    }

    public void setAuthorityType(AuthorityType authorityType) {
        this.authorityType = authorityType;
    }

    public AuthorityDetail authorityType(AuthorityType authorityType) {
        setAuthorityType(authorityType);
        return this;
    }

    public AuthorityValue getAuthorityValue() {
        return authorityValue;
    }

    public void setAuthorityValue(AuthorityValue authorityValue) {
        this.authorityValue = authorityValue;
    }

    public AuthorityDetail authorityValue(AuthorityValue authorityValue) {
        setAuthorityValue(authorityValue);
        return this;
    }

    public AuthoritySource getAuthoritySource() {
        return authoritySource;
    }

    public void setAuthoritySource(AuthoritySource authoritySource) {
        this.authoritySource = authoritySource;
    }

    public AuthorityDetail authoritySource(AuthoritySource authoritySource) {
        setAuthoritySource(authoritySource);
        return this;
    }
}
