// Replacement for the framework's query column: a field name, optionally "distinct".
package com.fr.stable.query.data;

public class DataColumn {

    private final String name;
    private final boolean distinct;

    public DataColumn(String name) {
        this(name, null);
    }

    public DataColumn(String name, String modifier) {
        this.name = name;
        this.distinct = "distinct".equalsIgnoreCase(modifier);
    }

    public String getName() {
        return name;
    }

    public boolean isDistinct() {
        return distinct;
    }
}
