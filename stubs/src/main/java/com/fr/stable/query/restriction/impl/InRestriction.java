// Replacement for the framework's in-list restriction.
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionType;

public class InRestriction extends Restriction {

    public InRestriction(String columnName, Object columnValue) {
        super(RestrictionType.IN, columnName, columnValue);
    }
}
