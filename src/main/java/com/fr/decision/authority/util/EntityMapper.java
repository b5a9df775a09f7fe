/*
 * Holds one shared static column mapper per kind of entity, for the query code to pass with its
 * restrictions. Every mapper is built by the no-argument constructor. The two search variants sit
 * apart from the plain department mapper because they serve the search restrictions on departments
 * and on posts.
 */
package com.fr.decision.authority.util;

import com.fr.decision.base.data.ColumnMapper;

/**
 * Maps the property names that callers put in a query on records to the entity columns. The
 * records carry the entities' field names, so no name is renamed at present; the mappers are kept
 * per entity so a rename needs only an entry here.
 */
public class EntityMapper {

    public static final ColumnMapper USER_MAPPER = new ColumnMapper();

    public static final ColumnMapper DEPARTMENT_MAPPER = new ColumnMapper();

    public static final ColumnMapper DEP_ROLE_MAPPER = new ColumnMapper();

    public static final ColumnMapper CUSTOM_ROLE_MAPPER = new ColumnMapper();

    public static final ColumnMapper SOFT_DATA_MAPPER = new ColumnMapper();

    public static final ColumnMapper AUTHORITY_MAPPER = new ColumnMapper();

    /**
     * For a department restriction used on departments found through a search.
     */
    public static final ColumnMapper DEPARTMENT_MAPPER_FOR_SEARCH = new ColumnMapper();

    /**
     * For a department-tree restriction used on the posts the departments hold.
     */
    public static final ColumnMapper POST_MAPPER_FOR_SEARCH = new ColumnMapper();

    /**
     * Private, so the class only holds the shared mappers and is never instantiated.
     */
    private EntityMapper() {
    }
}
