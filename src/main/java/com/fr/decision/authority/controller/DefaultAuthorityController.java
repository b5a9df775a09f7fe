/*
 * Specialises the authority controller for Authority records with entry-focused extras: fake-entry
 * variants of the user lookup, a builder that returns a manager's entry condition, an entry count,
 * a batch cover-icon update and clears limited to one expand type.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.data.Authority;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.condition.QueryCondition;

import java.util.List;
import java.util.Map;

/**
 * Authorities on directory entries, the built-in authority entity kind.
 */
public interface DefaultAuthorityController extends AuthorityController<Authority> {

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Authority> findByUserWithFakeEntry(String userId, AuthorityType authorityType, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Authority> findByUserWithoutFakeEntry(String userId, AuthorityType authorityType, QueryCondition condition) throws Exception;

    /**
     * Returns a QueryCondition built from the caller's, for the caller to run or combine further,
     * instead of rows.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    QueryCondition createManagerEntryQueryCondition(String userId, AuthorityType authorityType, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Authority> findManagerModulesByUser(String userId, AuthorityType authorityType, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    long getEntryCount(QueryCondition condition) throws Exception;

    /**
     * Takes a selecting condition and two old-to-new maps, one for ids and one for icons.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void batchUpdateEntryCoverIcon(QueryCondition condition, Map<String, String> oldNewIdMap, Map<String, String> oldNewIconMap) throws Exception;

    /**
     * These three clears match the user, custom-role and department-role holders of
     * AuthorityController, each narrowed by an int expandType; the department form again needs
     * both ids.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void clearUserAuthorityOfExpandType(String userId, int expandType) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void clearCustomAuthorityOfExpandType(String customId, int expandType) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void clearDepAuthorityOfExpandType(String departmentId, String postId, int expandType) throws Exception;
}
