/*
 * Converts an entity's authority records into portable carrier beans on export, and on import
 * resolves those carriers back to local ids. exportEntityAuthorities sorts each entity's records
 * into department-role, custom-role, user and post carriers, and getDepRoleCarrierBean turns a
 * department role into a root-first path of department names. checkAuthorityCarriersValid later
 * looks each carrier up by name or by path through the AuthorityContext controllers. It sets the
 * carrier's id and fullNameValid flag in place. Names rather than ids travel between systems, so
 * the import side can only match what the export side wrote.
 */
package com.fr.decision.webservice.bean.data.transfer.builder;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityAuthoritiesBean;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityAuthorityCarrierBean;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityAuthorityDetailBean;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractTransferDataBuilder implements TransferDataBuilder {

    /**
     * Default for builders without spreadsheet dependencies: it returns a new empty mutable list,
     * which buildExportData appends to an existing dependency list.
     */
    @Override
    public List<TransferEntityDependencyBean> exportExcelDependencies(String entityId) throws Exception {
        return new ArrayList<>();
    }

    /**
     * Produces one TransferEntityAuthoritiesBean per map entry, keyed by the entry's detail bean,
     * with that entry's records sorted into four carrier lists by RoleType. A record whose role,
     * user or post no longer resolves is dropped silently. A record of any other RoleType is
     * logged and dropped, so the output can hold fewer carriers than there were records. Entry
     * order follows the map's iteration order.
     */
    public List<TransferEntityAuthoritiesBean> exportEntityAuthorities(Map<TransferEntityAuthorityDetailBean, List<AuthorityRecord>> authorityRecordMap) throws Exception {
        List<TransferEntityAuthoritiesBean> authoritiesBeanList = new ArrayList<TransferEntityAuthoritiesBean>();
        Set<Map.Entry<TransferEntityAuthorityDetailBean, List<AuthorityRecord>>> entrySet = authorityRecordMap.entrySet();
        for (Map.Entry<TransferEntityAuthorityDetailBean, List<AuthorityRecord>> entry : entrySet) {
            List<AuthorityRecord> authoritiesList = entry.getValue();
            List<TransferEntityAuthorityCarrierBean> depRoleCarrierBeans = new ArrayList<TransferEntityAuthorityCarrierBean>();
            List<TransferEntityAuthorityCarrierBean> customRoleCarrierBeans = new ArrayList<TransferEntityAuthorityCarrierBean>();
            List<TransferEntityAuthorityCarrierBean> userCarrierBeans = new ArrayList<TransferEntityAuthorityCarrierBean>();
            List<TransferEntityAuthorityCarrierBean> postCarrierBeans = new ArrayList<TransferEntityAuthorityCarrierBean>();
            for (AuthorityRecord authority : authoritiesList) {
                RoleType roleType = authority.getRoleType();
                String roleId = authority.getRoleId();
                if (roleType == RoleType.DEP) {
                    DepRole depRole = AuthorityContext.getInstance().getDepartmentController().getDepRoleById(roleId);
                    if (null == depRole) {
                        continue;
                    }
                    depRoleCarrierBeans.add(getDepRoleCarrierBean(depRole));
                } else if (roleType == RoleType.CUSTOM) {
                    CustomRole customRole = AuthorityContext.getInstance().getCustomRoleController().getById(roleId);
                    if (null == customRole) {
                        continue;
                    }
                    // Custom roles travel by name alone: the name is both the carrier name and its
                    // one-element full path, and checkAuthorityCarriersValid matches it against
                    // the name column.
                    String customRoleId = customRole.getName();
                    String[] customRoleIdArray = {customRoleId};
                    customRoleCarrierBeans.add(new TransferEntityAuthorityCarrierBean(customRoleId, customRoleIdArray));
                } else if (roleType == RoleType.USER) {
                    User user = AuthorityContext.getInstance().getUserController().getById(roleId);
                    if (null == user) {
                        continue;
                    }
                    // Users carry the display name as the carrier name but the login userName as
                    // the full path; on import the name is passed through
                    // WebServiceUtils.getUsernameByText before the userName lookup.
                    String uniqueUsername = user.getDisplayName();
                    String[] uniqueUsernameArray = {user.getUserName()};
                    userCarrierBeans.add(new TransferEntityAuthorityCarrierBean(uniqueUsername, uniqueUsernameArray));
                } else if (roleType == RoleType.POST) {
                    Post post = AuthorityContext.getInstance().getPostController().getById(roleId);
                    if (null == post) {
                        continue;
                    }
                    // Posts use the same name-only scheme as custom roles.
                    String firstLevelPostId = post.getName();
                    String[] firstLevelPostIdArray = {firstLevelPostId};
                    postCarrierBeans.add(new TransferEntityAuthorityCarrierBean(firstLevelPostId, firstLevelPostIdArray));
                } else {
                    FineLoggerFactory.getLogger().error("roleType cannot match.");
                }
            }
            // All four lists are set even when empty, so the import-side loops can iterate them
            // without null checks.
            TransferEntityAuthoritiesBean authoritiesBean = new TransferEntityAuthoritiesBean(entry.getKey());
            authoritiesBean.setDeposts(depRoleCarrierBeans);
            authoritiesBean.setUsers(userCarrierBeans);
            authoritiesBean.setRoles(customRoleCarrierBeans);
            authoritiesBean.setPosts(postCarrierBeans);
            authoritiesBeanList.add(authoritiesBean);
        }
        return authoritiesBeanList;
    }

    /**
     * Builds the carrier for a department role. The name is the department name, or
     * "department-post" when the role is bound to a post, and fullName is the path from the root
     * marker down to the role. Example: the role for post Mgr in department Sales under top-level
     * East collects [createUniquePostId(Sales, Mgr), Sales, East, decision-dep-root], which
     * reversal turns into [decision-dep-root, East, Sales, createUniquePostId(Sales, Mgr)], with
     * name Sales-Mgr.
     */
    public TransferEntityAuthorityCarrierBean getDepRoleCarrierBean(DepRole depRole) throws Exception {
        TransferEntityAuthorityCarrierBean depRoleBean = new TransferEntityAuthorityCarrierBean();
        // The root department role has no department; it maps to the one-element path that
        // checkDepRoleCarrierBean recognises when the length is 1.
        if ("decision-dep-role-root".equals(depRole.getId())) {
            depRoleBean.setName("decision-dep-root");
            depRoleBean.setFullName(new String[]{"decision-dep-root"});
            return depRoleBean;
        }
        String depId = depRole.getDepartmentId();
        String postId = depRole.getPostId();
        Department department = AuthorityContext.getInstance().getDepartmentController().getById(depId);
        String depRoleId = department.getName();
        depRoleBean.setName(depRoleId);
        // Segments are gathered leaf first and reversed at the end, so the post segment has to be
        // added before any department name.
        List<String> depRoleIdList = new LinkedList<String>();
        if (StringUtils.isNotEmpty(postId)) {
            Post post = AuthorityContext.getInstance().getPostController().getById(postId);
            String postDepRoleId = WebServiceUtils.createUniquePostId(depRoleId, post.getName());
            depRoleIdList.add(postDepRoleId);
            depRoleBean.setName(depRoleId + "-" + post.getName());
        }
        depRoleIdList.add(depRoleId);
        // 有 parent 说明非该部门系统根目录
        while (null != (department = AuthorityContext.getInstance().getDepartmentController().findParent(department.getId()))) {
            depRoleIdList.add(department.getName());
        }
        // The root marker is appended last so that it lands at index 0 after reversal;
        // checkDepRoleCarrierBean skips that index.
        depRoleIdList.add("decision-dep-root");
        Collections.reverse(depRoleIdList);
        String[] depRoleIds = depRoleIdList.toArray(new String[0]);
        depRoleBean.setFullName(depRoleIds);
        return depRoleBean;
    }

    /**
     * Resolves imported carriers against local authority data and mutates each one in place: a
     * match sets its id and sets fullNameValid to true, and no match sets fullNameValid to false.
     * Custom roles and posts match on name, users on the username derived from the carrier name,
     * and department roles by walking their full path. Null or empty input does nothing. The four
     * carrier lists of each bean are iterated directly, so they must be non-null.
     */
    public void checkAuthorityCarriersValid(List<TransferEntityAuthoritiesBean> authoritiesBeans) throws Exception {
        if (null == authoritiesBeans || authoritiesBeans.isEmpty()) {
            return;
        }
        for (TransferEntityAuthoritiesBean authoritiesBean : authoritiesBeans) {
            List<TransferEntityAuthorityCarrierBean> depRoleCarrierBeans = authoritiesBean.getDeposts();
            for (TransferEntityAuthorityCarrierBean depRoleCarrierBean : depRoleCarrierBeans) {
                checkDepRoleCarrierBean(depRoleCarrierBean);
            }
            List<TransferEntityAuthorityCarrierBean> customRoleCarrierBeans = authoritiesBean.getRoles();
            for (TransferEntityAuthorityCarrierBean customRoleCarrierBean : customRoleCarrierBeans) {
                CustomRole role = AuthorityContext.getInstance().getCustomRoleController()
                        .findOne(QueryFactory.create().addRestriction(RestrictionFactory.eq("name", customRoleCarrierBean.getName())));
                if (null != role) {
                    customRoleCarrierBean.setFullNameValid(true);
                    customRoleCarrierBean.setId(role.getId());
                } else {
                    customRoleCarrierBean.setFullNameValid(false);
                }
            }
            List<TransferEntityAuthorityCarrierBean> userCarrierBeans = authoritiesBean.getUsers();
            for (TransferEntityAuthorityCarrierBean userCarrierBean : userCarrierBeans) {
                String userId = WebServiceUtils.getUsernameByText(userCarrierBean.getName());
                User user = AuthorityContext.getInstance().getUserController()
                        .findOne(QueryFactory.create().addRestriction(RestrictionFactory.eq("userName", userId)));
                if (null != user) {
                    userCarrierBean.setFullNameValid(true);
                    userCarrierBean.setId(user.getId());
                } else {
                    userCarrierBean.setFullNameValid(false);
                }
            }
            List<TransferEntityAuthorityCarrierBean> firstLevelPostCarrierBeans = authoritiesBean.getPosts();
            for (TransferEntityAuthorityCarrierBean postCarrierBean : firstLevelPostCarrierBeans) {
                Post post = AuthorityContext.getInstance().getPostController()
                        .findOne(QueryFactory.create().addRestriction(RestrictionFactory.eq("name", postCarrierBean.getName())));
                if (null != post) {
                    postCarrierBean.setFullNameValid(true);
                    postCarrierBean.setId(post.getId());
                } else {
                    postCarrierBean.setFullNameValid(false);
                }
            }
        }
    }

    /**
     * Walks fullName from index 1 downward, where each segment names a child of the department
     * found for the previous segment. The carrier is marked valid only when every segment
     * resolves. Example: [decision-dep-root, East, Sales] finds East, then Sales under East, then
     * takes Sales's department role with an empty post id.
     */
    private void checkDepRoleCarrierBean(TransferEntityAuthorityCarrierBean depRoleCarrierBean) throws Exception {
        String[] fullNames = depRoleCarrierBean.getFullName();
        // The flag is cleared first so that every early return below leaves the carrier invalid.
        depRoleCarrierBean.setFullNameValid(false);
        if (ArrayUtils.isEmpty(fullNames)) {
            FineLoggerFactory.getLogger().error("dep role fullNames is null.");
            return;
        }
        int len = fullNames.length;
        // A single-element path is valid only as the root marker; any other single name leaves the
        // carrier invalid.
        if (len == 1) {
            if ("decision-dep-root".equals(fullNames[0])) {
                depRoleCarrierBean.setId("decision-dep-role-root");
                depRoleCarrierBean.setFullNameValid(true);
            }
            return;
        }
        // The first lookup uses this fresh Department's id as the parent id; each later iteration
        // replaces it with the department just found.
        Department department = new Department();
        for (int i = 1; i < len; i++) {
            String fullName = fullNames[i];
            // Only the last segment can name a post, and only when it contains "@@@". The post
            // name is the text after the first separator, up to the next one if present. It is
            // looked up among the posts of the department found so far, and the first matching
            // post is used.
            if (i == len - 1 && fullName.contains("@@@")) {
                // 找到部门下面的岗位
                String postName = fullName.split("@@@", -1)[1];
                List<Post> posts = AuthorityContext.getInstance().getPostController()
                        .findByDepartment(department.getId(), QueryFactory.create().addRestriction(RestrictionFactory.eq("name", postName)));
                if (null == posts || posts.isEmpty()) {
                    return;
                }
                Post post = posts.get(0);
                DepRole depRole = AuthorityContext.getInstance().getDepartmentController().getDepRole(department.getId(), post.getId());
                depRoleCarrierBean.setId(depRole.getId());
                depRoleCarrierBean.setFullNameValid(true);
            } else {
                List<Department> departments = AuthorityContext.getInstance().getDepartmentController()
                        .findChildren(department.getId(), QueryFactory.create().addRestriction(RestrictionFactory.eq("name", fullName)));
                // A missing department at any level ends the walk and leaves the carrier invalid.
                if (null == departments || departments.isEmpty()) {
                    return;
                }
                department = departments.get(0);
                // 找到了最后一级部门说明部门找对了
                if (i == len - 1) {
                    // 部门角色寻找下面没有岗位的角色
                    DepRole depRole = AuthorityContext.getInstance().getDepartmentController().getDepRole(department.getId(), "");
                    depRoleCarrierBean.setId(depRole.getId());
                    depRoleCarrierBean.setFullNameValid(true);
                }
            }
        }

    }

}
