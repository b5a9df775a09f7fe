/*
 * Gives every passport an identity based on its type and a JSON form. Jackson writes the kind name
 * under markType and reads it back to choose the subclass; DefaultPassport is the only one
 * registered.
 */
package com.fr.decision.authorize.impl;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fr.decision.authorize.Passport;

/**
 * Base of the passports; in JSON a passport carries its kind as "markType".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "markType")
@JsonSubTypes({@JsonSubTypes.Type(value = DefaultPassport.class, name = DefaultPassport.MARK_TYPE)})
public abstract class AbstractPassport implements Passport {

    @Override
    public boolean equals(Object o) {
        // A passport holds no state, so two passports are equal when they share a class; hashCode
        // agrees with this because each class returns one fixed markType.
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return markType().hashCode();
    }
}
