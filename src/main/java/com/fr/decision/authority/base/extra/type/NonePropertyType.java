/*
 * Shared, sole property type for properties tied to no record; its integer code is 0.
 */
package com.fr.decision.authority.base.extra.type;

/**
 * A property of no particular record.
 */
public class NonePropertyType extends ExtraPropertyType {

    public static final NonePropertyType TYPE = new NonePropertyType();

    private NonePropertyType() {
    }

    @Override
    public int toInteger() {
        return 0;
    }
}
