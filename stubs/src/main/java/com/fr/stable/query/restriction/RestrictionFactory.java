// Replacement for the framework's restriction factory.
package com.fr.stable.query.restriction;

import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.impl.EqRestriction;
import com.fr.stable.query.restriction.impl.InRestriction;
import com.fr.stable.query.restriction.impl.NotInRestriction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Column names are entity field names. A null value in eq/neq tests IS [NOT] NULL; an empty or
 * null collection in {@code in} matches nothing, in {@code notIn} everything.
 */
public class RestrictionFactory {

    public static Restriction eq(String column, Object value) {
        return create(RestrictionType.EQ, column, value);
    }

    public static Restriction neq(String column, Object value) {
        return create(RestrictionType.NEQ, column, value);
    }

    public static Restriction lt(String column, Object value) {
        return create(RestrictionType.LT, column, value);
    }

    public static Restriction in(String column, Collection<?> values) {
        return create(RestrictionType.IN, column, copy(values));
    }

    public static Restriction notIn(String column, Collection<?> values) {
        return create(RestrictionType.NIN, column, copy(values));
    }

    /**
     * A null sub-query selects nothing: inQuery matches no row and notInQuery every row.
     */
    public static Restriction inQuery(String column, SubQuery subQuery) {
        return create(RestrictionType.IN_QUERY, column, subQuery);
    }

    public static Restriction notInQuery(String column, SubQuery subQuery) {
        return create(RestrictionType.NIN_QUERY, column, subQuery);
    }

    /**
     * Contains the text; {@code _} and {@code %} in it are matched literally.
     */
    public static Restriction like(String column, Object value) {
        return create(RestrictionType.LIKE, column, value);
    }

    public static Restriction startWith(String column, Object value) {
        return create(RestrictionType.START_WITH, column, value);
    }

    public static Restriction endWith(String column, Object value) {
        return create(RestrictionType.END_WITH, column, value);
    }

    /**
     * Null restrictions are left out; an AND without children matches every row.
     */
    public static Restriction and(Restriction... restrictions) {
        return compound(RestrictionType.AND, restrictions == null ? null : Arrays.asList(restrictions));
    }

    public static Restriction and(Collection<? extends Restriction> restrictions) {
        return compound(RestrictionType.AND, restrictions);
    }

    /**
     * Null restrictions are left out; an OR without children matches no row.
     */
    public static Restriction or(Restriction... restrictions) {
        return compound(RestrictionType.OR, restrictions == null ? null : Arrays.asList(restrictions));
    }

    public static Restriction or(Collection<? extends Restriction> restrictions) {
        return compound(RestrictionType.OR, restrictions);
    }

    static Restriction create(RestrictionType type, String column, Object value) {
        switch (type) {
            case EQ:
                return new EqRestriction(column, value);
            case IN:
                return new InRestriction(column, value);
            case NIN:
                return new NotInRestriction(column, value);
            default:
                return new Restriction(type, column, value);
        }
    }

    private static Collection<?> copy(Collection<?> values) {
        return values == null ? Collections.emptyList() : new ArrayList<Object>(values);
    }

    private static Restriction compound(RestrictionType type, Collection<? extends Restriction> restrictions) {
        Restriction result = create(type, null, null);
        if (restrictions != null) {
            for (Restriction restriction : restrictions) {
                if (restriction != null) {
                    result.getChildRestrictions().add(restriction);
                }
            }
        }
        return result;
    }
}
