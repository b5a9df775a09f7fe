/*
 * Exposes user administration and self-service account operations as versioned HTTP endpoints,
 * each handler turning request parameters, path segments and JSON bodies into one or two calls on
 * the UserService singleton. Most handlers first resolve the caller's user name through
 * LoginService and pass it as the acting operator, so the service sees who asked as well as what
 * was asked. Reads are wrapped with Response.ok, while writes return Response.success, sometimes
 * carrying the service's result. The class holds no fields, so handlers share no state and need no
 * call order beyond what each request supplies.
 */
package com.fr.web.controller.decision.api.user;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.DecisionConfigChecker;
import com.fr.decision.webservice.annotation.DecisionControllerLog;
import com.fr.decision.webservice.annotation.DecisionUserChecker;
import com.fr.decision.webservice.annotation.FinePathVariable;
import com.fr.decision.webservice.annotation.RoleCheckerType;
import com.fr.decision.webservice.annotation.VisitRefer;
import com.fr.decision.webservice.bean.authentication.PassportsBean;
import com.fr.decision.webservice.bean.user.AccountChangeBean;
import com.fr.decision.webservice.bean.user.PlatformUserSearchBean;
import com.fr.decision.webservice.bean.user.UserAvailableFilter;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.bean.user.UserClearSelectAllBean;
import com.fr.decision.webservice.bean.user.UserDataSetBean;
import com.fr.decision.webservice.bean.user.UserGlobalSetBean;
import com.fr.decision.webservice.bean.user.UserImportOperation;
import com.fr.decision.webservice.bean.user.UserPlatformBean;
import com.fr.decision.webservice.bean.user.UserSearchBean;
import com.fr.decision.webservice.bean.user.UserUpdateBean;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.exception.user.ForbidUserHimselfException;
import com.fr.decision.webservice.impl.user.type.UserProductType;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.decision.webservice.v10.user.remind.UserRemindToolManager;
import com.fr.stable.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every route sits under /{version}, but only addUser and editUser use that segment, to build the
 * reminder link. The remaining handlers accept it and ignore it. Singletons are fetched on every
 * call rather than stored, which keeps the controller stateless.
 */
@Controller
@VisitRefer(refer = "decision-management-user")
@RequestMapping("/{version}")
public class UserResource {
    /**
     * targetIndex = 4 names a parameter position, and counted from one, position 4 here is
     * userBean. Inserting or reordering parameters would shift which argument the checker
     * receives.
     */
    @RequestMapping(value = "/user", method = RequestMethod.POST)
    @ResponseBody
    @DecisionUserChecker(targetIndex = 4)
    public Response addUser(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                         @RequestBody UserBean userBean) throws Exception {
        // The user is created before any reminder is sent, so a failing add throws out of the
        // method and no reminder goes out for a user that does not exist.
        UserService.getInstance().addUser(userBean);
        // The link path is built from the request's version segment, so version "v10" passes
        // "/v10/user" to getServiceFullUrl. The string key selects which reminder is sent after an
        // add.
        UserRemindToolManager.remind(request, userBean, WebServiceUtils.getServiceFullUrl(request, "/" + version + "/user"),
                "EmailRemindAfterAddUser");
        return Response.success();
    }

    /**
     * The literal "dataset" segment is more specific than the /{roleId}/users template, so Spring
     * routes POST /dataset/users here rather than to getRoleUsers.
     */
    @RequestMapping(value = "/dataset/users", method = RequestMethod.POST)
    @DecisionControllerLog(type = "Dec-Module-User_Manager",
            item = "Dec-Import_User",
            operate = "Dec-Log_Import")
    @ResponseBody
    public Response importUser(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                               @RequestBody UserDataSetBean userDataSetBean, @RequestParam(value = "importOp", required = false, defaultValue = "0") int importOp) throws Exception {
        // The operator's name is read from the request and handed to the import alongside the data
        // set. When importOp is absent it defaults to 0, and UserImportOperation.parse turns the
        // integer into the import mode.
        return Response.ok(UserService.getInstance().importUsers(LoginService.getInstance().getUserNameFromRequest(request), userDataSetBean, UserImportOperation.parse(importOp)));
    }

    @RequestMapping(value = "/dataset/users/config", method = RequestMethod.GET)
    @ResponseBody
    public Response getManualDataSetConfig(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version) throws Exception {
        // Read-only lookup with no caller identity passed, so every caller receives the same
        // configuration.
        return Response.ok(UserService.getInstance().getManualDataSetConfig());
    }

    /**
     * Unlike addUser and forbidUser, this handler carries no DecisionUserChecker and performs its
     * own permission check below, before anything is changed.
     */
    @RequestMapping(value = "/user", method = RequestMethod.PUT)
    @ResponseBody
    public Response editUser(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                          @RequestBody UserBean user) throws Exception {
        // This is the caller's id, not their user name, because both checkAuthority and
        // updateUserRoles take ids.
        String userId = UserService.getInstance().getCurrentUserId(request);
        // The check compares the acting user against the target user's id from the body. Failure
        // throws NoPrivilegeException before roles or profile are touched.
        if (!RoleCheckerType.USER.checkAuthority(userId, user.getId())) {
            throw new NoPrivilegeException();
        }
        // Roles are updated first, with the caller's id as operator, and the profile edit follows.
        // An exception from either call ends the request, so the reminder below is only reached
        // when both succeed.
        UserService.getInstance().updateUserRoles(userId, user);
        UserService.getInstance().editUser(user);
        // Same link construction as in addUser, but with the reset-password reminder key, sent
        // after every successful edit through this endpoint.
        UserRemindToolManager.remind(request, user, WebServiceUtils.getServiceFullUrl(request, "/" + version + "/user"),
                "EmailRemindAfterUserResetPassword");
        return Response.success();
    }

    /**
     * Position 4 counted from one is the body UserBean, as in addUser.
     */
    @RequestMapping(value = "/user/forbid", method = RequestMethod.PUT)
    @ResponseBody
    @DecisionUserChecker(targetIndex = 4)
    public Response forbidUser(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                            @RequestBody UserBean user) throws Exception {
        // A user cannot change their own enabled state here: a target id equal to the caller's id
        // raises ForbidUserHimselfException before the service is called.
        if (StringUtils.equals(user.getId(), UserService.getInstance().getCurrentUserId(request))) {
            throw new ForbidUserHimselfException();
        }
        // The enabled flag from the body is forwarded as is, so the same endpoint both disables
        // and re-enables accounts, depending on what the client sends.
        UserService.getInstance().forbidUser(user.getId(), user.isEnable());
        return Response.success();
    }


    /**
     * The body lists the users to remove, and the service's return value is passed back inside
     * Response.success.
     */
    @RequestMapping(value = "/users", method = RequestMethod.DELETE)
    @ResponseBody
    @DecisionUserChecker(targetIndex = 4)
    public Response deleteUsers(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                             @RequestBody UserUpdateBean userUpdateBean) throws Exception {
        return Response.success(UserService.getInstance().deleteUsers(userUpdateBean));
    }

    /**
     * Takes no body. The operator's name is the only input, and deletion of all common users is
     * left to the service.
     */
    @RequestMapping(value = "/users/all", method = RequestMethod.DELETE)
    @ResponseBody
    public Response cleanupUsers(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version) throws Exception {
        UserService.getInstance().deleteAllCommonUsers(LoginService.getInstance().getUserNameFromRequest(request));
        return Response.success();
    }

    /**
     * Literal paths such as /user/config, /user/account, /user/infos, /user/language, /user/roles
     * and /user/captcha outrank this template in Spring's matching, so those words never arrive
     * here as a userId.
     */
    @RequestMapping(value = "/user/{userId}", method = RequestMethod.GET)
    @ResponseBody
    public Response getUser(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                         @FinePathVariable("userId") String userId) throws Exception {
        return Response.ok(UserService.getInstance().getUser(userId));
    }

    /**
     * page and count are required, and a request without them fails binding before the method
     * runs. asc is a primitive boolean, so when it is absent Spring supplies false. enable
     * defaults to -1 before UserAvailableFilter.parse sees it.
     */
    @RequestMapping(value = "/users", method = RequestMethod.GET)
    @ResponseBody
    public Response getAllUsers(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                @RequestParam("page") int page, @RequestParam("count") int count, @RequestParam(value = "searchBy", required = false) String searchBy,
                                @RequestParam(value = "keyword", required = false) String keyword, @RequestParam(value = "sortBy", required = false) String sortBy,
                                @RequestParam(value = "asc", required = false) boolean asc, @RequestParam(value = "enable", required = false, defaultValue = "-1") Integer enable,
                                @RequestParam(value = "creationType", required = false, defaultValue = "0") int creationType) throws Exception {
        // creationType 0, the default, selects the service overload without an operation type. Any
        // other value, say 2, is converted with OperationType.fromInteger(2) and passed as an
        // extra argument.
        if (creationType == 0) {
            return Response.ok(UserService.getInstance().getAllUsers(LoginService.getInstance().getUserNameFromRequest(request), page, count, keyword, sortBy, asc, searchBy, UserAvailableFilter.parse(enable)));
        } else {
            return Response.ok(UserService.getInstance().getAllUsers(LoginService.getInstance().getUserNameFromRequest(request), page, count, keyword, sortBy, asc, searchBy, UserAvailableFilter.parse(enable), OperationType.fromInteger(creationType)));
        }
    }

    /**
     * Shares the Java name getAllUsers with the GET handler. Java tells them apart by parameter
     * list and Spring by HTTP method, and here the search criteria come in a JSON body instead of
     * query parameters.
     */
    @RequestMapping(value = "/users", method = RequestMethod.POST)
    @VisitRefer(required = false)
    @ResponseBody
    public Response getAllUsers(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                @RequestParam(value = "onlyEmail", required = false, defaultValue = "false") boolean onlyEmail, @RequestParam(value = "creationType", required = false, defaultValue = "0") int creationType,
                                @RequestBody UserSearchBean searchBean) throws Exception {
        // The same creationType split as the GET listing: 0 calls the three-argument overload, and
        // other values add OperationType.fromInteger(creationType). onlyEmail defaults to false.
        if (creationType == 0) {
            return Response.ok(UserService.getInstance().getAllUsers(LoginService.getInstance().getUserNameFromRequest(request), searchBean, onlyEmail));
        } else {
            return Response.ok(UserService.getInstance().getAllUsers(LoginService.getInstance().getUserNameFromRequest(request), searchBean, onlyEmail, OperationType.fromInteger(creationType)));
        }
    }

    /**
     * POST is used for a read here because the search criteria travel in a JSON body. Department
     * and post ids come from the path.
     */
    @RequestMapping(value = "/{departmentId}/{postId}/users", method = RequestMethod.POST)
    @ResponseBody
    public Response getDepPostUsers(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                    @FinePathVariable("departmentId") String departmentId, @FinePathVariable("postId") String postId,
                                    @RequestBody UserSearchBean searchBean) throws Exception {
        return Response.ok(UserService.getInstance().getDepartmentPostUsers(LoginService.getInstance().getUserNameFromRequest(request), departmentId,
                postId, searchBean));
    }

    /**
     * Counted from one, positions 4 and 6 are departmentId and updateBean, so both the department
     * and the update payload are handed to the department checker.
     */
    @RequestMapping(value = "/{departmentId}/{postId}/users", method = RequestMethod.PUT)
    @ResponseBody
    @DecisionUserChecker(roleCheckerType = RoleCheckerType.DEPARTMENT, targetIndex = {4, 6})
    public Response updateDepPostUsers(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                    @FinePathVariable("departmentId") String departmentId, @FinePathVariable("postId") String postId,
                                    @RequestBody UserUpdateBean updateBean) throws Exception {
        // Both path ids and the body go to the service together, and no operator name is passed.
        UserService.getInstance().updateDepartmentPostUsers(departmentId, postId, updateBean);
        return Response.success();
    }

    /**
     * The body is optional, so a DELETE without one reaches the service with a null searchBean.
     */
    @RequestMapping(value = "/{departmentId}/{postId}/users/all", method = RequestMethod.DELETE)
    @ResponseBody
    @DecisionUserChecker(roleCheckerType = RoleCheckerType.DEPARTMENT, targetIndex = 4)
    public Response cleanupDepPostUsers(HttpServletRequest request, HttpServletResponse response,
                                     @PathVariable("version") String version, @FinePathVariable("departmentId") String departmentId,
                                     @FinePathVariable("postId") String postId, @RequestBody(required = false) UserSearchBean searchBean) throws Exception {
        // The caller's name, both path ids and the possibly null search bean are forwarded, and
        // the service's result is returned inside Response.success.
        return Response.success(UserService.getInstance().cleanupDepartmentPostSelectedUsers(LoginService.getInstance().getUserNameFromRequest(request), departmentId,
                postId, searchBean));
    }

    /**
     * Mirrors the DELETE on the same path with PUT, and the body is optional here as well.
     */
    @RequestMapping(value = "/{departmentId}/{postId}/users/all", method = RequestMethod.PUT)
    @ResponseBody
    @DecisionUserChecker(roleCheckerType = RoleCheckerType.DEPARTMENT, targetIndex = 4)
    public Response selectAllDepPostUsers(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                     @FinePathVariable("departmentId") String departmentId, @FinePathVariable("postId") String postId,
                                     @RequestBody(required = false) UserSearchBean searchBean) throws Exception {
        // A missing body is forwarded as null, exactly as in cleanupDepPostUsers.
        return Response.success(UserService.getInstance().selectAllDepartmentPostUsers(LoginService.getInstance().getUserNameFromRequest(request), departmentId,
                postId, searchBean));
    }

    /**
     * The custom-role checker receives position 4, the roleId. The body is optional, so searchBean
     * may be null when it reaches getRoleUsers.
     */
    @RequestMapping(value = "/{roleId}/users", method = RequestMethod.POST)
    @ResponseBody
    @DecisionUserChecker(roleCheckerType = RoleCheckerType.CUSTOM_ROLE, targetIndex = 4)
    public Response getRoleUsers(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                 @FinePathVariable("roleId") String roleId, @RequestBody(required = false) UserSearchBean searchBean) throws Exception {
        return Response.ok(UserService.getInstance().getRoleUsers(LoginService.getInstance().getUserNameFromRequest(request), roleId, searchBean));
    }

    /**
     * Positions 4 and 5 are roleId and updateBean, so the checker sees both the role and the
     * change set.
     */
    @RequestMapping(value = "/{roleId}/users", method = RequestMethod.PUT)
    @ResponseBody
    @DecisionUserChecker(roleCheckerType = RoleCheckerType.CUSTOM_ROLE, targetIndex = {4, 5})
    public Response updateRoleUsers(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                    @FinePathVariable("roleId") String roleId, @RequestBody UserUpdateBean updateBean) throws Exception {
        // No operator name is passed. The service's result is wrapped in Response.success.
        return Response.success(UserService.getInstance().updateRoleUsers(roleId, updateBean));
    }

    /**
     * The body is a plain JSON array of user names rather than a bean, and only the role at
     * position 4 is checked.
     */
    @RequestMapping(value = "/{roleId}/users/batch", method = RequestMethod.PUT)
    @ResponseBody
    @DecisionUserChecker(roleCheckerType = RoleCheckerType.CUSTOM_ROLE, targetIndex = 4)
    public Response batchUpdateRoleUsers(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                    @FinePathVariable("roleId") String roleId, @RequestBody List<String> usernames) throws Exception {
        // Unlike its neighbours, this call passes the caller's id, not their name, and wraps the
        // result with Response.ok.
        return Response.ok(UserService.getInstance().batchAddRoleUsers(UserService.getInstance().getCurrentUserId(request), roleId, usernames));
    }

    /**
     * Clears role members with an optional UserClearSelectAllBean instead of the UserSearchBean
     * used on the department routes.
     */
    @RequestMapping(value = "/{roleId}/users/all", method = RequestMethod.DELETE)
    @ResponseBody
    @DecisionUserChecker(roleCheckerType = RoleCheckerType.CUSTOM_ROLE, targetIndex = 4)
    public Response cleanupRoleUsers(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                     @FinePathVariable("roleId") String roleId, @RequestBody(required = false) UserClearSelectAllBean selectAllBean) throws Exception {
        // A missing body arrives at the service as a null selectAllBean.
        return Response.success(UserService.getInstance().cleanupRoleSelectedUsers(LoginService.getInstance().getUserNameFromRequest(request), roleId,
                selectAllBean));
    }

    /**
     * The PUT counterpart of cleanupRoleUsers on the same path, with the same optional body.
     */
    @RequestMapping(value = "/{roleId}/users/all", method = RequestMethod.PUT)
    @ResponseBody
    @DecisionUserChecker(roleCheckerType = RoleCheckerType.CUSTOM_ROLE, targetIndex = 4)
    public Response selectAllRoleUsers(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                     @FinePathVariable("roleId") String roleId, @RequestBody(required = false) UserClearSelectAllBean selectAllBean) throws Exception {
        return Response.success(UserService.getInstance().selectAllRoleUsers(LoginService.getInstance().getUserNameFromRequest(request), roleId,
                selectAllBean));
    }

    /**
     * The literal "infos" outranks /user/{userId}, so this handler, not getUser, serves this path.
     * No caller identity is passed.
     */
    @RequestMapping(value = "/user/infos", method = RequestMethod.GET)
    @ResponseBody
    public Response getEachPlatformUserInfos(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version) throws Exception {
        return Response.ok(UserService.getInstance().getEachPlatformUserInfos());
    }

    /**
     * The method has no version parameter, yet it is still mapped under /{version} by the class,
     * so the segment must be present in the URL even though it is not read.
     */
    @DecisionConfigChecker
    @RequestMapping(value = "/users/product/edit/open", method = RequestMethod.PUT)
    @ResponseBody
    public Response openUserProductEdit(HttpServletRequest request, HttpServletResponse response, @RequestBody UserPlatformBean userPlatformBean) throws Exception {
        // Only the user type and the edit-open flag are taken from the body, together with the
        // caller's name.
        UserService.getInstance().openUserProductEdit(userPlatformBean.getUserType(), userPlatformBean.isEditOpen(), LoginService.getInstance()
                .getUserNameFromRequest(request));
        return Response.success();
    }

    /**
     * The literal "product" segment outranks /users/{platformType}, so this path is never read as
     * a platform number.
     */
    @RequestMapping(value = "/users/product", method = RequestMethod.POST)
    @ResponseBody
    @VisitRefer(required = false)
    public Response getAllUsersByProductTypes(HttpServletRequest request, HttpServletResponse response,
                                        @RequestBody PlatformUserSearchBean platformUserSearchBean) throws Exception {
        return Response.ok(UserService.getInstance().getPlatformUsers(LoginService.getInstance().getUserNameFromRequest(request), platformUserSearchBean));
    }


    /**
     * platformType is bound as an int, so a non-numeric segment fails conversion before the method
     * runs. The body is marked required here.
     */
    @RequestMapping(value = "/users/{platformType}", method = RequestMethod.POST)
    @ResponseBody
    public Response getEachPlatformUsers(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                        @PathVariable("platformType") int platformType, @RequestBody(required = true) UserSearchBean searchBean) throws Exception {
        // The integer is mapped to a product type through UserProductType.fromInteger before the
        // search runs.
        return Response.ok(UserService.getInstance().getEachPlatformUsers(LoginService.getInstance().getUserNameFromRequest(request), UserProductType.fromInteger(platformType), searchBean));
    }

    /**
     * The same integer-to-type conversion as the POST above. The update carries no operator name.
     */
    @RequestMapping(value = "/users/{platformType}", method = RequestMethod.PUT)
    @ResponseBody
    public Response updateEachPlatformUsers(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                       @PathVariable("platformType") int platformType, @RequestBody UserUpdateBean updateBean) throws Exception {
        return Response.success(UserService.getInstance().updateEachPlatformUsers(UserProductType.fromInteger(platformType), updateBean));
    }

    /**
     * The body is required here, unlike the optional bodies on the role and department clean-up
     * routes.
     */
    @RequestMapping(value = "/users/all/{platformType}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response cleanupEachPlatformUsers(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                        @PathVariable("platformType") int platformType, @RequestBody UserClearSelectAllBean selectAllBean) throws Exception {
        return Response.success(UserService.getInstance().cleanupEachPlatformSelectedUsers(LoginService.getInstance().getUserNameFromRequest(request),
                UserProductType.fromInteger(platformType), selectAllBean));
    }

    /**
     * Mirrors the DELETE on the same path, using the PUT method to select instead of clear.
     */
    @RequestMapping(value = "/users/all/{platformType}", method = RequestMethod.PUT)
    @ResponseBody
    public Response selectEachPlatformUsers(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                       @PathVariable("platformType") int platformType, @RequestBody UserClearSelectAllBean selectAllBean) throws Exception {
        return Response.success(UserService.getInstance().selectAllEachPlatformUsers(LoginService.getInstance().getUserNameFromRequest(request),
                UserProductType.fromInteger(platformType), selectAllBean));
    }

    /**
     * The literal "config" outranks /user/{userId}. This read takes no caller identity.
     */
    @RequestMapping(value = "/user/config", method = RequestMethod.GET)
    @ResponseBody
    public Response getUserLoginAuthenticConfig(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version) throws Exception {
        return Response.ok(UserService.getInstance().getLoginAuthenticConfig());
    }

    /**
     * Logged as a global-settings update with recordParam = false, and guarded by
     * DecisionConfigChecker before the passports bean is stored.
     */
    @RequestMapping(value = "/user/config", method = RequestMethod.PUT)
    @DecisionControllerLog(type = "Dec-Module-User_Manager",
            item = "Dec-Basic_Global_Settings",
            operate = "Dec-Log_Update",
            recordParam = false)
    @DecisionConfigChecker
    @ResponseBody
    public Response setUserLoginAuthenticConfig(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                           @RequestBody PassportsBean passportsBean) throws Exception {
        UserService.getInstance().setLoginAuthenticConfig(passportsBean);
        return Response.success();
    }


    /**
     * Shares the log item and checker with setUserLoginAuthenticConfig, but the service also
     * receives the caller's name.
     */
    @RequestMapping(value = "/user/global", method = RequestMethod.PUT)
    @DecisionControllerLog(type = "Dec-Module-User_Manager",
            item = "Dec-Basic_Global_Settings",
            operate = "Dec-Log_Update",
            recordParam = false)
    @DecisionConfigChecker
    @ResponseBody
    public Response setGlobalConfig(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                 @RequestBody UserGlobalSetBean userGlobalSetBean) throws Exception {
        // The operator's name is resolved first and passed with the settings bean.
        UserService.getInstance().setGlobalConfig(LoginService.getInstance().getUserNameFromRequest(request), userGlobalSetBean);
        return Response.success();
    }

    /**
     * Self-service: the account to change is always the one named by the request's login, not an
     * id in the body.
     */
    @RequestMapping(value = "/user/account", method = RequestMethod.PUT)
    @VisitRefer(required = false)
    @ResponseBody
    public Response changeUserAccount(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                   @RequestBody UserBean userBean) throws Exception {
        // The body supplies the new account values, and the service receives them alongside the
        // caller's name.
        UserService.getInstance().editAccount(LoginService.getInstance().getUserNameFromRequest(request), userBean);
        return Response.success();
    }

    /**
     * type and receiver are both required query parameters, and a request missing either fails
     * binding before the method runs.
     */
    @RequestMapping(value = "/user/captcha", method = RequestMethod.GET)
    @VisitRefer(required = false)
    @ResponseBody
    public Response sendUserCaptcha(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                 @RequestParam("type") String type, @RequestParam("receiver") String receiver) throws Exception {
        // The caller's name, the captcha type and the receiver go to sendCaptcha, and its result
        // is returned with Response.ok.
        return Response.ok(UserService.getInstance().sendCaptcha(LoginService.getInstance().getUserNameFromRequest(request), type, receiver));
    }

    /**
     * Applies an AccountChangeBean to the calling user's mobile number.
     */
    @RequestMapping(value = "/user/mobile", method = RequestMethod.PUT)
    @VisitRefer(required = false)
    @ResponseBody
    public Response changeUserMobile(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                  @RequestBody AccountChangeBean accountChangeBean) throws Exception {
        // The target user is always the caller resolved from the request.
        UserService.getInstance().editMobile(LoginService.getInstance().getUserNameFromRequest(request), accountChangeBean);
        return Response.success();
    }

    /**
     * Same shape as changeUserMobile, but it routes to editEmail.
     */
    @RequestMapping(value = "/user/email", method = RequestMethod.PUT)
    @VisitRefer(required = false)
    @ResponseBody
    public Response changeUserEmail(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                 @RequestBody AccountChangeBean accountChangeBean) throws Exception {
        // As with the mobile change, the caller's name picks the account to update.
        UserService.getInstance().editEmail(LoginService.getInstance().getUserNameFromRequest(request), accountChangeBean);
        return Response.success();
    }

    /**
     * Returns account details for the caller only, as no user id is accepted.
     */
    @RequestMapping(value = "/user/account", method = RequestMethod.GET)
    @VisitRefer(required = false)
    @ResponseBody
    public Response getUserAccount(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version) throws Exception {
        return Response.ok(UserService.getInstance().getUserAccount(LoginService.getInstance().getUserNameFromRequest(request)));
    }

    /**
     * The language is looked up by the caller's name.
     */
    @RequestMapping(value = "/user/language", method = RequestMethod.GET)
    @VisitRefer(required = false)
    @ResponseBody
    public Response getUserLanguage(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version) throws Exception {
        return Response.ok(UserService.getInstance().getUserLanguage(LoginService.getInstance().getUserNameFromRequest(request)));
    }

    /**
     * Of the UserBean body only getLanguage is read, and every other field is ignored.
     */
    @RequestMapping(value = "/user/language", method = RequestMethod.PUT)
    @VisitRefer(required = false)
    @ResponseBody
    public Response setUserLanguage(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version,
                                 @RequestBody UserBean userBean) throws Exception {
        // Stores the requested language for the caller resolved from the request.
        UserService.getInstance().setUserLanguage(LoginService.getInstance().getUserNameFromRequest(request), userBean.getLanguage());
        return Response.success();
    }

    /**
     * Returns the caller's department roles and custom roles in a single response.
     */
    @RequestMapping(value = "/user/roles", method = RequestMethod.GET)
    @VisitRefer(required = false)
    @ResponseBody
    public Response getUserRoles(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version) throws Exception {
        return Response.ok(UserService.getInstance().getUserDepAndCustomRoles(LoginService.getInstance().getUserNameFromRequest(request)));
    }
}
