/*
 * The DAO that HomePageExpander creates; it binds BaseDAO to HomePageExpandEntity within the
 * session it is given.
 */
package com.fr.decision.authority.dao;

import com.fr.decision.authority.entity.HomePageExpandEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

public class HomePageExpandDAO extends BaseDAO<HomePageExpandEntity> {

    public HomePageExpandDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<HomePageExpandEntity> getEntityClass() {
        return HomePageExpandEntity.class;
    }
}
