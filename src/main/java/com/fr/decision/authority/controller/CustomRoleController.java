/*
 * Adds one query to the basic custom-role access: findByUser gives the custom roles a user belongs
 * to, further narrowed by a condition.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.data.CustomRole;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.condition.QueryCondition;

import java.util.List;

/**
 * Custom roles: named groups of users.
 */
public interface CustomRoleController extends BaseController<CustomRole> {

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<CustomRole> findByUser(String userId, QueryCondition condition) throws Exception;
}
