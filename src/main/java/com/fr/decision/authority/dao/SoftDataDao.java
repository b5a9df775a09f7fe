/*
 * Binds BaseDAO to SoftDataEntity so that its generic operations act on those rows within the
 * given session.
 */
package com.fr.decision.authority.dao;

import com.fr.decision.authority.entity.SoftDataEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

public class SoftDataDao extends BaseDAO<SoftDataEntity> {

    public SoftDataDao(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<SoftDataEntity> getEntityClass() {
        return SoftDataEntity.class;
    }
}
