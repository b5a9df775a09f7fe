/*
 * Declares generic lookups and deletes that match one named property against a set of string
 * values, each call further narrowed by a QueryCondition; the annotation tags the two finders as
 * queries and removeIn as DML.
 */
package com.fr.decision.authority.controller;

import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.condition.QueryCondition;

import java.util.List;
import java.util.Set;

/**
 * Queries and removals over a property that takes any of a (possibly large) set of values.
 */
public interface InParamsOperator<T> {

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findIn(String property, Set<String> sets, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeIn(String property, Set<String> sets, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findNotIn(String property, Set<String> sets, QueryCondition condition) throws Exception;
}
