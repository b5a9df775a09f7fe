/*
 * Queries over directory entries and home pages, each scoped by userId, with variants that filter
 * by device, authority type, entry type or search name; ControllerFactory hands every user the
 * same implementation.
 */
package com.fr.decision.webservice.utils.controller;

import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.webservice.bean.entry.EntryBean;
import com.fr.stable.query.data.DataList;
import com.fr.stable.web.Device;

import java.util.List;

/**
 * The directory entries and home pages a user may see.
 */
public interface EntryController {

    /**
     * The top-level entries for the user.
     */
    List<EntryBean> getRoots(String userId) throws Exception;

    EntryBean getEntryById(String userId, String entryId) throws Exception;

    /**
     * The children of parentId the user may view on the device (null: any device).
     */
    List<EntryBean> getEntries(String userId, Device device, String parentId) throws Exception;

    /**
     * The children of parentId on which the user holds the authority type.
     */
    List<EntryBean> getEntries(String userId, String parentId, AuthorityType authorityType) throws Exception;

    /**
     * One page (from 1) of the children of parentId the user may view.
     */
    DataList<EntryBean> getEntries(String userId, String parentId, int page, int size) throws Exception;

    List<EntryBean> getEntryTree(String userId, Device device) throws Exception;

    /**
     * The full entry list with a device filter; the overload below has none.
     */
    List<EntryBean> getAllEntries(String userId, Device device) throws Exception;

    List<EntryBean> getAllEntries(String userId) throws Exception;

    List<EntryBean> searchEntryTree(String userId, String searchName) throws Exception;

    List<EntryBean> searchDirectoryEntryTree(String userId, String searchName) throws Exception;

    /**
     * The directory search above, further limited to entries on which the user holds
     * authorityType.
     */
    List<EntryBean> searchDirectoryEntryTreeByPrivilege(String userId, String searchName, AuthorityType authorityType) throws Exception;

    List<EntryBean> getChildEntryByPrivilegeAndEntryType(String userId, String parentId, AuthorityType authorityType, int entryType) throws Exception;

    /**
     * Takes the type as an int, unlike the AuthorityType parameters of the neighbouring methods.
     */
    List<EntryBean> getEntryTreeByEntryType(String userId, int authorityType) throws Exception;

    List<EntryBean> getAllHomePages(String userId) throws Exception;

    /**
     * The home pages under parentId; the overload below also filters them by authority type.
     */
    List<EntryBean> getHomePages(String userId, String parentId) throws Exception;

    List<EntryBean> getHomePages(String userId, String parentId, AuthorityType authorityType) throws Exception;

    /**
     * Gives a yes-or-no answer for one entity and one authority type for the user.
     */
    boolean doesUserHasEntityAuth(String userId, String entityId, AuthorityType authorityType) throws Exception;
}
