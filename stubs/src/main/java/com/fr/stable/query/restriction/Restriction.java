// Replacement for the framework's query restriction: a column test, or AND/OR over child restrictions.
package com.fr.stable.query.restriction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Restriction {

    private final RestrictionType type;
    private final String columnName;
    private final Object columnValue;
    private final List<Restriction> childRestrictions;

    protected Restriction(RestrictionType type, String columnName, Object columnValue) {
        this.type = type;
        this.columnName = columnName;
        this.columnValue = columnValue;
        boolean compound = type == RestrictionType.AND || type == RestrictionType.OR;
        this.childRestrictions = compound ? new ArrayList<Restriction>() : Collections.<Restriction>emptyList();
    }

    public RestrictionType getType() {
        return type;
    }

    public String getColumnName() {
        return columnName;
    }

    public Object getColumnValue() {
        return columnValue;
    }

    /**
     * The live child list of an AND/OR; empty for a column test.
     */
    public List<Restriction> getChildRestrictions() {
        return childRestrictions;
    }

    public boolean hasChildRestrictions() {
        return !childRestrictions.isEmpty();
    }

    /**
     * A column test is valid; an AND/OR is valid when one of its children is.
     */
    public boolean isValid() {
        if (type != RestrictionType.AND && type != RestrictionType.OR) {
            return true;
        }
        for (Restriction child : childRestrictions) {
            if (child.isValid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy whose column names are mapped through the map; names not in it are kept. Sub-queries
     * keep their own names.
     */
    public Restriction convertColumnNames(Map<String, String> names) {
        String mapped = columnName != null && names.containsKey(columnName) ? names.get(columnName) : columnName;
        Restriction copy = RestrictionFactory.create(type, mapped, columnValue);
        for (Restriction child : childRestrictions) {
            copy.childRestrictions.add(child.convertColumnNames(names));
        }
        return copy;
    }

    @Override
    public String toString() {
        return childRestrictions.isEmpty() ? type + "(" + columnName + ", " + columnValue + ")" : type + String.valueOf(childRestrictions);
    }
}
