/*
 * Declares the create, read, update and remove operations every controller offers on its record
 * type T, reading by id or by QueryCondition; DataOperatorAction marks writes DML and reads QUERY.
 */
package com.fr.decision.authority.controller;

import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.db.data.BaseDataRecord;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.List;

/**
 * Reads and writes one kind of data record.
 */
public interface BaseController<T extends BaseDataRecord> extends InParamsOperator<T> {

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void add(T entity) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    T getById(String id) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void update(T entity) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void remove(String id) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void remove(QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> find(QueryCondition condition) throws Exception;

    /**
     * ConnectionAuthorityControllerImpl answers this with the first match of find, or null when
     * nothing matches.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    T findOne(QueryCondition condition) throws Exception;

    /**
     * Returns a DataList carrying one page plus a total count; in
     * ConnectionAuthorityControllerImpl the total counts every match regardless of skip and count.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<T> findWithTotalCount(QueryCondition condition) throws Exception;
}
