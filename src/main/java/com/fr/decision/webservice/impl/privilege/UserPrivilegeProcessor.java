/*
 * Turns a user's stored authority entries into PrivilegeBean and CarrierBean results for privilege
 * queries, and writes a user's authority changes back either through the internal authority
 * controller or through an external privilege type looked up by its id. Every read path passes
 * each authority's detail list through getPrivilegeFromAuthorityDetails, which keeps one value
 * entry per detail and groups the detail sources by privilege type and value. Update paths load
 * the old details first, call the inherited cleanChildrenAuthority, then write each detail. A
 * change is recorded only when the update is not inherited and the detail differs from the old
 * value.
 */
package com.fr.decision.webservice.impl.privilege;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.DepItem;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.webservice.bean.PageBean;
import com.fr.decision.webservice.bean.authority.CarrierBean;
import com.fr.decision.webservice.bean.authority.PrivilegeBean;
import com.fr.decision.webservice.bean.authority.PrivilegeDetailBean;
import com.fr.decision.webservice.bean.authority.PrivilegeSourceBean;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.impl.privilege.external.ExternalPrivilegeType;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.decision.webservice.utils.UserQueryUtils;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles the user role type: it answers to the processor type "user" and RoleType.USER, and
 * relies on helpers inherited from RoleTypePrivilegeProcessor for cleanup, change detection,
 * records and paging.
 */
public class UserPrivilegeProcessor extends RoleTypePrivilegeProcessor {
    public static final String TYPE = "user";


    @Override
    public String processorType() {
        return TYPE;
    }

    @Override
    public RoleType roleType() {
        return RoleType.USER;
    }

    @Override
    public QueryCondition createQueryCondition(List<String> ids) {
        // The ids go through a HashSet, so duplicates collapse before the in-restriction is built;
        // for example ["a","a","b"] becomes {a, b}.
        return QueryFactory.create().addRestriction(RestrictionFactory.in("id", new HashSet<>(ids)));
    }

    @Override
    public List<PrivilegeBean> getAuthorityEntity(String id, Integer[] expandTypes, QueryCondition condition) throws Exception {
        QueryCondition queryCondition = condition;
        // A null condition is replaced by an empty query, so the expandType restriction below
        // always has a condition to attach to.
        if (queryCondition == null) {
            queryCondition = QueryFactory.create();
        }
        // When expandTypes is null, no lookup runs and an empty list is returned.
        if (expandTypes != null) {
            // Each expand type becomes an equality restriction, and they are joined with OR so an
            // authority of any listed type matches; for example [1, 2] gives expandType=1 OR
            // expandType=2, which is then added to the caller's condition.
            List<Restriction> or = new ArrayList<>();
            for (int expandType : expandTypes) {
                or.add(RestrictionFactory.eq("expandType", expandType));
            }
            queryCondition = queryCondition.addRestriction(RestrictionFactory.or(or));
            List<Authority> users = AuthorityContext.getInstance().getAuthorityController().findByUser(id, queryCondition);
            // A null result from the controller falls through to the empty list below.
            if (users != null) {
                List<PrivilegeBean> ret = new ArrayList<>();
                for (Authority user : users) {
                    PrivilegeBean privilegeBean = getPrivilegeFromAuthorityDetails(user.getAuthorityDetailList());
                    // The id is set here because the helper builds the bean only from details and
                    // never sees the authority's id.
                    privilegeBean.setId(user.getId());
                    ret.add(privilegeBean);
                }
                return ret;
            }
        }
        return new ArrayList<>();
    }

    @Override
    public void updateAuthority(String operatorId, String userId, String id, AuthorityDetail[] details, UpdatePrivilegeClearOption clearOption, boolean inherited) throws Exception {
        // The old details are read before anything is changed, so detailChanged compares each new
        // detail against the state before this update; only the first authority found is used.
        List<Authority> oldAuthorities = AuthorityContext.getInstance().getAuthorityController().findByUser(userId, QueryFactory.create().addRestriction(RestrictionFactory.eq("id", id)));
        List<AuthorityDetail> oldValue = new ArrayList<>();
        if (!oldAuthorities.isEmpty()) {
            oldValue = oldAuthorities.get(0).getAuthorityDetailList();
        }
        // Child authorities are cleaned before the new values are written; passing null as the
        // last argument selects the internal store rather than an external type.
        cleanChildrenAuthority(operatorId, userId, RoleType.USER, id, details, null);
        for (AuthorityDetail detail : details) {
            AuthorityContext.getInstance().getAuthorityController().setUserAuthorityValue(userId, detail.getAuthorityValue(), id, detail.getAuthorityType(), clearOption.isClearChildNodeAuth());
            // Inherited updates write values but never create a record, and unchanged details are
            // not recorded either.
            if (!inherited && detailChanged(detail, oldValue)) {
                recordInternalAuthoritySetting(userId, id, detail);
            }
        }
    }

    @Override
    public List<PrivilegeBean> getExternalAuthorityEntity(String id, String extraTypeId, QueryCondition condition) throws Exception {
        // The external type is resolved from extraTypeId and used directly for the lookup by user.
        BaseAuthority[] users = RoleTypePrivilegeProcessFactory.getExternalType(extraTypeId).findByUser(id, condition);
        if (users != null) {
            List<PrivilegeBean> ret = new ArrayList<>();
            for (BaseAuthority user : users) {
                PrivilegeBean privilegeBean = getPrivilegeFromAuthorityDetails(user.getAuthorityDetailList());
                privilegeBean.setId(user.getId());
                ret.add(privilegeBean);
            }
            return ret;
        }
        return new ArrayList<>();
    }

    @Override
    public void updateExternalAuthority(String operatedId, String userId, String id, AuthorityDetail[] details, String extraTypeId, UpdatePrivilegeClearOption clearOption, boolean inherited) throws Exception {
        // The old details come from the same external type as the update, and they are read before
        // cleanup and writes, as in the internal path.
        BaseAuthority[] oldAuthorities = RoleTypePrivilegeProcessFactory.getExternalType(extraTypeId).findByUser(userId, QueryFactory.create().addRestriction(RestrictionFactory.eq("id", id)));
        List<AuthorityDetail> oldValue = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(oldAuthorities)) {
            oldValue = oldAuthorities[0].getAuthorityDetailList();
        }
        ExternalPrivilegeType externalPrivilegeType = RoleTypePrivilegeProcessFactory.getExternalType(extraTypeId);
        // The external type is passed here so cleanup works on that type's store instead of the
        // internal one.
        cleanChildrenAuthority(operatedId, userId, RoleType.USER, id, details, externalPrivilegeType);
        for (AuthorityDetail detail : details) {
            // Unlike the internal path, the whole clear option is passed on, not just the
            // child-node flag.
            externalPrivilegeType.updateByUser(userId, id, detail, clearOption);
            if (!inherited && detailChanged(detail, oldValue)) {
                recordExternalAuthoritySetting(userId, extraTypeId, id, detail);
            }
        }
    }

    @Override
    public List<PrivilegeBean> getRolePrivilegesByEntity(String roleId, Set<String> entityIds) throws Exception {
        // Finds users holding an authority on roleId, limited to the given user ids, and converts
        // each user's details into a bean.
        List<User> users = AuthorityContext.getInstance().getUserController().findByAuthority(roleId, QueryFactory.create().addRestriction(RestrictionFactory.in("id", entityIds)));
        return createPrivilegeListFromUsers(users);
    }

    @Override
    public List<PrivilegeBean> getRolePrivilegesByExternalEntity(String roleId, String extraTypeId, Set<String> entityIds) throws Exception {
        ExternalPrivilegeType externalPrivilegeType = RoleTypePrivilegeProcessFactory.getExternalType(extraTypeId);
        // The external type's class narrows the lookup to authorities of that external kind.
        List<User> users = AuthorityContext.getInstance().getUserController().findByAuthority(roleId, externalPrivilegeType.externalClass(), QueryFactory.create().addRestriction(RestrictionFactory.in("id", entityIds)));
        return createPrivilegeListFromUsers(users);
    }

    @Override
    public PageBean<CarrierBean> getCarriersByEntity(String roleId, QueryCondition condition, String matcher, int pageType, int pageSize) throws Exception {
        List<User> users = new ArrayList<>();
        // On page type 1 with a non-empty matcher, the users returned for the exact-match
        // condition are placed in front of the paged results. The caller's condition must be
        // non-null here because its restriction is copied onto the exact-match query.
        if (pageType == 1) {
            if (StringUtils.isNotEmpty(matcher)) {
                QueryCondition exactlyCon = UserQueryUtils.getUserConditionOnlyPerfectMatch(matcher, QueryFactory.create()).addRestriction(condition.getRestriction());
                users.addAll(AuthorityContext.getInstance().getUserController().findByAuthority(roleId, exactlyCon));
            }
        }

        // The paged query uses the excluded-match condition built from the same matcher. The
        // next-page flag comes only from this query, so the extra exact-match users on page 1 do
        // not count toward pageSize.
        QueryCondition pageCondition = UserQueryUtils.getUserConditionExcludedPerfectMatch(matcher, getPageCondition(pageType, pageSize, condition));
        PageBean<User> pageUsers = generateHasNext(pageSize, AuthorityContext.getInstance().getUserController().findByAuthority(roleId, pageCondition));
        users.addAll(pageUsers.getItems());
        return new PageBean<>(createCarrierListFromUsers(users), pageUsers.isNext());
    }

    @Override
    public PageBean<CarrierBean> getCarriersByExternalEntity(String roleId, String extraTypeId, QueryCondition condition, String matcher, int pageType, int pageSize) throws Exception {
        List<User> users = new ArrayList<>();
        ExternalPrivilegeType externalPrivilegeType = RoleTypePrivilegeProcessFactory.getExternalType(extraTypeId);
        // Same two-step assembly as the internal version: exact matches first on page type 1, then
        // the paged users, with both queries limited to the external type's class.
        if (pageType == 1) {
            if (StringUtils.isNotEmpty(matcher)) {
                QueryCondition exactlyCon = UserQueryUtils.getUserConditionOnlyPerfectMatch(matcher, QueryFactory.create()).addRestriction(condition.getRestriction());
                users.addAll(AuthorityContext.getInstance().getUserController().findByAuthority(roleId, externalPrivilegeType.externalClass(), exactlyCon));
            }
        }

        QueryCondition pageCondition = UserQueryUtils.getUserConditionExcludedPerfectMatch(matcher, getPageCondition(pageType, pageSize, condition));
        PageBean<User> pageUsers = generateHasNext(pageSize, AuthorityContext.getInstance().getUserController().findByAuthority(roleId, externalPrivilegeType.externalClass(), pageCondition));
        users.addAll(pageUsers.getItems());
        return new PageBean<CarrierBean>(createCarrierListFromUsers(users), pageUsers.isNext());
    }

    @Override
    public List<AuthorityRecord> getAuthorityRecord(String id, Integer[] expandTypes) throws Exception {
        // Record lookup is delegated to the authority controller, with the role type fixed to
        // USER.
        return AuthorityContext.getInstance().getAuthorityController().findAuthorityRecordByRoleId(id, RoleType.USER, expandTypes);
    }

    @Override
    public List<AuthorityRecord> getExternalAuthorityRecord(String id, String extraTypeId) throws Exception {
        ExternalPrivilegeType externalPrivilegeType = RoleTypePrivilegeProcessFactory.getExternalType(extraTypeId);
        // An unknown external type id gives an empty list instead of a lookup.
        return externalPrivilegeType != null ?
                externalPrivilegeType.findAuthorityRecordByRoleId(id, RoleType.USER) :
                new ArrayList<AuthorityRecord>();
    }

    @Override
    public void clearAuthority(String userId, Integer[] expandTypes) throws Exception {
        // Each expand type is cleared by its own controller call, one after another.
        for (int expandType : expandTypes) {
            AuthorityContext.getInstance().getAuthorityController().clearUserAuthorityOfExpandType(userId, expandType);
        }
    }

    @Override
    public void clearExternalAuthority(String userId, String externalTypeId) throws Exception {
        // Removes all of this user's authorities held by the given external type.
        RoleTypePrivilegeProcessFactory.getExternalType(externalTypeId).clearByUser(userId);
    }

    @Override
    public String getCarrierNameByCarrierId(String id) throws Exception {
        // The carrier name is the display name of the user found by id.
        return UserService.getInstance().getUserByUserId(id).getDisplayName();
    }

    /**
     * 根据authoritydetialList生成PrivlegeBean的工具方法
     * @param details details
     * @return PrivlegeBean
     */
    private PrivilegeBean getPrivilegeFromAuthorityDetails(List<AuthorityDetail> details) {
        // Every detail adds a value entry, but source beans are grouped by their (type, value)
        // pair. For example, two details with type 1 and value 2, one from a custom role and one
        // from a post, share one source bean that holds both the role name and the post name.
        PrivilegeBean bean = new PrivilegeBean();
        List<PrivilegeDetailBean> detailBeans = new ArrayList<>();
        List<PrivilegeSourceBean> sourceBeans = new ArrayList<>();

        for (AuthorityDetail authorityDetail : details) {
            int privilegeType = authorityDetail.getAuthorityType().toInteger();
            int privilegeValue = authorityDetail.getAuthorityValue().toInteger();
            detailBeans.add(new PrivilegeDetailBean(privilegeType, privilegeValue));
            // A FAKE detail still appears in the values array but adds no source entry.
            if (authorityDetail.getAuthorityValue() == AuthorityValue.FAKE) {
                continue;
            }
            PrivilegeSourceBean privilegeSourceBean = getPrivilegeSourceFromSourceList(privilegeType, privilegeValue, sourceBeans);
            // No source exists yet for this pair, so one is created and added; later details with
            // the same pair reuse it.
            if (privilegeSourceBean == null) {
                privilegeSourceBean = new PrivilegeSourceBean(privilegeType, privilegeValue);
                sourceBeans.add(privilegeSourceBean);
            }
            // Each name list is changed and then set back on the bean, so the change holds whether
            // or not the getter returns the bean's own list.
            List<String> roleNames = privilegeSourceBean.getRoleNames();
            RoleType roleType = authorityDetail.getAuthoritySource().getRoleType();
            if (roleType == RoleType.CUSTOM) {
                CustomRole customRole = authorityDetail.getAuthoritySource().getCustomRole();
                // A custom source with no role object still creates or keeps the source bean but
                // adds no name.
                if (customRole != null) {
                    roleNames.add(customRole.getName());
                    privilegeSourceBean.setRoleNames(roleNames);
                }
            } else if (roleType == RoleType.DEP) {
                List<String> departpostNames = privilegeSourceBean.getDepartPostNames();
                DepItem depItem = authorityDetail.getAuthoritySource().getDepartmentPost();
                // When a department is present, its name and then its post name (if any) are
                // appended, so one detail can add two entries, and repeated departments are not
                // deduplicated. When there is no department, "root" is added at most once per
                // source bean.
                if (depItem.getDepartment() != null) {
                    departpostNames.add(depItem.getDepartment().getName());
                    Post post = depItem.getPost();
                    if (post != null) {
                        departpostNames.add(post.getName());
                    }
                } else if (!departpostNames.contains("root")) {
                    departpostNames.add("root");
                }
                privilegeSourceBean.setDepartPostNames(departpostNames);
            } else if (roleType == RoleType.POST) {
                List<String> postNames = privilegeSourceBean.getPostNames();
                Post post = authorityDetail.getAuthoritySource().getPost();
                if (post != null) {
                    postNames.add(post.getName());
                    privilegeSourceBean.setPostNames(postNames);
                }
            }

            // The user-source flag is ORed, so once any detail grouped into this bean comes
            // directly from the USER role type, it stays true.
            boolean userSource = privilegeSourceBean.isUserSource();
            userSource = userSource || authorityDetail.getAuthoritySource().getRoleType() == RoleType.USER;
            privilegeSourceBean.setUserSource(userSource);
        }
        // Highlighting is computed over the full detail list, FAKE entries included.
        bean.setHighLight(ControllerFactory.needHighLight(details));
        // Values and sources keep the order in which their details were first seen.
        bean.setValues(detailBeans.toArray(new PrivilegeDetailBean[0]));
        bean.setAuthSources(sourceBeans.toArray(new PrivilegeSourceBean[0]));
        return bean;
    }

    private List<PrivilegeBean> createPrivilegeListFromUsers(List<User> users) {
        List<PrivilegeBean> ret = new ArrayList<>();
        for (User user : users) {
            // Uses the same conversion as the entity paths, with the user's id attached
            // afterwards.
            PrivilegeBean privilegeBean = getPrivilegeFromAuthorityDetails(user.getAuthorityDetailList());
            privilegeBean.setId(user.getId());
            ret.add(privilegeBean);
        }
        return ret;
    }

    private List<CarrierBean> createCarrierListFromUsers(List<User> users) {
        List<CarrierBean> ret = new ArrayList<>();
        for (User user : users) {
            PrivilegeBean privilegeBean = getPrivilegeFromAuthorityDetails(user.getAuthorityDetailList());
            privilegeBean.setId(user.getId());
            // The carrier pairs a UserBean built from the user's fields, with the creation type as
            // an integer, and the privilege bean built from the same user.
            UserBean userBean = new UserBean(user.getId(), user.getRealName(), user.getUserName(), user.isEnable(), user.getCreationType().toInteger());
            ret.add(new CarrierBean(userBean, privilegeBean));
        }
        return ret;
    }

    /**
     * A linear scan returns the first source whose type and value both match, or null so the
     * caller creates a new one.
     */
    private PrivilegeSourceBean getPrivilegeSourceFromSourceList(int privilegeType, int privilegeValue, List<PrivilegeSourceBean> privilegeSourceBeans) {
        for (PrivilegeSourceBean privilegeSourceBean : privilegeSourceBeans) {
            if (privilegeType == privilegeSourceBean.getPrivilegeType() && privilegeValue == privilegeSourceBean.getPrivilegeValue()) {
                return privilegeSourceBean;
            }
        }
        return null;
    }
}
