/*
 * Binds BaseDAO to UserRoleMiddleEntity so that its generic operations act on user-role link rows
 * within the given session.
 */
package com.fr.decision.authority.dao;

import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

public class UserRoleMiddleDAO extends BaseDAO<UserRoleMiddleEntity> {

    public UserRoleMiddleDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<UserRoleMiddleEntity> getEntityClass() {
        return UserRoleMiddleEntity.class;
    }
}
