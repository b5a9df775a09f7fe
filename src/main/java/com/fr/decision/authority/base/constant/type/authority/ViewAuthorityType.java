/*
 * The one view type, value 1; fromInteger finds it only once it is registered.
 */
package com.fr.decision.authority.base.constant.type.authority;

/**
 * Viewing.
 */
public class ViewAuthorityType extends AuthorityType {

    public static final ViewAuthorityType TYPE = new ViewAuthorityType();

    private ViewAuthorityType() {
    }

    @Override
    public int toInteger() {
        return 1;
    }
}
