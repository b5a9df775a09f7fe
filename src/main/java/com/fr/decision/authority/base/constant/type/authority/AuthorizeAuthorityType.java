/*
 * The one AuthorizeAuthorityType, value 3; fromInteger(3) finds it only after it is passed to
 * registerAuthorityType.
 */
package com.fr.decision.authority.base.constant.type.authority;

/**
 * Granting authority to others (grade administration).
 */
public class AuthorizeAuthorityType extends AuthorityType {

    public static final AuthorizeAuthorityType TYPE = new AuthorizeAuthorityType();

    private AuthorizeAuthorityType() {
    }

    @Override
    public int toInteger() {
        return 3;
    }
}
