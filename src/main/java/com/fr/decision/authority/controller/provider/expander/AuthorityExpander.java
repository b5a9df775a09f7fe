/*
 * The runtime side of an expand type. It names the entity and record classes, hands out a ready
 * DAO for the type's table, and converts between entity and record and between their query
 * conditions.
 */
package com.fr.decision.authority.controller.provider.expander;

import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.data.BaseDataRecord;
import com.fr.stable.db.entity.BaseEntity;
import com.fr.stable.query.condition.QueryCondition;

/**
 * The expand records of one expand type: extra data kept beside directory entries of that type,
 * in a table of its own.
 */
public interface AuthorityExpander<T extends BaseDataRecord, P extends BaseEntity> {

    Class<P> getEntityClass();

    Class<T> getDataRecordClass();

    int getExpandType();

    BaseDAO<P> getExpandDataDAO();

    T convertToDataRecord(P entity);

    P convertToDataEntity(T dataRecord);

    /**
     * Turns a condition phrased on record properties into one the entity DAO can run.
     */
    QueryCondition convertToEntityQueryCondition(QueryCondition queryCondition);
}
