/*
 * Shared, sole property type for user properties; the private constructor keeps TYPE unique, with
 * code 1.
 */
package com.fr.decision.authority.base.extra.type;

/**
 * A property of a user.
 */
public class UserPropertyType extends ExtraPropertyType {

    public static final UserPropertyType TYPE = new UserPropertyType();

    private UserPropertyType() {
    }

    @Override
    public int toInteger() {
        return 1;
    }
}
