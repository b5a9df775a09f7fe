/*
 * Gives BaseDAO the AuthorityEntity class so that its generic operations work on grant rows within
 * the given session.
 */
package com.fr.decision.authority.dao;

import com.fr.decision.authority.entity.AuthorityEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

public class AuthorityDAO extends BaseDAO<AuthorityEntity> {

    public AuthorityDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<AuthorityEntity> getEntityClass() {
        return AuthorityEntity.class;
    }
}
