/*
 * Declares storage for soft data records, each identified by an id, a name and a SoftRoleType,
 * which can be created from a user, department, post or dep role object or from that bare triple.
 * Lookups by name return a single record per kind. findByType returns all records of one type as a
 * Guava BiMap, so each key and each value is unique and the map can be inverted for reverse
 * lookups.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.constant.SoftRoleType;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.SoftData;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.google.common.collect.BiMap;

import java.util.List;
import java.util.Set;

/**
 * Soft data: removed users, departments, posts, custom roles and department roles, kept by name so that their authorities can be restored.
 */
public interface SoftDataController extends BaseController<SoftData> {

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addFromUser(User user) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addFromDepartment(Department department) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addFromPost(Post post) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addFromDepRole(DepRole depRole) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void add(String id, String name, SoftRoleType type) throws Exception;

    /**
     * Takes a set of names plus one type, so names of several types need one call per type.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void delete(Set<String> names, SoftRoleType type) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void transferToSoftData(List<SoftData> softData) throws Exception;

    /**
     * Of the two overloads, this one takes a whole SoftData record and the next takes the id, name
     * and type directly; transferToSoftData takes a list, and transferAllToSoftData takes no input
     * at all.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void transferOneToSoftData(SoftData datum) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void transferOneToSoftData(String id, String name, SoftRoleType type) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void transferAllToSoftData() throws Exception;

    /**
     * These two removals take either one deleted id or a set of names, each together with a type.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeWithoutAuthorityById(String deletedId, SoftRoleType type) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeWithoutAuthorityByName(Set<String> names, SoftRoleType type) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    SoftData findByUser(String name) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    SoftData findByDepartment(String name) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    SoftData findByPost(String name) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    SoftData findByCustomRole(String name) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    BiMap<String, String> findByType(SoftRoleType type) throws Exception;
}
