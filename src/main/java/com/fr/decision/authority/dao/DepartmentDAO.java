/*
 * Binds BaseDAO to DepartmentEntity so that its generic operations act on department rows within
 * the given session.
 */
package com.fr.decision.authority.dao;

import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

public class DepartmentDAO extends BaseDAO<DepartmentEntity> {

    public DepartmentDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<DepartmentEntity> getEntityClass() {
        return DepartmentEntity.class;
    }
}
