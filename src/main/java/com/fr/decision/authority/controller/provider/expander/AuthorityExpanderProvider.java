/*
 * Describes an expand type from outside. It has the same contract as AuthorityExpander, except
 * that it gives a DAO factory that takes a session instead of a ready DAO.
 */
package com.fr.decision.authority.controller.provider.expander;

import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.data.BaseDataRecord;
import com.fr.stable.db.entity.BaseEntity;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.query.condition.QueryCondition;

/**
 * Registers an expand type: AuthorityContext builds its DAO once on init and wraps the provider
 * as an AuthorityExpander.
 */
public interface AuthorityExpanderProvider<T extends BaseDataRecord, P extends BaseEntity> {

    /**
     * Must equal the expandType on the directory entries whose extra data this provider stores.
     */
    int getExpandType();

    /**
     * Returns a new DAO bound to the given session.
     */
    BaseDAO<P> createExpandDataDAO(DAOSession session);

    Class<P> getEntityClass();

    Class<T> getDataRecordClass();

    T convertToDataRecord(P entity);

    P convertToDataEntity(T dataRecord);

    QueryCondition convertToEntityQueryCondition(QueryCondition queryCondition);
}
