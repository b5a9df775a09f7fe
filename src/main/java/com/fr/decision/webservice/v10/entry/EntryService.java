/*
 * Exposes the decision platform's entry tree (directories, links, home pages, files and favorites)
 * as one singleton service that web handlers call. Reads are mostly passed to the per-user entry
 * controller from ControllerFactory, sometimes after resolving the user and device from the
 * request. Writes go straight to the authority controller and then call
 * DecisionCacheProxy.fireEntryChanged, so cached entry views are rebuilt. Moves check that the
 * target is legal, reorder both the old and the new siblings, and push device-type and full-path
 * changes down to descendants. Parent chains are stored in each authority's full path as ids
 * joined by "-_-".
 */
package com.fr.decision.webservice.v10.entry;

import com.fr.data.NetworkHelper;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.DeviceType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.base.constant.type.authority.ViewAuthorityType;
import com.fr.decision.authority.base.constant.type.homepage.HomePageEntryType;
import com.fr.decision.authority.base.constant.type.homepage.HomePageType;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.HomePageExpandRecord;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.cache.DecisionCacheProxy;
import com.fr.decision.device.DeviceUtils;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.FavoriteEntryBean;
import com.fr.decision.webservice.bean.entry.DirectoryBean;
import com.fr.decision.webservice.bean.entry.EntryBean;
import com.fr.decision.webservice.bean.entry.EntryMoveBean;
import com.fr.decision.webservice.bean.entry.EntryUpdateBean;
import com.fr.decision.webservice.bean.entry.FileBean;
import com.fr.decision.webservice.bean.entry.HomePageBean;
import com.fr.decision.webservice.bean.entry.LinkBean;
import com.fr.decision.webservice.bean.entry.builder.EntryBeanBuilders;
import com.fr.decision.webservice.exception.entry.EntryNotExistException;
import com.fr.decision.webservice.exception.entry.EntryNotRemovableException;
import com.fr.decision.webservice.exception.general.DuplicatedNameException;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.exception.general.SpecialCharProhibitException;
import com.fr.decision.webservice.exception.general.UnsupportedDeviceException;
import com.fr.decision.webservice.impl.device.DeviceProcessor;
import com.fr.decision.webservice.impl.device.DeviceProcessorFactory;
import com.fr.decision.webservice.utils.CharLimitType;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.entry.controller.SuperEntryController;
import com.fr.decision.webservice.v10.entry.delete.BaseEntryDelete;
import com.fr.decision.webservice.v10.entry.preview.BaseEntryPreview;
import com.fr.decision.webservice.v10.entry.search.BaseEntrySearchType;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.general.ComparatorUtils;
import com.fr.intelli.record.MetricRegistry;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.web.Device;
import com.fr.web.utils.ThreadLocalUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EntryService {
    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance never hands
     * out a half-built instance.
     */
    private static volatile EntryService instance;
    /**
     * Map keys written by getHomePageUrl; dealWithHomePageEntry appends ENTRY_TYPE to a URL key,
     * giving keys such as "pcURLentryType".
     */
    private static final String HOME_PAGE_TYPE = "homePageType";
    private static final String ENTRY_TYPE = "entryType";
    private static final String PC_URL = "pcURL";
    private static final String MOBILE_URL = "mobileURL";
    private static final String PAD_URL = "padURL";


    public static EntryService getInstance() {
        // The first check skips locking once the instance exists; the second, under the class
        // lock, stops two racing threads from both creating one.
        if (instance == null) {
            synchronized (EntryService.class) {
                if (instance == null) {
                    instance = new EntryService();
                }
            }
        }

        return instance;
    }

    /**
     * Builds a slash-joined display path by walking parent ids up to either the directory root or
     * the home-page root; the root's own name is never included. For an entry "Sales" under
     * "Reports" under the directory root, nodes collects [Sales, Reports], is reversed, and is
     * joined by StableUtils.pathJoin. A parent id that no longer resolves stops the walk early, so
     * the path then starts at the highest ancestor still found.
     */
    public String getEntryFullPath(Authority authority) throws Exception {
        String currentParentId = authority.getParentId();
        List<String> nodes = new ArrayList<String>();
        nodes.add(authority.getDisplayName());
        while (!ComparatorUtils.equals(currentParentId, "decision-directory-root")
                && !ComparatorUtils.equals(currentParentId, "decision-homepage-root")) {
            Authority tempAuthority = AuthorityContext.getInstance().getAuthorityController().getById(currentParentId);
            if (tempAuthority == null) {
                break;
            }
            nodes.add(tempAuthority.getDisplayName());
            currentParentId = tempAuthority.getParentId();
        }

        // Names were collected from the leaf upward, so they are reversed to read from the root
        // down.
        Collections.reverse(nodes);
        return StableUtils.pathJoin(nodes.toArray(new String[0]));
    }

    public int deleteEntry(String entryId) throws Exception {

        // The delete strategy is picked from the entry's expand type, so each kind of entry
        // removes its own data; the returned number is whatever that strategy reports.
        Authority authority = AuthorityContext.getInstance().getAuthorityController().getById(entryId);
        return BaseEntryDelete.fromInteger(authority.getExpandType()).deleteEntry(authority);

    }

    public void editMobileEntryIcon(String id, String url) throws Exception {
        Authority authority = AuthorityContext.getInstance().getAuthorityController().getById(id);
        // An empty or null URL leaves the icon unchanged, and nothing is written and no cache
        // event fires.
        if (StringUtils.isNotEmpty(url)) {
            authority.setMobileIcon(url);
            AuthorityContext.getInstance().getAuthorityController().update(authority);
            DecisionCacheProxy.getInstance().fireEntryChanged();
        }
    }

    public List<EntryBean> getRoots(String userId) throws Exception {
        return ControllerFactory.getInstance().getEntryController(userId).getRoots(userId);
    }

    public EntryBean getEntryById(String userId, String entryId) throws Exception {
        return ControllerFactory.getInstance().getEntryController(userId).getEntryById(userId, entryId);
    }

    public List<EntryBean> getEntries(HttpServletRequest request, String parentId) throws Exception {
        // The request yields a login name, which UserService maps to the user id; the controller
        // is chosen per user and the request's device filters the result.
        String loginUserId = LoginService.getInstance()
                .getUserNameFromRequest(request);
        String userId = UserService.getInstance().getCurrentUserId(loginUserId);
        return ControllerFactory.getInstance().getEntryController(userId)
                .getEntries(userId, NetworkHelper.getDevice(request), parentId);
    }

    public List<EntryBean> getEntryTree(HttpServletRequest request) throws Exception {
        String loginUserId = LoginService.getInstance()
                .getUserNameFromRequest(request);
        String userId = UserService.getInstance().getCurrentUserId(loginUserId);
        return ControllerFactory.getInstance().getEntryController(userId)
                .getEntryTree(userId, NetworkHelper.getDevice(request));
    }

    /**
     * The int is turned into an AuthorityType, so only values AuthorityType.fromInteger accepts
     * are meaningful here.
     */
    public List<EntryBean> getEntries(String userId, String parentId, int entryType) throws Exception {
        return ControllerFactory.getInstance().getEntryController(userId)
                .getEntries(userId, parentId, AuthorityType.fromInteger(entryType));
    }

    public List<EntryBean> getAllEntries(HttpServletRequest req) throws Exception {
        String loginUserId = LoginService.getInstance()
                .getUserNameFromRequest(req);

        String userId = UserService.getInstance().getCurrentUserId(loginUserId);

        return ControllerFactory.getInstance().getEntryController(userId)
                .getAllEntries(userId, NetworkHelper.getDevice(req));
    }

    /**
     * Unlike the request-based overload, the id is given directly and no device filter is passed
     * to the controller.
     */
    public List<EntryBean> getAllEntries(String loginUserId) throws Exception {
        return ControllerFactory.getInstance().getEntryController(loginUserId)
                .getAllEntries(loginUserId);
    }

    public List<EntryBean> searchEntryTree(String userId, String searchName) throws Exception {
        return ControllerFactory.getInstance().getEntryController(userId).searchEntryTree(userId, searchName);
    }

    public List<EntryBean> searchDirectoryEntryTree(String userId, String searchName) throws Exception {
        return ControllerFactory.getInstance().getEntryController(userId).searchDirectoryEntryTree(userId, searchName);
    }

    public List<EntryBean> searchDirectoryEntryTree(String userId, String searchName, int privilegeType) throws Exception {
        return ControllerFactory.getInstance().getEntryController(userId).
                searchDirectoryEntryTreeByPrivilege(userId, searchName, AuthorityType.fromInteger(privilegeType));
    }


    /**
     * Runs every registered search type and merges the hits, keeping the first bean seen for each
     * id. An empty or null search name returns an empty set without running any search.
     */
    public Set<EntryBean> searchEntryList(HttpServletRequest req, String searchName) throws Exception {
        Set<EntryBean> entryBeanSet = new HashSet<EntryBean>();
        if (!StringUtils.isNotEmpty(searchName)) {
            return entryBeanSet;

        } else {
            // Deduplication is by id rather than by EntryBean equality, so two different bean
            // objects for the same entry from two search types count once.
            Set<String> ids = new HashSet<String>();
            String userId = UserService.getInstance().getCurrentUserId(req);
            Device device = NetworkHelper.getDevice(req);

            for (BaseEntrySearchType entrySearchType : BaseEntrySearchType.getAllSearchTypes()) {
                List<EntryBean> entryBeanList = entrySearchType.searchEntryList(userId, device, searchName);
                // A search type may return null, which is treated the same as no hits.
                if (entryBeanList != null) {
                    for (EntryBean entryBean : entryBeanList) {
                        if (!ids.contains(entryBean.getId())) {
                            ids.add(entryBean.getId());
                            entryBeanSet.add(entryBean);
                        }
                    }
                }
            }
            return entryBeanSet;
        }
    }

    public List<EntryBean> getChildEntryByPrivilegeAndEntryType(String userId, String parentId, int privilegeType, int EntryType) throws Exception {
        return ControllerFactory.getInstance().getEntryController(userId).
                getChildEntryByPrivilegeAndEntryType(userId, parentId, AuthorityType.fromInteger(privilegeType), EntryType);
    }

    public List<EntryBean> getEntryTreeByEntryType(String userId, int privilegeType) throws Exception {
        return ControllerFactory.getInstance().getEntryController(userId).
                getEntryTreeByEntryType(userId, privilegeType);
    }

    /**
     * The three home-page readers share one step: createHomePageList fills in display names for
     * home pages that point at other entries before the list is returned.
     */
    public List<EntryBean> getAllHomePages(String currentUserName) throws Exception {
        List<EntryBean> list = ControllerFactory.getInstance().getEntryController(currentUserName)
                .getAllHomePages(currentUserName);
        createHomePageList(list);
        return list;
    }

    public List<EntryBean> getHomePages(String currentUserName, String parentId) throws Exception {
        List<EntryBean> list = ControllerFactory.getInstance().getEntryController(currentUserName)
                .getHomePages(currentUserName, parentId);
        createHomePageList(list);
        return list;
    }

    public List<EntryBean> getHomePages(String currentUserId, String parentId, int type) throws Exception {
        List<EntryBean> list = ControllerFactory.getInstance().getEntryController(currentUserId)
                .getHomePages(currentUserId, parentId, AuthorityType.fromInteger(type));
        createHomePageList(list);
        return list;
    }

    /**
     * Deletes each listed id through the delete strategy for its expand type and adds up the
     * counts they return; a null id array deletes nothing and returns 0.
     */
    public int deleteEntries(EntryUpdateBean entryUpdateBean) throws Exception {
        int successNum = 0;
        String[] ids = entryUpdateBean.getRemoveEntryIds();
        if (ids != null) {
            for (String id : ids) {
                Authority authority = AuthorityContext.getInstance().getAuthorityController().getById(id);
                successNum += BaseEntryDelete.fromInteger(authority.getExpandType()).deleteEntry(authority);
            }
        }
        return successNum;
    }

    /**
     * Only the first id in the bean is moved; any further ids are ignored here, unlike
     * moveEntries.
     */
    public int moveEntry(EntryMoveBean entryMoveBean) throws Exception {
        String targetId = entryMoveBean.getTargetId();
        String prevId = entryMoveBean.getPrevId();
        String[] ids = entryMoveBean.getMoveEntryIds();
        int successNum = 0;
        if (ids.length > 0) {
            Authority authority = AuthorityContext.getInstance().getAuthorityController().getById(ids[0]);
            // getNewBrotherEntries validates the move first and throws before anything is changed
            // if the target is illegal or a sibling has the same name.
            List<Authority> brotherAuthorityList = getNewBrotherEntries(targetId, authority);
            successNum += moveEntry(targetId, prevId, authority, brotherAuthorityList);
        }
        return successNum;
    }


    /**
     * Each id is validated and moved in turn, and the sibling list is fetched again for each one,
     * so it sees the sort indexes written by the previous move. As every id goes just after the
     * same prevId, moving [a, b] after p leaves p, b, a, reversing the given order.
     */
    public int moveEntries(EntryMoveBean entryMoveBean) throws Exception {
        int successNum = 0;
        String[] ids = entryMoveBean.getMoveEntryIds();
        String targetId = entryMoveBean.getTargetId();
        String prevId = entryMoveBean.getPrevId();
        if (ids != null) {
            for (String id : ids) {
                Authority authority = AuthorityContext.getInstance().getAuthorityController().getById(id);
                List<Authority> brotherAuthorityList = getNewBrotherEntries(targetId, authority);
                successNum += moveEntry(targetId, prevId, authority, brotherAuthorityList);
            }
        }
        return successNum;
    }

    /**
     * Wraps one page of entries in a map with keys page, items and hasNext. hasNext compares the
     * total with the entries up to this page: with 25 entries and size 10, page 2 gives 25 > 20,
     * true, and page 3 gives 25 > 30, false.
     */
    public Map<String, Object> getEntries(String userId, String parentId, int page, int size) throws Exception {
        DataList<EntryBean> entryBeanList = ControllerFactory.getInstance().getEntryController(userId)
                .getEntries(userId, parentId, page, size);
        List<EntryBean> list = entryBeanList.getList();
        createHomePageList(list);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", page);
        map.put("items", list);
        map.put("hasNext", entryBeanList.getTotalCount() > page * size);
        return map;
    }

    public void accessEntry(HttpServletRequest req, HttpServletResponse res,
                            String currentLoginUserId, String entryId, boolean isLookAutoClickLink) throws Exception {
        // The finally block clears ThreadLocalUtils on every exit, including each exception below,
        // so per-thread state does not outlive this access.
        try {
            Authority authority = AuthorityContext.getInstance().getAuthorityController().getById(entryId);
            // Checks run in a fixed order: existence, then view privilege, then device support,
            // and only then the preview.
            if (authority == null) {
                throw new EntryNotExistException();
            }
            // 验证权限
            if (!ControllerFactory.getInstance().getEntryController(currentLoginUserId)
                    .doesUserHasEntityAuth(currentLoginUserId, entryId, ViewAuthorityType.TYPE)) {
                String msg = InterProviderFactory.getProvider().getLocText("Fine-Dec_No_Privilege_Access_Page");
                throw new NoPrivilegeException(msg);
            }

            // 设备判断
            DeviceProcessor deviceProcessor = DeviceProcessorFactory.getInstance()
                    .getDeviceProcessor(NetworkHelper.getDevice(req));
            // When isLookAutoClickLink is true the device check is skipped entirely; otherwise a
            // device with no processor, or one whose processor rejects the entry's device type, is
            // refused.
            if (!isLookAutoClickLink
                    && (deviceProcessor == null || !deviceProcessor.supportDeviceType(authority.getDeviceType()))) {
                throw new UnsupportedDeviceException();
            }
            // The preview strategy is chosen by expand type, just as deletion is.
            BaseEntryPreview.fromInteger(authority.getExpandType()).entryPreview(authority, req, res);
        } finally {
            ThreadLocalUtils.clear();
        }
    }


    /**
     * Picks, among the user's top-level home pages, the one with the smallest sort index and
     * returns its type and per-device URLs in a map. An empty map means there is no list or no
     * entry of type 2.
     */
    public Map<String, Object> getHomePageUrl(String currentLoginUserId) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        List<EntryBean> list = ControllerFactory.getInstance().getEntryController(currentLoginUserId)
                .getHomePages(currentLoginUserId, "");
        // min starts at -1 so that the first type-2 bean is always taken; after that only a
        // strictly smaller index replaces it, so for indexes 3, 1, 1 the first bean with 1 wins.
        long min = -1L;
        HomePageBean minBean = null;
        if (list == null || list.isEmpty()) {
            return map;
        }

        for (EntryBean bean : list) {
            if (bean.getEntryType() == 2
                    && (bean.getSortIndex() < min || min < 0)) {
                min = bean.getSortIndex();
                // Beans with entry type 2 are cast to HomePageBean; createHomePageList and
                // addHomePage rely on the same pairing.
                minBean = (HomePageBean) bean;
            }
        }
        if (minBean == null) {
            return map;
        }


        map.put(HOME_PAGE_TYPE, minBean.getHomePageType());
        map.put(PC_URL, minBean.getPcHomePage());
        map.put(MOBILE_URL, minBean.getMobileHomePage());
        map.put(PAD_URL, minBean.getPadHomePage());
        // 自定义连接跳转
        if (minBean.getHomePageType() == HomePageEntryType.TYPE.toInteger()) {
            dealWithHomePageEntry(minBean.getPcHomePage(), PC_URL, map);
            dealWithHomePageEntry(minBean.getMobileHomePage(), MOBILE_URL, map);
            dealWithHomePageEntry(minBean.getPadHomePage(), PAD_URL, map);

        }
        return map;
    }

    public void addFavoriteEntry(String userId, String entryId) throws Exception {
        // Looks for an existing row for this user and entry before adding, so repeated calls leave
        // a single favorite.
        FavoriteEntryBean bean = SystemContext.getInstance().getFavoriteEntryController().
                findOne(QueryFactory.create().addRestriction(RestrictionFactory.and(
                        RestrictionFactory.eq("userId", userId), RestrictionFactory.eq("entryId", entryId)
                )));
        if (bean == null) {
            bean = new FavoriteEntryBean();
            bean.setEntryId(entryId);
            bean.setUserId(userId);
            SystemContext.getInstance().getFavoriteEntryController().add(bean);
        }
    }


    /**
     * Removes by user and entry id; removing a favorite that does not exist is passed straight to
     * the controller.
     */
    public void removeFavoriteEntry(String userId, String entryId) throws Exception {
        SystemContext.getInstance().getFavoriteEntryController().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.and(
                        RestrictionFactory.eq("userId", userId), RestrictionFactory.eq("entryId", entryId))));
    }

    /**
     * Returns the user's favorite entries in the favorites' time order, each labelled with its
     * parents' names, dropping entries the current device cannot show and favorites whose entry no
     * longer exists.
     */
    public List<EntryBean> getAllFavoriteEntries(HttpServletRequest req) throws Exception {
        List<EntryBean> entryBeans = new ArrayList<EntryBean>();
        String userId = UserService.getInstance().getCurrentUserId(req);
        List<FavoriteEntryBean> favoriteEntryBeans = SystemContext.getInstance().getFavoriteEntryController()
                .find(QueryFactory.create().addRestriction(RestrictionFactory.eq("userId", userId))
                        .addSort("time", true));
        if (favoriteEntryBeans != null) {
            Set<String> parentIds = new HashSet<String>();
            // All favorite entries are loaded in one findIn query instead of one lookup per id.
            List<Authority> entryList = AuthorityContext.getInstance().getAuthorityController().findIn("id",
                    CollectionUtil.mapToSet(favoriteEntryBeans, new CollectionUtil.MapIteratee<FavoriteEntryBean, String>() {
                        @Override
                        public String convert(FavoriteEntryBean bean) throws Exception {
                            return bean.getEntryId();
                        }
                    }), QueryFactory.create());

            for (Authority authority : entryList) {
                String fullPath = authority.getFullPath();
                if (fullPath != null) {
                    // The full path holds the ancestor ids joined by "-_-"; every ancestor id is
                    // collected so their names can be fetched in one further query.
                    parentIds.addAll(Arrays.asList(fullPath.split("-_-")));
                } else {
                    FineLoggerFactory.getLogger().error("Failed to find the parent of the " + authority.getId() + " node ");
                }
            }

            Map<String, Object> parentId2Name = new HashMap<String, Object>();
            for (Authority authority : AuthorityContext.getInstance().getAuthorityController().findIn("id",
                    parentIds, QueryFactory.create())) {
                parentId2Name.put(authority.getId(), authority.getDisplayName());
            }

            DeviceProcessor deviceProcessor = DeviceProcessorFactory.getInstance()
                    .getDeviceProcessor(NetworkHelper.getDevice(req));
            for (Authority authority : entryList) {
                // A missing full path becomes an empty array, so the entry gets an empty parent
                // name rather than failing.
                String[] allParentIds = authority.getFullPath() == null ? new String[0] : authority.getFullPath().split("-_-");
                DeviceType deviceType = authority.getDeviceType();
                // An entry is kept only when a device processor exists for the request and it
                // supports the entry's device type.
                if (deviceProcessor != null && deviceProcessor.supportDeviceType(deviceType)) {
                    EntryBean entryBean = EntryBeanBuilders.build(authority);
                    StringBuilder sb = new StringBuilder();
                    // The first id in the path is skipped and the rest are joined with "/". For
                    // path ids [r, a, b] the loop appends "A/" for a, and the last step appends
                    // "B", giving "A/B"; with one or no ids the name is empty.
                    for (int i = 1; i < allParentIds.length - 1; i++) {
                        sb.append((String) parentId2Name.get(allParentIds[i])).append("/");
                    }
                    if (allParentIds.length > 1) {
                        sb.append((String) parentId2Name.get(allParentIds[allParentIds.length - 1]));
                    }
                    entryBeans.add(entryBean.fullParentName(sb.toString()));
                }
            }

            // findIn does not keep the favorites' order, so the built beans are indexed by id and
            // then emitted again in favoriteEntryBeans order.
            Map<String, EntryBean> entryBeanMap = CollectionUtil
                    .convertToMap(entryBeans, new CollectionUtil.SafeMapIteratee<EntryBean, String>() {
                        @Override
                        public String convert(EntryBean bean) {
                            return bean.getId();
                        }
                    });

            entryBeans.clear();
            for (FavoriteEntryBean favoriteEntryBean : favoriteEntryBeans) {
                EntryBean entryBean = entryBeanMap.get(favoriteEntryBean.getEntryId());
                if (entryBean != null) {
                    entryBeans.add(entryBean);
                }
            }

        }
        return entryBeans;
    }

    /**
     * Creates a home page as the last child of its parent: getMaxSortIndex returns 0 for no
     * children, so the first home page gets index 1. The name check runs before the add, so a
     * duplicate throws and nothing is stored.
     */
    public HomePageBean addHomePage(HomePageBean bean) throws Exception {
        String pId = bean.getpId();
        long maxSortIndex = getMaxSortIndex(AuthorityContext.getInstance().getAuthorityController().findChildren(pId, QueryFactory.create()));
        Authority authority = new Authority()
                .sortIndex(maxSortIndex + 1)
                .parentId(pId)
                .displayName(bean.getText())
                .description(bean.getDescription())
                .deviceType(new DeviceType())
                .expandType(2)
                .expandDataRecord(new HomePageExpandRecord()
                        .type(HomePageType.fromInteger(bean.getHomePageType()))
                        .pcHomePage(bean.getPcHomePage())
                        .mobileHomePage(bean.getMobileHomePage())
                        .padHomePage(bean.getPadHomePage()));
        duplicatedNameCheck(bean, pId);
        AuthorityContext.getInstance().getAuthorityController().add(authority);
        // The id is read from the authority after add, and the bean is returned with the stored
        // id, sort index and entry type.
        bean.setId(authority.getId());
        bean.setSortIndex(authority.getSortIndex());
        bean.setEntryType(2);
        DecisionCacheProxy.getInstance().fireEntryChanged();
        return bean;
    }

    public void editHomePage(String id, HomePageBean bean) throws Exception {
        Authority authority = AuthorityContext.getInstance().getAuthorityController().getById(id);
        // The name check runs only when the name changes; otherwise the entry would clash with
        // itself.
        if (!ComparatorUtils.equals(authority.getDisplayName(), bean.getText())) {
            duplicatedNameCheck(bean, authority.getParentId());
        }
        authority.displayName(bean.getText()).description(bean.getDescription());
        HomePageExpandRecord record = (HomePageExpandRecord) authority.getExpandDataRecord();
        record.setType(HomePageType.fromInteger(bean.getHomePageType()));
        record.setPcHomePage(bean.getPcHomePage());
        record.setMobileHomePage(bean.getMobileHomePage());
        record.setPadHomePage(bean.getPadHomePage());
        // The authority and its home-page expand record are saved by two separate calls; both are
        // needed for the type and URLs to be stored.
        AuthorityContext.getInstance().getAuthorityController().update(authority);
        AuthorityContext.getInstance().getAuthorityController().updateExpandData(record, authority.getExpandType());
        DecisionCacheProxy.getInstance().fireEntryChanged();
    }

    /**
     * Creates a directory (expand type 3) at the end of its parent's children, then logs the
     * operation with the new directory's full display path.
     */
    public DirectoryBean addDirectory(String pId, DirectoryBean bean) throws Exception {
        long maxSortIndex = getMaxSortIndex(AuthorityContext.getInstance().getAuthorityController().findChildren(pId, QueryFactory.create()));
        Authority authority = new Authority()
                .sortIndex(maxSortIndex + 1)
                .parentId(pId)
                .displayName(bean.getText())
                .description(bean.getDescription())
                .deviceType(DeviceType.fromInteger(bean.getDeviceType()))
                .expandType(3);
        duplicatedNameCheck(bean, pId);
        AuthorityContext.getInstance().getAuthorityController().add(authority);
        bean.setSortIndex(authority.getSortIndex());
        bean.setId(authority.getId());
        bean.setEntryType(3);
        bean.setpId(pId);
        DecisionCacheProxy.getInstance().fireEntryChanged();
        // The operation log is sent after the add and the cache event, using getEntryFullPath to
        // name the directory.
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Platform_Directory_Manage", "Dec-Directory",
                getEntryFullPath(authority), "Dec-Log_Add"));
        return bean;
    }

    /**
     * Updates name, description and device type; a changed device type is pushed down to all
     * descendants before the directory itself is saved.
     */
    public void editDirectory(String id, DirectoryBean bean) throws Exception {
        Authority authority = AuthorityContext.getInstance().getAuthorityController().getById(id);
        if (!ComparatorUtils.equals(authority.getDisplayName(), bean.getText())) {
            duplicatedNameCheck(bean, authority.getParentId());
        }
        int newDeviceType = bean.getDeviceType();
        int oldDeviceType = authority.getDeviceType().toInteger();
        authority.displayName(bean.getText()).description(bean.getDescription())
                .deviceType(DeviceType.fromInteger(newDeviceType));
        if (newDeviceType != oldDeviceType) {
            // isForceUpdate is false, so only children whose computed device type actually changes
            // are rewritten and recursed into.
            recursiveUpdateChildrenEntry(id, newDeviceType, oldDeviceType, false, authority.getFullPath());
        }
        AuthorityContext.getInstance().getAuthorityController().update(authority);
        DecisionCacheProxy.getInstance().fireEntryChanged();
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Platform_Directory_Manage", "Dec-Directory",
                getEntryFullPath(authority), "Dec-Log_Update"));
    }

    /**
     * Creates a link (expand type 5) at the end of its parent's children. The name is checked
     * first, then the path for characters barred by LINK_LIMIT; either failure throws before
     * anything is stored.
     */
    public LinkBean addLink(String pId, LinkBean bean) throws Exception {
        long maxSortIndex = getMaxSortIndex(AuthorityContext.getInstance().getAuthorityController().findChildren(pId, QueryFactory.create()));
        Authority authority = new Authority()
                .sortIndex(maxSortIndex + 1)
                .parentId(pId)
                .displayName(bean.getText())
                .description(bean.getDescription())
                .deviceType(DeviceType.fromInteger(bean.getDeviceType()))
                .path(bean.getPath())
                .expandType(5);
        duplicatedNameCheck(bean, pId);
        if (WebServiceUtils.containIllegalChars(CharLimitType.LINK_LIMIT, bean.getPath())) {
            throw new SpecialCharProhibitException();
        }
        AuthorityContext.getInstance().getAuthorityController().add(authority);
        bean.setId(authority.getId());
        bean.setSortIndex(authority.getSortIndex());
        bean.setEntryType(5);
        bean.setpId(pId);
        DecisionCacheProxy.getInstance().fireEntryChanged();
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Platform_Directory_Manage", "Dec-Basic_Link",
                getEntryFullPath(authority), "Dec-Log_Add"));
        return bean;
    }

    /**
     * Same checks as addLink, but the name check is skipped when the name is unchanged; the path
     * is always checked.
     */
    public void editLink(String id, LinkBean bean) throws Exception {
        Authority authority = AuthorityContext.getInstance().getAuthorityController().getById(id);
        if (!ComparatorUtils.equals(authority.getDisplayName(), bean.getText())) {
            duplicatedNameCheck(bean, authority.getParentId());
        }
        if (WebServiceUtils.containIllegalChars(CharLimitType.LINK_LIMIT, bean.getPath())) {
            throw new SpecialCharProhibitException();
        }
        authority.displayName(bean.getText()).description(bean.getDescription())
                .deviceType(DeviceType.fromInteger(bean.getDeviceType()))
                .path(bean.getPath());
        AuthorityContext.getInstance().getAuthorityController().update(authority);
        DecisionCacheProxy.getInstance().fireEntryChanged();
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Platform_Directory_Manage", "Dec-Basic_Link",
                getEntryFullPath(authority), "Dec-Log_Update"));
    }

    /**
     * Only name and description change for file entries; device type and position stay as they
     * are.
     */
    public void editFileEntry(String id, FileBean bean) throws Exception {
        Authority authority = AuthorityContext.getInstance().getAuthorityController().getById(id);
        if (!ComparatorUtils.equals(authority.getDisplayName(), bean.getText())) {
            duplicatedNameCheck(bean, authority.getParentId());
        }
        authority.displayName(bean.getText()).description(bean.getDescription());
        AuthorityContext.getInstance().getAuthorityController().update(authority);
        DecisionCacheProxy.getInstance().fireEntryChanged();
    }

    /**
     * Returns the largest sort index in the list, or 0 for null, empty, or all indexes at or below
     * 0, so callers adding max + 1 start at 1.
     */
    public long getMaxSortIndex(List<Authority> list) throws Exception {
        long max = 0;
        if (list == null || list.isEmpty()) {
            return max;
        }
        for (Authority authority : list) {
            if (authority.getSortIndex() > max) {
                max = authority.getSortIndex();
            }
        }
        return max;
    }

    /**
     * Cover and icon are copied from the bean unchecked, so null values in the bean are stored as
     * they are.
     */
    public void editEntryCoverIcon(EntryBean entryBean) throws Exception {
        Authority authority = AuthorityContext.getInstance().getAuthorityController().getById(entryBean.getId());
        authority.setCoverId(entryBean.getCover());
        authority.setIcon(entryBean.getIcon());
        AuthorityContext.getInstance().getAuthorityController().update(authority);
        DecisionCacheProxy.getInstance().fireEntryChanged();
    }

    public List<DirectoryBean> getEntrysWithCoverIcon(String parentId) throws Exception {
        // Reads entries as the first admin user, through SuperEntryController.KEY and with a null
        // device, so the list is not narrowed to any caller's rights or device, then copies only
        // the fields needed for covers and icons.
        String adminUserId = UserService.getInstance().getAdminUserIdList().get(0);
        return CollectionUtil.map(SuperEntryController.KEY.getEntries(adminUserId, null, parentId),
                new CollectionUtil.MapIteratee<EntryBean, DirectoryBean>() {
                    @Override
                    public DirectoryBean convert(EntryBean entryBean) throws Exception {
                        DirectoryBean directoryBean = new DirectoryBean();
                        directoryBean.setId(entryBean.getId());
                        directoryBean.setText(entryBean.getText());
                        directoryBean.setIsParent(entryBean.isIsParent());
                        directoryBean.setpId(entryBean.getpId());
                        directoryBean.setEntryType(entryBean.getEntryType());
                        directoryBean.setCover(entryBean.getCover());
                        directoryBean.setIcon(entryBean.getIcon());
                        return directoryBean;
                    }
                });
    }

    /**
     * Counts every authority with expand type 2, the type addHomePage assigns.
     */
    public long getHomePageNums() throws Exception {
        QueryCondition queryCondition = QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("expandType", 2));
        return AuthorityContext.getInstance().getAuthorityController().getEntryCount(queryCondition);
    }

    public long getTerminalNums(int type, int deviceType) throws Exception {
        // DeviceUtils gives the set of device types matching the requested one; entries of the
        // given expand type whose device type is in that set are counted.
        Set<DeviceType> deviceTypes = DeviceUtils.getSupportedDeviceType(deviceType);
        QueryCondition queryCondition = QueryFactory.create()
                .addRestriction(RestrictionFactory.in("deviceType", deviceTypes))
                .addRestriction(RestrictionFactory.eq("expandType", type));
        return AuthorityContext.getInstance().getAuthorityController().getEntryCount(queryCondition);
    }

    /**
     * Throws DuplicatedNameException when any child of parentId has exactly the bean's text as its
     * display name.
     */
    private void duplicatedNameCheck(EntryBean bean, String parentId) throws Exception {
        List<Authority> sameNameAuthorities = AuthorityContext.getInstance().getAuthorityController().findChildren(
                parentId, QueryFactory.create().addRestriction(RestrictionFactory.eq("displayName", bean.getText()))
        );
        if (!sameNameAuthorities.isEmpty()) {
            throw new DuplicatedNameException();
        }
    }

    private void dealWithHomePageEntry(String entryId, String type, Map<String, Object> map) throws Exception {
        Authority authority = AuthorityContext.getInstance().getAuthorityController().getById(entryId);
        // Only links are rewritten; a missing entry or any other type leaves the map's values
        // unchanged.
        if (authority != null && authority.getExpandType() == 5) {
            map.put(type + ENTRY_TYPE, 5);
            map.put(type, authority.getPath());
        }
    }

    /**
     * Returns an empty string when the entry no longer exists, so a dangling home-page reference
     * shows a blank name instead of failing.
     */
    private String getHomePageDisplayName(String entryId) throws Exception {
        Authority authority = AuthorityContext.getInstance().getAuthorityController().getById(entryId);
        if (authority != null) {
            return authority.getDisplayName();
        }
        return "";
    }

    /**
     * Fills, in place, the per-device display names of home pages whose type refers to other
     * entries; other beans are left untouched.
     */
    private void createHomePageList(List<EntryBean> list) throws Exception {
        for (EntryBean bean : list) {
            if (bean.getEntryType() == 2) {
                HomePageBean homePageBean = (HomePageBean) bean;
                if (homePageBean.getHomePageType() == HomePageEntryType.TYPE.toInteger()) {
                    homePageBean.setPcHomePageText(getHomePageDisplayName(homePageBean.getPcHomePage()));
                    homePageBean.setMobileHomePageText(getHomePageDisplayName(homePageBean.getMobileHomePage()));
                    homePageBean.setPadHomePageText(getHomePageDisplayName(homePageBean.getPadHomePage()));
                }
            }
        }
    }

    // 递归子文件夹，更新文件夹及下面的节点的终端显示设置
    private void recursiveUpdateChildrenEntry(String id, int deviceType, int oldDeviceType, boolean isForceUpdate, String fullPath) throws Exception {
        // Recomputes the device type of every child and, for child directories, of deeper levels
        // too. It also rewrites each updated child's full path as the parent's full path plus the
        // parent id.
        List<Authority> authorities = AuthorityContext.getInstance().getAuthorityController().findChildren(
                id, QueryFactory.create()
        );
        if (authorities.isEmpty()) {
            return;
        }
        for (Authority authority : authorities) {
            int oldChildDevType = authority.getDeviceType().toInteger();
            // The child keeps only bits it shared with the old parent that the change left alone,
            // and gains every bit newly added to the parent; bits the parent dropped are dropped.
            // The two terms never share a bit, so + acts as OR. Parent 3 to 5 with child 3: (6 &
            // 5) = 4; bits unchanged within supportAll's mask include 1, and 3 & 3 = 3, so 1 is
            // kept, giving 5.
            int newChildDevType = ((deviceType ^ oldDeviceType) & deviceType) + ((deviceType ^ oldDeviceType ^
                    new DeviceType().supportAll().toInteger()) & (oldChildDevType & oldDeviceType));
            // update child's deviceType
            if (newChildDevType != oldChildDevType || isForceUpdate) {
                authority.deviceType(DeviceType.fromInteger(newChildDevType)).
                        fullPath(fullPath + "-_-" + id);
                AuthorityContext.getInstance().getAuthorityController().update(authority);
                // Children of other expand types have no children of their own to update, so only
                // directories (expand type 3) recurse, using the child's old and new types as the
                // next level's parent pair.
                if (authority.getExpandType() == 3) {
                    // if the child is directory, update the grand child
                    recursiveUpdateChildrenEntry(authority.getId(), newChildDevType, oldChildDevType, isForceUpdate, authority.getFullPath());
                }
            }

        }
    }

    /**
     * 移动节点
     *
     * @param targetId   目标节点
     * @param prevId     上一个节点，若为null，则放到开头
     * @param authority  移动节点
     * @param brotherEty 目标的兄节点
     * @return 更新的节点数
     */
    private int moveEntry(String targetId, String prevId, Authority authority, List<Authority> brotherEty) throws Exception {
        // 更新的节点数
        int successNum = 0;
        // A move to a different parent forces every descendant's device type and full path to be
        // rewritten, since their path changes even when their device type does not.
        boolean isForceUpdate = !ComparatorUtils.equals(authority.getParentId(), targetId);
        // 移动到新的父节点下
        if (isForceUpdate) {
            // 设置旧的父节点重新排列
            List<Authority> oldParentBrotherList = AuthorityContext.getInstance().getAuthorityController()
                    .findChildren(authority.getParentId(),
                            QueryFactory.create().addSort("sortIndex")
                                    .addRestriction(RestrictionFactory.neq("id", authority.getId())));
            // Closes the gap in the old parent by renumbering its remaining children 1..n.
            successNum += reorderEntries(oldParentBrotherList);
            authority.setParentId(targetId);
            // -1 never equals a 1-based position, so reorderEntries always writes the moved entry
            // when it changes parent.
            authority.setSortIndex(-1L);
        }
        // 寻找上一个节点的位置
        int prevIndex = -1;
        // A prevId that is null or not among the siblings leaves prevIndex at -1, which puts the
        // entry first.
        for (int i = 0; i < brotherEty.size(); i++) {
            if (ComparatorUtils.equals(prevId, brotherEty.get(i).getId())) {
                prevIndex = i;
                break;
            }
        }
        brotherEty.add(prevIndex + 1, authority);
        Authority parentEty = AuthorityContext.getInstance().getAuthorityController().getById(targetId);
        int authorityDevType = authority.getDeviceType().toInteger();
        // The moved entry keeps only the device bits its new parent also has: own type 6 under a
        // parent with 3 becomes 2.
        int newDevType = authorityDevType & parentEty.getDeviceType().toInteger();
        authority.setDeviceType(DeviceType.fromInteger(newDevType));
        // A parent with no full path is treated as the top of the chain, so the child's path is
        // just the parent id.
        String fullPath = StringUtils.isEmpty(parentEty.getFullPath()) ? targetId
                : (parentEty.getFullPath() + "-_-" + targetId);
        authority.setFullPath(fullPath);
        if (authority.getExpandType() == 3) {
            recursiveUpdateChildrenEntry(authority.getId(), newDevType, authorityDevType, isForceUpdate, fullPath);
        }
        // Renumbers the new sibling list, which now includes the moved entry, and adds those
        // writes to the count.
        successNum += reorderEntries(brotherEty);
        DecisionCacheProxy.getInstance().fireEntryChanged();
        return successNum;
    }

    /**
     * Validates the move and returns the target's current children sorted by sortIndex, without
     * the moving entry. Leaving it out lets a move within the same parent pass the name check and
     * then be re-inserted at its new place.
     */
    private List<Authority> getNewBrotherEntries(String targetId, Authority authority) throws Exception {
        if (!checkRemovable(targetId, authority)) {
            throw new EntryNotRemovableException();
        }
        // 按排序取目标节点下的子节点
        List<Authority> brotherAuthorityList = AuthorityContext.getInstance().getAuthorityController()
                .findChildren(targetId,
                        QueryFactory.create().addSort("sortIndex")
                                .addRestriction(RestrictionFactory.neq("id", authority.getId())));
        //  同级别下是否有同名节点
        for (Authority tempAuthority : brotherAuthorityList) {
            if (ComparatorUtils.equals(authority.getDisplayName(), tempAuthority.getDisplayName())) {
                throw new DuplicatedNameException();
            }
        }
        return brotherAuthorityList;
    }

    /**
     * Rejects a target that is missing, a home page placed anywhere other than the home-page root,
     * any other entry placed under that root, and a target that is the entry itself or one of its
     * descendants.
     */
    private boolean checkRemovable(String targetId, Authority authority) throws Exception {
        // 目标节点必须存在
        Authority temp = AuthorityContext.getInstance().getAuthorityController().getById(targetId);
        if (temp == null) {
            return false;
        }
        // 非主页节点不能挂在主页根下
        if (authority.getExpandType() != 2
                && ComparatorUtils.equals(temp.getId(), "decision-homepage-root")) {
            return false;
        }
        // 主页只能挂在主页根下
        if (authority.getExpandType() == 2
                && !ComparatorUtils.equals(temp.getId(), "decision-homepage-root")) {
            return false;
        }
        // Walks from the target up through its parents until getById returns null; meeting the
        // moved entry on the way means the move would create a cycle.
        while (temp != null) {
            // 是否挂载到自己下
            if (ComparatorUtils.equals(temp.getId(), authority.getId())) {
                return false;
            }
            temp = AuthorityContext.getInstance().getAuthorityController().getById(temp.getParentId());
        }
        return true;
    }


    /**
     * Gives the listed entries sort indexes 1..n in list order, writing only those that differ,
     * and returns how many were written. [5, 2, -1] becomes 1, 2, 3 with 3 writes; [1, 2, 3] needs
     * none.
     */
    private int reorderEntries(List<Authority> brotherAuthority) throws Exception {
        int successNum = 0;
        for (int i = 0; i < brotherAuthority.size(); i++) {
            Authority tempEty = brotherAuthority.get(i);
            long shouldSortIndex = i + 1;
            if (shouldSortIndex != tempEty.getSortIndex()) {
                tempEty.setSortIndex(shouldSortIndex);
                AuthorityContext.getInstance().getAuthorityController().update(tempEty);
                successNum++;
            }
        }
        return successNum;
    }
}
