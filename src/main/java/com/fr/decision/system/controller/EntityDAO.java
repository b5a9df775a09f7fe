/*
 * Lets one generic DAO serve any entity class by handing BaseDAO the class given at construction,
 * so each controller builds one per table.
 */
package com.fr.decision.system.controller;

import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.entity.BaseEntity;
import com.fr.stable.db.session.DAOSession;

/**
 * The table of one entity class.
 */
class EntityDAO<T extends BaseEntity> extends BaseDAO<T> {

    private final Class<T> entityClass;

    EntityDAO(DAOSession session, Class<T> entityClass) {
        super(session);
        this.entityClass = entityClass;
    }

    @Override
    protected Class<T> getEntityClass() {
        return entityClass;
    }
}
