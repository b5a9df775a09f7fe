/*
 * Every listing goes through visibleIds, which returns null for a super user and otherwise the ids
 * of entries the user holds the privilege type on, plus every id in their full paths. Database
 * lookups go through find, which turns that set into an id restriction sorted by sortIndex; build
 * then converts each Authority into an EntryBean. Cached trees and home pages go through visible,
 * which drops the directory root and every bean outside the set, then sorts by sort index. The
 * search methods take such a filtered list and add back the ancestors of each match.
 */
package com.fr.decision.webservice.v10.entry.controller;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.base.constant.type.authority.ViewAuthorityType;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.web.constant.DecCst;
import com.fr.decision.webservice.bean.entry.EntryBean;
import com.fr.decision.webservice.bean.entry.builder.EntryBeanBuilders;
import com.fr.decision.webservice.impl.device.DeviceProcessor;
import com.fr.decision.webservice.impl.device.DeviceProcessorFactory;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.decision.webservice.utils.controller.EntryController;
import com.fr.decision.webservice.v10.entry.cache.EntryTreeCache;
import com.fr.decision.webservice.v10.entry.cache.HomePageCache;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.web.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The directory entries and home pages a user may see: all of them for a member of the super
 * user role, for anyone else those on which he holds the privilege (view unless another type is
 * asked), with the directories that lead to them. Trees and home pages are read from the entry
 * caches, single levels from the database.
 */
public class SuperEntryController implements EntryController {

    public static final SuperEntryController KEY = new SuperEntryController();

    /**
     * Expand type values: search compares DIRECTORY with the bean's entry type, and getHomePages
     * restricts on expandType HOME_PAGE.
     */
    private static final int DIRECTORY = 3;
    private static final int HOME_PAGE = 2;

    /**
     * Ascending by sort index; Long.compare avoids the overflow that subtracting two longs could
     * cause, and Collections.sort is stable, so equal indexes keep their input order.
     */
    private static final Comparator<EntryBean> BY_SORT_INDEX = new Comparator<EntryBean>() {
        @Override
        public int compare(EntryBean a, EntryBean b) {
            return Long.compare(a.getSortIndex(), b.getSortIndex());
        }
    };

    private SuperEntryController() {
    }

    /**
     * The first level under the directory root.
     */
    @Override
    public List<EntryBean> getRoots(String userId) throws Exception {
        // A null device is passed on, so the device condition depends on what the processor
        // factory returns for null; with no processor there is no device restriction.
        return getEntries(userId, null, DecCst.DIRECTORY_TREE_ROOT_ID);
    }

    /**
     * Null when the entry does not exist or the user may not view it.
     */
    @Override
    public EntryBean getEntryById(String userId, String entryId) throws Exception {
        // A super user passes without a lookup; for anyone else the view privilege on the entry is
        // checked before it is read.
        if (!doesUserHasEntityAuth(userId, entryId, ViewAuthorityType.TYPE)) {
            return null;
        }
        return EntryBeanBuilders.build(AuthorityContext.getInstance().getAuthorityController().getById(entryId));
    }

    @Override
    public List<EntryBean> getEntries(String userId, Device device, String parentId) throws Exception {
        // The device condition gets the parent restriction, and find then adds the ids the user
        // may see under the view type.
        return build(find(userId, ViewAuthorityType.TYPE, device(device).addRestriction(RestrictionFactory.eq("parentId", parentId))));
    }

    @Override
    public List<EntryBean> getEntries(String userId, String parentId, AuthorityType authorityType) throws Exception {
        return build(find(userId, authorityType, QueryFactory.create().addRestriction(RestrictionFactory.eq("parentId", parentId))));
    }

    @Override
    public DataList<EntryBean> getEntries(String userId, String parentId, int page, int size) throws Exception {
        List<EntryBean> all = getEntries(userId, null, parentId);
        // Pages count from 1, and a page below 1 is treated as page 1. For 25 entries, page 3 and
        // size 10: from = min(20, 25) = 20 and to = min(30, 25) = 25, so 5 entries come back with
        // total 25. A page past the end gives from = 25 and an empty list.
        int from = Math.min(Math.max(page - 1, 0) * size, all.size());
        int to = Math.min(from + size, all.size());
        // The sub-list is copied, so the page does not keep a view of the full list.
        return new DataList<EntryBean>().list(new ArrayList<EntryBean>(all.subList(from, to))).totalCount(all.size());
    }

    /**
     * Without the root, parents opened as the directory setting says.
     */
    @Override
    public List<EntryBean> getEntryTree(String userId, Device device) throws Exception {
        // A null device becomes Device.unknown, and the same device picks both the cached tree and
        // the condition that limits the visible ids.
        Device known = known(device);
        return visible(EntryTreeCache.KEY.getEntryBeans(known), visibleIds(userId, ViewAuthorityType.TYPE, device(known)));
    }

    @Override
    public List<EntryBean> getAllEntries(String userId, Device device) throws Exception {
        Device known = known(device);
        // Unlike getEntryTree this reads the cache's map values, but filtering and sorting are the
        // same.
        return visible(EntryTreeCache.KEY.get(known).values(), visibleIds(userId, ViewAuthorityType.TYPE, device(known)));
    }

    @Override
    public List<EntryBean> getAllEntries(String userId) throws Exception {
        return getAllEntries(userId, Device.unknown);
    }

    /**
     * The entries whose name holds the text (ignoring case), with the directories above them.
     */
    @Override
    public List<EntryBean> searchEntryTree(String userId, String searchName) throws Exception {
        // Searches everything visible to the user on an unknown device, with no device
        // restriction.
        return search(getAllEntries(userId), searchName, false);
    }

    @Override
    public List<EntryBean> searchDirectoryEntryTree(String userId, String searchName) throws Exception {
        return search(getAllEntries(userId), searchName, true);
    }

    @Override
    public List<EntryBean> searchDirectoryEntryTreeByPrivilege(String userId, String searchName, AuthorityType authorityType) throws Exception {
        // Unlike the other searches, visibility here is decided by the given privilege type
        // instead of view.
        return search(getEntryTree(userId, authorityType), searchName, true);
    }

    @Override
    public List<EntryBean> getChildEntryByPrivilegeAndEntryType(String userId, String parentId, AuthorityType authorityType, int entryType) throws Exception {
        // Both the parent and the expand type must match; find adds the visibility restriction for
        // the privilege type.
        return build(find(userId, authorityType, QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("parentId", parentId)).addRestriction(RestrictionFactory.eq("expandType", entryType))));
    }

    /**
     * The whole directory tree as far as the user holds the privilege type.
     */
    @Override
    public List<EntryBean> getEntryTreeByEntryType(String userId, int authorityType) throws Exception {
        // The integer is converted with AuthorityType.fromInteger before the tree is filtered.
        return getEntryTree(userId, AuthorityType.fromInteger(authorityType));
    }

    @Override
    public List<EntryBean> getAllHomePages(String userId) throws Exception {
        return getHomePages(userId, null);
    }

    /**
     * The home pages under parentId; all of them for an empty parent id.
     */
    @Override
    public List<EntryBean> getHomePages(String userId, String parentId) throws Exception {
        return getHomePages(userId, parentId, ViewAuthorityType.TYPE);
    }

    @Override
    public List<EntryBean> getHomePages(String userId, String parentId, AuthorityType authorityType) throws Exception {
        List<EntryBean> pages = new ArrayList<EntryBean>();
        for (EntryBean bean : HomePageCache.KEY.getHomePages()) {
            // Beans without a parent id are always left out; an empty or null parentId keeps every
            // other home page.
            if (bean.getpId() != null && (StringUtils.isEmpty(parentId) || parentId.equals(bean.getpId()))) {
                pages.add(bean);
            }
        }
        // Visibility comes only from authorities of home page expand type, so a home page the user
        // holds but whose directory he does not is still shown.
        return visible(pages, visibleIds(userId, authorityType, QueryFactory.create().addRestriction(RestrictionFactory.eq("expandType", HOME_PAGE))));
    }

    @Override
    public boolean doesUserHasEntityAuth(String userId, String entityId, AuthorityType authorityType) throws Exception {
        // The super user check short-circuits, so the authority controller is not asked for super
        // users.
        return ControllerFactory.isSuperUser(userId) || AuthorityContext.getInstance().getAuthorityController().doesUserHaveAuthority(userId, entityId, authorityType);
    }

    /**
     * Always the unknown device tree, with no device restriction on the ids.
     */
    private List<EntryBean> getEntryTree(String userId, AuthorityType authorityType) throws Exception {
        return visible(EntryTreeCache.KEY.getEntryBeans(Device.unknown), visibleIds(userId, authorityType, QueryFactory.create()));
    }

    /**
     * All matching entries for a super user, else those the user may see.
     */
    private List<Authority> find(String userId, AuthorityType authorityType, QueryCondition condition) throws Exception {
        // The ids are found with an unrestricted condition, so the passed condition's parent,
        // device or type restrictions do not narrow the visible set, only the final query.
        Set<String> ids = visibleIds(userId, authorityType, QueryFactory.create());
        if (ids != null) {
            // The caller's condition is changed in place; every caller passes a freshly created
            // one.
            condition.addRestriction(RestrictionFactory.in("id", ids));
        }
        // Results come back ordered by sortIndex from the query, so build keeps that order.
        return AuthorityContext.getInstance().getAuthorityController().find(condition.addSort("sortIndex"));
    }

    /**
     * The entries the user holds the type on and the directories above them; null when the user
     * sees everything.
     */
    private Set<String> visibleIds(String userId, AuthorityType authorityType, QueryCondition condition) throws Exception {
        if (ControllerFactory.isSuperUser(userId)) {
            return null;
        }
        Set<String> ids = new HashSet<String>();
        for (Authority authority : AuthorityContext.getInstance().getAuthorityController().findByUser(userId, authorityType, false, condition)) {
            ids.add(authority.getId());
            // Each segment of the full path, split on "-_-", is added as an id: a path "r-_-d1"
            // adds r and d1, so the directories above a permitted entry stay visible. An empty
            // path adds nothing.
            ids.addAll(Arrays.asList(StringUtils.isEmpty(authority.getFullPath()) ? new String[0] : authority.getFullPath().split("-_-")));
        }
        return ids;
    }

    private static List<EntryBean> search(List<EntryBean> entries, String searchName, boolean directoriesOnly) {
        // Index of all candidates by id, used to walk from a match up through its parents.
        Map<String, EntryBean> all = new HashMap<String, EntryBean>();
        for (EntryBean bean : entries) {
            all.put(bean.getId(), bean);
        }
        // A null search name becomes the empty key, which every non-null text contains, so all
        // eligible beans match.
        String key = searchName == null ? "" : searchName.toLowerCase();
        Map<String, EntryBean> found = new LinkedHashMap<String, EntryBean>();
        for (EntryBean bean : entries) {
            if ((!directoriesOnly || bean.getEntryType() == DIRECTORY) && bean.getText() != null
                    && bean.getText().toLowerCase().contains(key)) {
                // Walks up the parent chain, adding each node until it meets one already found or
                // a parent missing from the list. For a match c under b under a, found gets c, b
                // and a, and a later match under b stops at b. Ancestors are added even when they
                // are not directories or do not match.
                for (EntryBean node = bean; node != null && !found.containsKey(node.getId()); node = all.get(node.getpId())) {
                    found.put(node.getId(), node);
                }
            }
        }
        List<EntryBean> result = new ArrayList<EntryBean>(found.values());
        // Found is in discovery order, so the result is re-sorted into sort index order.
        Collections.sort(result, BY_SORT_INDEX);
        return result;
    }

    private static QueryCondition device(Device device) {
        DeviceProcessor processor = DeviceProcessorFactory.getInstance().getDeviceProcessor(device);
        // Without a processor for the device the condition has no device restriction.
        return processor == null ? QueryFactory.create() : processor.createDeviceQueryCondition(QueryFactory.create());
    }

    private static Device known(Device device) {
        return device == null ? Device.unknown : device;
    }

    /**
     * The beans the ids allow (all for null), without the directory root, by sort index.
     */
    private static List<EntryBean> visible(Collection<EntryBean> beans, Set<String> ids) {
        List<EntryBean> result = new ArrayList<EntryBean>();
        for (EntryBean bean : beans) {
            // The directory root is always dropped, even for a super user whose ids are null.
            if (!DecCst.DIRECTORY_TREE_ROOT_ID.equals(bean.getId()) && (ids == null || ids.contains(bean.getId()))) {
                result.add(bean);
            }
        }
        Collections.sort(result, BY_SORT_INDEX);
        return result;
    }

    private static List<EntryBean> build(List<Authority> authorities) throws Exception {
        List<EntryBean> result = new ArrayList<EntryBean>();
        for (Authority authority : authorities) {
            EntryBean bean = EntryBeanBuilders.build(authority);
            // Authorities for which the builders return null are skipped, so the result may be
            // shorter than the input.
            if (bean != null) {
                result.add(bean);
            }
        }
        return result;
    }
}
