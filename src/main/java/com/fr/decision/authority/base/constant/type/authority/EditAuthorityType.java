/*
 * The one edit type, value 2; fromInteger finds it only once it is registered.
 */
package com.fr.decision.authority.base.constant.type.authority;

/**
 * Editing.
 */
public class EditAuthorityType extends AuthorityType {

    public static final EditAuthorityType TYPE = new EditAuthorityType();

    private EditAuthorityType() {
    }

    @Override
    public int toInteger() {
        return 2;
    }
}
