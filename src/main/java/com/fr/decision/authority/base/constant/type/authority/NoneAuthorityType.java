/*
 * The one none type, value 0; fromInteger finds it only once it is registered.
 */
package com.fr.decision.authority.base.constant.type.authority;

/**
 * No authority.
 */
public class NoneAuthorityType extends AuthorityType {

    public static final NoneAuthorityType TYPE = new NoneAuthorityType();

    private NoneAuthorityType() {
    }

    @Override
    public int toInteger() {
        return 0;
    }
}
