// Replacement for the framework's restriction kinds.
package com.fr.stable.query.restriction;

public enum RestrictionType {
    EQ, NEQ, LT, IN, NIN, IN_QUERY, NIN_QUERY, LIKE, START_WITH, END_WITH, AND, OR
}
