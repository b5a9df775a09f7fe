// Replacement for the framework's sort item: a column and its direction.
package com.fr.stable.query.sort;

public class SortItem {

    private final String columnName;
    private final boolean desc;

    public SortItem(String columnName, boolean desc) {
        this.columnName = columnName;
        this.desc = desc;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isDesc() {
        return desc;
    }
}
