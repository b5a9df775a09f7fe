/*
 * Picks the controller singletons that service code uses for a given user, and converts between
 * stored authority details and privilege beans. The user, department and post controllers depend
 * on isSuperUser, which asks the authority user controller whether the id belongs to the
 * super-user role. The privilege, authentication and entry controllers are the same for everyone.
 * The static helpers turn AuthorityDetail lists into PrivilegeBean values for display and back
 * into details for saving, and they turn department-post ids into readable names.
 */
package com.fr.decision.webservice.utils;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.web.constant.DecCst;
import com.fr.decision.webservice.bean.authority.PrivilegeBean;
import com.fr.decision.webservice.bean.authority.PrivilegeDetailBean;
import com.fr.decision.webservice.bean.user.DepartmentPostBean;
import com.fr.decision.webservice.utils.controller.AuthenticController;
import com.fr.decision.webservice.utils.controller.DepartmentController;
import com.fr.decision.webservice.utils.controller.EntryController;
import com.fr.decision.webservice.utils.controller.PostController;
import com.fr.decision.webservice.utils.controller.PrivilegeController;
import com.fr.decision.webservice.utils.controller.UserController;
import com.fr.decision.webservice.utils.controller.impl.DefaultPrivilegeController;
import com.fr.decision.webservice.v10.entry.controller.SuperEntryController;
import com.fr.decision.webservice.v10.login.controller.CommonAuthenticController;
import com.fr.decision.webservice.v10.user.DepartmentService;
import com.fr.decision.webservice.v10.user.PositionService;
import com.fr.decision.webservice.v10.user.controller.GradeDepartmentController;
import com.fr.decision.webservice.v10.user.controller.GradePostController;
import com.fr.decision.webservice.v10.user.controller.GradeUserController;
import com.fr.decision.webservice.v10.user.controller.SuperDepartmentController;
import com.fr.decision.webservice.v10.user.controller.SuperPostController;
import com.fr.decision.webservice.v10.user.controller.SuperUserController;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out the service-side controllers for a user: a super user (a member of the super user
 * role) sees everything, any other user what the grade authority lets him administer.
 */
public class ControllerFactory {

    /**
     * Eager singleton; the factory has no fields, so every caller shares this one instance.
     */
    private static final ControllerFactory INSTANCE = new ControllerFactory();

    public static ControllerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Every call repeats the role lookup and nothing is cached, so a change of role shows on the
     * next call.
     */
    public UserController getUserController(String userId) {
        return isSuperUser(userId) ? SuperUserController.KEY : GradeUserController.KEY;
    }

    public DepartmentController getDepartmentController(String userId) {
        return isSuperUser(userId) ? SuperDepartmentController.KEY : GradeDepartmentController.KEY;
    }

    public PostController getPostController(String userId) {
        return isSuperUser(userId) ? SuperPostController.KEY : GradePostController.KEY;
    }

    /**
     * The userId is ignored here and in the two methods below, so every user gets the same
     * controller.
     */
    public PrivilegeController getPrivilegeController(String userId) {
        return DefaultPrivilegeController.KEY;
    }

    public AuthenticController getAuthenticController(String userId) {
        return CommonAuthenticController.KEY;
    }

    public EntryController getEntryController(String userId) {
        return SuperEntryController.KEY;
    }

    /**
     * Members of the super-user role administer everything; a failing lookup counts as no super user.
     */
    public static boolean isSuperUser(String userId) {
        // A null or empty id skips the lookup and counts as an ordinary user.
        if (StringUtils.isEmpty(userId)) {
            return false;
        }
        try {
            return AuthorityContext.getInstance().getUserController().isUserInCustomRole(userId, DecCst.SUPER_USER_ROLE);
        } catch (Exception e) {
            // The error is logged and swallowed, so a failed lookup gives the user the grade
            // controllers instead of the super ones.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * A carrier is highlighted when it holds, or leads to, an accepted privilege.
     */
    public static boolean needHighLight(List<AuthorityDetail> details) {
        // A null list means there is nothing to highlight.
        if (details != null) {
            for (AuthorityDetail detail : details) {
                // One ACCEPT or FAKE detail is enough, and the loop stops at the first one.
                // Example: [FAKE] gives true, and an empty list gives false.
                if (detail.getAuthorityValue() == AuthorityValue.ACCEPT || detail.getAuthorityValue() == AuthorityValue.FAKE) {
                    return true;
                }
            }
        }
        return false;
    }

    public static List<PrivilegeDetailBean> transferAuthorityDetails2PrivilegeDetails(List<AuthorityDetail> details) {
        // Always returns a new list, empty when the input is null, and never returns null.
        List<PrivilegeDetailBean> beans = new ArrayList<PrivilegeDetailBean>();
        if (details != null) {
            for (AuthorityDetail detail : details) {
                // Details that lack a type or a value are dropped, so the result can be shorter
                // than the input.
                if (detail.getAuthorityType() != null && detail.getAuthorityValue() != null) {
                    beans.add(new PrivilegeDetailBean(detail.getAuthorityType().toInteger(), detail.getAuthorityValue().toInteger()));
                }
            }
        }
        return beans;
    }

    public static PrivilegeBean transferAuthorityDetails2PrivilegeBean(List<AuthorityDetail> details) {
        PrivilegeBean bean = new PrivilegeBean();
        // Both the values and the highlight flag come from the same list; a null list gives an
        // empty array and no highlight.
        bean.setValues(transferAuthorityDetails2PrivilegeDetails(details).toArray(new PrivilegeDetailBean[0]));
        bean.setHighLight(needHighLight(details));
        return bean;
    }

    public static void setDepartmentPrivilegeDetails(DepartmentPostBean bean, List<AuthorityDetail> details) {
        // Only the detail list is set on the department bean; no highlight flag is computed here.
        bean.setPrivilegeDetailBeanList(transferAuthorityDetails2PrivilegeDetails(details));
    }

    /**
     * The details a privilege bean sets; null for a bean without values. Unknown types and values
     * are left out.
     */
    public static List<AuthorityDetail> getAuthorityDetailsFromPrivilege(PrivilegeBean bean) {
        // Returns null here, but an empty list when the values array is empty, so callers can tell
        // the two cases apart.
        if (bean == null || bean.getValues() == null) {
            return null;
        }
        List<AuthorityDetail> details = new ArrayList<AuthorityDetail>();
        for (PrivilegeDetailBean value : bean.getValues()) {
            // Null entries, and codes for which fromInteger returns null, are skipped so they do
            // not fail the conversion.
            AuthorityType type = value == null ? null : AuthorityType.fromInteger(value.getPrivilegeType());
            AuthorityValue authorityValue = value == null ? null : AuthorityValue.fromInteger(value.getPrivilegeValue());
            if (type != null && authorityValue != null) {
                details.add(new AuthorityDetail().authorityType(type).authorityValue(authorityValue));
            }
        }
        return details;
    }

    /**
     * The path of a department ("East/Sales"), with "-" and the post name for a department post
     * id; the root department gives its localised name.
     */
    public static String getDepartmentPostNameById(String carrierId) throws Exception {
        // An empty id and the tree root id both give the root's localised name without parsing
        // anything.
        if (StringUtils.isEmpty(carrierId) || DecCst.DEPARTMENT_TREE_ROOT_ID.equals(carrierId)) {
            return InterProviderFactory.getProvider().getLocText("Dec-Department_Root_Name");
        }
        // Splits the composite id into a department id and an optional post id.
        DepRole depRole = WebServiceUtils.parseUniqueDepartmentPostId(carrierId);
        String name = DepartmentService.getInstance().getDepartmentFullPath(depRole.getDepartmentId());
        if (StringUtils.isNotEmpty(depRole.getPostId())) {
            // Example: department path East/Sales with the post Manager gives East/Sales-Manager;
            // without a post id the path alone is returned.
            name = name + "-" + PositionService.getInstance().getPostNameById(depRole.getPostId());
        }
        return name;
    }
}
