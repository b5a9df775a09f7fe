// Replacement for the framework's equality restriction.
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionType;

public class EqRestriction extends Restriction {

    public EqRestriction(String columnName, Object columnValue) {
        super(RestrictionType.EQ, columnName, columnValue);
    }
}
