// Replacement for the framework's not-in-list restriction.
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionType;

public class NotInRestriction extends Restriction {

    public NotInRestriction(String columnName, Object columnValue) {
        super(RestrictionType.NIN, columnName, columnValue);
    }
}
