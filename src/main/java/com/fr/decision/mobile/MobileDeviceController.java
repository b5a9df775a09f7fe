/*
 * Gives database access to MobileDeviceEntity rows over the session it is built with, and adds a
 * count by condition.
 */
package com.fr.decision.mobile;

import com.fr.decision.mobile.entity.MobileDeviceEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.query.condition.QueryCondition;

/**
 * The bound mobile devices in the database.
 */
public class MobileDeviceController extends BaseDAO<MobileDeviceEntity> {

    public MobileDeviceController(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<MobileDeviceEntity> getEntityClass() {
        return MobileDeviceEntity.class;
    }

    /**
     * A public wrapper over the inherited count, so callers outside the DAO can count matching
     * devices.
     */
    public long getCount(QueryCondition condition) throws Exception {
        return count(condition);
    }
}
