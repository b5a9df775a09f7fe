/*
 * Binds BaseDAO to UserEntity so that its generic operations act on user rows within the given
 * session.
 */
package com.fr.decision.authority.dao;

import com.fr.decision.authority.entity.UserEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

public class UserDAO extends BaseDAO<UserEntity> {

    public UserDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<UserEntity> getEntityClass() {
        return UserEntity.class;
    }
}
