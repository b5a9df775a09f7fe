/*
 * Declares the lookups only: an entity type code for a data class, and the nearest or all parent
 * authority ids, each with an overload that takes the data class. Every method may throw.
 */
package com.fr.decision.authority.session.controller;

import java.util.Set;

/**
 * Lookups on the authority objects that the other controllers need, by the authority data class
 * (null or Authority for the directory entries).
 */
public interface AuthorityControllerAccess {

    int getAuthorityEntityType(Class clazz) throws Exception;

    String findParentAuthorityId(String parentId) throws Exception;

    String findParentAuthorityId(String parentId, Class clazz) throws Exception;

    Set<String> findAllParentAuthorityId(String currentId) throws Exception;

    Set<String> findAllParentAuthorityId(String parentId, Class clazz) throws Exception;
}
