/*
 * Binds BaseDAO to PostEntity so that its generic operations act on post rows within the given
 * session.
 */
package com.fr.decision.authority.dao;

import com.fr.decision.authority.entity.PostEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

public class PostDAO extends BaseDAO<PostEntity> {

    public PostDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<PostEntity> getEntityClass() {
        return PostEntity.class;
    }
}
