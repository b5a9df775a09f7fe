// Replacement for the framework's sub-query: one column of an entity under a restriction.
package com.fr.stable.query.data;

import com.fr.stable.query.restriction.Restriction;

public class SubQuery<T> {

    private DataColumn column;
    private Class<T> entityClass;
    private Restriction restriction;

    public SubQuery() {
    }

    public SubQuery(DataColumn column, Class<T> entityClass, Restriction restriction) {
        this.column = column;
        this.entityClass = entityClass;
        this.restriction = restriction;
    }

    public DataColumn getColumn() {
        return column;
    }

    public void setColumn(DataColumn column) {
        this.column = column;
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    public void setEntityClass(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    public Restriction getRestriction() {
        return restriction;
    }

    public void setRestriction(Restriction restriction) {
        this.restriction = restriction;
    }
}
