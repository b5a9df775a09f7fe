/*
 * Binds BaseDAO to CustomRoleEntity so that its generic operations act on custom role rows within
 * the given session.
 */
package com.fr.decision.authority.dao;

import com.fr.decision.authority.entity.CustomRoleEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

public class CustomRoleDAO extends BaseDAO<CustomRoleEntity> {

    public CustomRoleDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<CustomRoleEntity> getEntityClass() {
        return CustomRoleEntity.class;
    }
}
