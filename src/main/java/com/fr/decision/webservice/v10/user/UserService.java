/*
 * Implements the platform's user management as a lazily created singleton. It creates, edits,
 * enables, deletes and imports users, changes passwords, mobile numbers and emails behind captcha
 * checks, manages membership in custom roles, department posts and product types, and swaps login
 * passports. Storage goes through the controllers of AuthorityContext, and through the per-user
 * controllers of ControllerFactory where results must be limited to the users the current manager
 * may manage. The super-user ids are cached in DecisionStatusService under one key; getAdminIdSet
 * fills that cache on demand from the super-user custom role, and many methods use it to keep
 * administrators out of bulk changes. Changes that invalidate sessions fire KickOutUserEvent, most
 * writes submit an OperateMessage to MetricRegistry for the operation log, and configuration
 * changes run inside Configurations.update workers bound to the listed config classes.
 */
package com.fr.decision.webservice.v10.user;

import com.fr.base.EmailManager;
import com.fr.config.Configuration;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.SoftRoleType;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.NoneOperationType;
import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.data.BaseUserDataRecord;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.MobileUserKey;
import com.fr.decision.authority.data.extra.user.type.PasswordChangeTimeKey;
import com.fr.decision.authority.data.extra.user.type.PlatformUserKey;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authorize.Passport;
import com.fr.decision.authorize.impl.AbstractPassport;
import com.fr.decision.authorize.impl.DefaultPassport;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.config.APILimitConfig;
import com.fr.decision.config.Encryption;
import com.fr.decision.config.EncryptionConfig;
import com.fr.decision.config.FSConfig;
import com.fr.decision.config.SystemConfig;
import com.fr.decision.config.UserDataSetConfig;
import com.fr.decision.config.UserRemindConfig;
import com.fr.decision.privilege.TransmissionTool;
import com.fr.decision.privilege.encrpt.PasswordValidator;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.sync.Strategy;
import com.fr.decision.sync.SyncDetail;
import com.fr.decision.sync.TableDataSyncAction;
import com.fr.decision.sync.result.SyncResultData;
import com.fr.decision.webservice.annotation.RoleCheckerType;
import com.fr.decision.webservice.bean.authentication.PassportsBean;
import com.fr.decision.webservice.bean.user.AccountChangeBean;
import com.fr.decision.webservice.bean.user.DepRoleBean;
import com.fr.decision.webservice.bean.user.PasswordChangeBean;
import com.fr.decision.webservice.bean.user.PlatformUserSearchBean;
import com.fr.decision.webservice.bean.user.UserAdditionBean;
import com.fr.decision.webservice.bean.user.UserAvailableFilter;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.bean.user.UserClearSelectAllBean;
import com.fr.decision.webservice.bean.user.UserDataSetBean;
import com.fr.decision.webservice.bean.user.UserDetailInfoBean;
import com.fr.decision.webservice.bean.user.UserGlobalSetBean;
import com.fr.decision.webservice.bean.user.UserImportOperation;
import com.fr.decision.webservice.bean.user.UserPlatformBean;
import com.fr.decision.webservice.bean.user.UserRolesBean;
import com.fr.decision.webservice.bean.user.UserSearchBean;
import com.fr.decision.webservice.bean.user.UserUpdateBean;
import com.fr.decision.webservice.exception.captcha.CaptchaErrorException;
import com.fr.decision.webservice.exception.captcha.CaptchaTimeoutException;
import com.fr.decision.webservice.exception.config.PhoneOrEmailNotExistException;
import com.fr.decision.webservice.exception.general.DuplicatedNameException;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.exception.general.SpecialCharProhibitException;
import com.fr.decision.webservice.exception.login.LoginInfoNotAvailableException;
import com.fr.decision.webservice.exception.login.OldPwdErrorException;
import com.fr.decision.webservice.exception.login.PasswordSameException;
import com.fr.decision.webservice.exception.login.UserPasswordCanNotChangeException;
import com.fr.decision.webservice.exception.login.UserPasswordCanNotEmptyException;
import com.fr.decision.webservice.exception.login.UserPwdErrorException;
import com.fr.decision.webservice.exception.user.AddUserProductTypeException;
import com.fr.decision.webservice.exception.user.AuthenticChangeUserNotKickOutException;
import com.fr.decision.webservice.exception.user.EncryptChangeUserNotCleanupException;
import com.fr.decision.webservice.exception.user.UserNotAvailableException;
import com.fr.decision.webservice.exception.user.UserNotExistException;
import com.fr.decision.webservice.impl.captcha.CaptchaSender;
import com.fr.decision.webservice.impl.user.UserPageQueryBasicParam;
import com.fr.decision.webservice.impl.user.UserProductTypeQueryParam;
import com.fr.decision.webservice.impl.user.UserQueryDepFilterParam;
import com.fr.decision.webservice.impl.user.type.UserProductType;
import com.fr.decision.webservice.impl.user.type.builder.UserProductTypeBuilder;
import com.fr.decision.webservice.utils.CharLimitType;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.decision.webservice.utils.DecisionAPICallLimiterUtils;
import com.fr.decision.webservice.utils.DecisionStatusService;
import com.fr.decision.webservice.utils.NextDayTicketIssuer;
import com.fr.decision.webservice.utils.UserSourceFactory;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.utils.controller.UserController;
import com.fr.decision.webservice.utils.user.source.ManualUserType;
import com.fr.decision.webservice.utils.user.source.SyncUserType;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.login.kickout.KickOutConfig;
import com.fr.decision.webservice.v10.login.kickout.KickOutUserEvent;
import com.fr.decision.webservice.v10.login.lock.LoginLockService;
import com.fr.decision.webservice.v10.password.strategy.PasswordStrategyService;
import com.fr.decision.webservice.v10.sms.SMSService;
import com.fr.decision.webservice.v10.system.SystemService;
import com.fr.decision.webservice.v10.user.event.AdminInitEvent;
import com.fr.event.EventDispatcher;
import com.fr.general.ComparatorUtils;
import com.fr.intelli.record.MetricRegistry;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.security.JwtUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.ListSet;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.CollectionUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.store.Converter;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;
import com.google.common.collect.Lists;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;
import com.fr.transaction.WorkerAdaptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

/**
 * 用户服务逻辑
 */
public class UserService {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to every thread; without it, another thread could see a non-null reference before
     * the constructor's writes are visible.
     */
    private volatile static UserService instance;
    /**
     * Key of the super-user id set in the superUserService state store. initSuperUserCustomRoleIds
     * writes the set under this key and getAdminIdSet reads it, so both must use the same
     * constant.
     */
    private static final String SUPER_USER_ID_SET = "superUserIdSet";

    /**
     * Double-checked locking. The outer null test avoids taking the class lock on every call once
     * the instance exists. The inner test stops two threads that both saw null from each building
     * their own instance.
     */
    public static UserService getInstance() {
        if (instance == null) {
            synchronized (UserService.class) {
                if (instance == null) {
                    instance = new UserService();
                }
            }
        }
        return instance;
    }

    /**
     * Loads every member of the super-user custom role and caches their ids as a set. When the
     * role has no members, nothing is written, so any earlier cached value stays and getAdminIdSet
     * tries again on its next call. addAdminUser calls this right after linking a new admin so
     * that the cache includes the new id at once.
     */
    public void initSuperUserCustomRoleIds() throws Exception {
        DataList list = AuthorityContext.getInstance().getUserController().findByCustomRole("super-user-custom-role", QueryFactory.create());
        if (list != null && !list.isEmpty()) {
            Set<String> set = new HashSet<String>();
            // DataList is used raw here, so its list is cast to List<User>; every element is
            // assumed to be a User.
            for (User user : (List<User>) list.getList()) {
                set.add(user.getId());
            }
            DecisionStatusService.superUserService().put(SUPER_USER_ID_SET, set);
        }
    }

    /**
     * Answers from the cached super-user id set. Any exception while loading that set is turned
     * into false, so callers treat a lookup failure as "not an administrator" rather than as an
     * error.
     */
    public boolean isAdmin(String userId) {
        try {
            Set<String> adminIdSet = getAdminIdSet();
            return adminIdSet != null && adminIdSet.contains(userId);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Validates the request, stores the user, and only then attaches roles and a department post,
     * because those links need the id that exists only after the user is added. The name collision
     * check runs before anything is stored, so a clash leaves no partial record behind.
     */
    public void addUser(UserBean user) throws Exception {
        //检测用户名碰撞
        String userName = user.getUsername();
        String mobile = user.getMobile();
        String email = user.getEmail();

        // The password arrives encrypted for transport. It is decrypted to plain text here and
        // encoded further down with the manual source's validator before it is stored.
        String password = TransmissionTool.decrypt(user.getPassword());
        checkUsernameLegal(userName, CharLimitType.USER_LIMIT);
        checkNonRequiredField(mobile, CharLimitType.MOBILE_LIMIT);
        checkNonRequiredField(email, CharLimitType.EMAIL_LIMIT);
        this.checkDuplicatedUser(userName);

        String[] roleIds = user.getRoleIds();

        //添加用户
        PasswordValidator passwordValidator = UserSourceFactory.getInstance().getUserSource(ManualOperationType.KEY).getPasswordValidator();
        // The new user is enabled and marked manual for both creation and last operation. Other
        // methods select on creationType equal to the manual key, for example the CLEAR import and
        // deleteAllCommonUsers, so users created here fall within their reach.
        User user2Save = new User().userName(userName).realName(user.getRealName())
                .password(passwordValidator.encode(userName, password)).email(user.getEmail())
                .mobile(user.getMobile())
                .creationType(ManualOperationType.KEY)
                .lastOperationType(ManualOperationType.KEY)
                .enable(true);
        AuthorityContext.getInstance().getUserController().add(user2Save);
        // After the save, soft data of type USER recorded under the same name is removed, so no
        // soft-deleted record stays keyed to a name that now belongs to a live user.
        deleteSoftData(user2Save.getUserName());

        String userId = user2Save.getId();
        // 添加角色
        if (ArrayUtils.isNotEmpty(roleIds)) {
            for (String roleId : roleIds) {
                // Each role is checked with checkSource against the new user before the link is
                // made. An exception from the check ends the loop and leaves the user and any
                // roles already linked in place.
                UserSourceFactory.getInstance().checkSource(user2Save, (BaseUserDataRecord) AuthorityContext.getInstance().getCustomRoleController().getById(roleId));
                AuthorityContext.getInstance().getUserController().addUserToCustomRole(userId, roleId);
            }
        }

        //添加部门岗位
        if (StringUtils.isNotEmpty(user.getDepartmentPostId())) {
            // The combined department-post id is parsed into a DepRole that carries the department
            // and post ids. The source check uses only the department; both ids are passed to the
            // link call.
            DepRole departmentPostId = WebServiceUtils.parseUniqueDepartmentPostId(user.getDepartmentPostId());
            UserSourceFactory.getInstance().checkSource(user2Save, (BaseUserDataRecord) AuthorityContext.getInstance().getDepartmentController().getById(departmentPostId.getDepartmentId()));
            AuthorityContext.getInstance().getUserController().addUserToDepartmentAndPost(userId, departmentPostId.getDepartmentId(), departmentPostId.getPostId());
        }

        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-User",
                user2Save.getDisplayName(), "Dec-Log_Add"));
    }

    /**
     * Imports users from a data set through a table-data sync action. It first compares the stored
     * manual encryption settings with those of the data set. A change of encryption is accepted
     * only together with CLEAR; any other operation then throws
     * EncryptChangeUserNotCleanupException before anything is touched. The map returned holds the
     * sync result under "resultData".
     */
    public Map<String, Object> importUsers(String userId, UserDataSetBean dataSet, UserImportOperation operation) throws Exception {
        //校验加密信息是否发生变更
        Encryption encryption = EncryptionConfig.getInstance().getEncryption(ManualOperationType.KEY);
        int encryption1 = encryption.getEncryption();
        final int newEmbedEncryption = dataSet.getEncryption();
        String customEncrypt1 = encryption.getCustomEncrypt();
        final String newEmbedCustomEncrypt = dataSet.getCustomEncrypt();
        // True when either the numeric encryption mode or the custom encrypt string differs. For
        // example, a stored mode of 1 with a data-set mode of 1 but different custom strings still
        // counts as a change.
        boolean isEncryptChange = !ComparatorUtils.equals(encryption1, newEmbedEncryption) || (!ComparatorUtils.equals(customEncrypt1, dataSet.getCustomEncrypt()));
        dataSet.setTurnOn(false);
        if (operation != UserImportOperation.CLEAR && isEncryptChange) {
            throw new EncryptChangeUserNotCleanupException();
        } else if (operation == UserImportOperation.CLEAR) {
            // CLEAR first removes the manual common users, then manual custom roles, departments
            // and posts. It passes the first administrator's name as the operator, so
            // deleteAllCommonUsers takes its administrator branch and removes every manageable
            // manual user except administrators in one call.
            this.deleteAllCommonUsers(getAdminUserNameList().get(0));
            // The super-user role is excluded from the role purge so that administrators keep the
            // role that getAdminIdSet reads.
            AuthorityContext.getInstance().getCustomRoleController().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.eq("creationType", ManualOperationType.KEY))
                    .addRestriction(RestrictionFactory.neq("id", "super-user-custom-role"))
            );
            AuthorityContext.getInstance().getDepartmentController().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.eq("creationType", ManualOperationType.KEY))
            );
            AuthorityContext.getInstance().getPostController().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.eq("creationType", ManualOperationType.KEY))
            );
        }
        // The manual encryption entry is replaced on every import that gets past the checks, not
        // only on CLEAR: the old entry is removed and a new one is set. The worker declares
        // UserDataSetConfig and EncryptionConfig as its targets.
        Configurations.update(new Worker() {
            public void run() {
                Encryption en = new Encryption();
                en.setEncryption(newEmbedEncryption);
                en.setCustomEncrypt(newEmbedCustomEncrypt);
                EncryptionConfig.getInstance().removeEncryption(ManualOperationType.KEY);
                EncryptionConfig.getInstance().setEncryption(ManualOperationType.KEY, en);
            }

            public Class<? extends Configuration>[] targets() {
                return new Class[]{UserDataSetConfig.class, EncryptionConfig.class};
            }
        });
        // 导入前置校验通过后，进行导入操作
        try {
            // The data set is parsed into a SyncDetail. Its default password is a fixed literal
            // encoded by the manual user type's validator with an empty user name, the same
            // encoding resetUserPasswordEncryption uses for manual users.
            SyncDetail syncDetail = SyncDetail.parse(dataSet);
            syncDetail.setDefaultPassword(ManualUserType.KEY.getPasswordValidator().encode(StringUtils.EMPTY, "123456"));
            // The sync action runs through doPersonnelWork, and the returned SyncResultData
            // becomes the map's only entry.
            SyncResultData result = AuthorityContext.getInstance().doPersonnelWork(TableDataSyncAction.create(syncDetail));
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("resultData", result);
            return map;
        } finally {
            // Runs whether the import succeeded or threw. Only the combination of CLEAR with a
            // changed encryption sets the server initialisation status to "fail", which is the
            // same marking resetUserPasswordEncryption applies.
            if (operation == UserImportOperation.CLEAR && isEncryptChange) {
                // 将系统初始化状态置为异常
                Configurations.update(new WorkerAdaptor(SystemConfig.class) {
                    public void run() {
                        SystemConfig.getInstance().setServerInitStatus("fail");
                    }
                });
            }
        }
    }


    /**
     * Returns only the encryption mode and the custom encrypt string of the manual source. Every
     * other field of the bean stays at its default.
     */
    public UserDataSetBean getManualDataSetConfig() throws Exception {
        Encryption encryption = EncryptionConfig.getInstance().getEncryption(ManualOperationType.KEY);
        UserDataSetBean userDataSetBean = new UserDataSetBean();
        userDataSetBean.setEncryption(encryption.getEncryption());
        userDataSetBean.setCustomEncrypt(encryption.getCustomEncrypt());
        return userDataSetBean;
    }

    /**
     * Loads the stored user by id and applies the request to it. The duplicate-name check runs
     * only for a non-empty name that differs from the stored one. The password changes only when a
     * non-empty one is supplied, and real name only when non-empty. Email and mobile are always
     * overwritten.
     */
    public void editUser(UserBean user) throws Exception {
        //检测用户名碰撞
        User userDistinguish = AuthorityContext.getInstance().getUserController().getById(user.getId());
        String userName = user.getUsername();
        String oldUserName = userDistinguish.getUserName();
        String uid = userDistinguish.getId();
        String pw = TransmissionTool.decrypt(user.getPassword());
        // The stored encoded password is kept so it can be compared with the new one after the
        // update and pushed into the password history.
        String oldPwd = userDistinguish.getPassword();
        String realName = user.getRealName();
        String email = user.getEmail();
        String mobile = user.getMobile();

        checkUsernameLegal(userName, CharLimitType.USER_LIMIT);
        checkNonRequiredField(mobile, CharLimitType.MOBILE_LIMIT);
        checkNonRequiredField(email, CharLimitType.EMAIL_LIMIT);
        // The check is skipped when the name is empty or unchanged; otherwise the user's own
        // record would be reported as a duplicate of itself.
        if (StringUtils.isNotEmpty(userName) && !ComparatorUtils.equals(oldUserName, userName)) {
            this.checkDuplicatedUser(userName);
        }
        // An empty decrypted password leaves the stored one alone. A non-empty one first needs the
        // user's authentic controller to allow password changes, otherwise
        // UserPasswordCanNotChangeException is thrown before anything is written.
        if (StringUtils.isNotEmpty(pw)) {
            if (!ControllerFactory.getInstance().getAuthenticController(userDistinguish.getId()).passwordChangeable(userDistinguish)) {
                throw new UserPasswordCanNotChangeException();
            }
            // The new password is encoded with the stored user name, which is the name used at
            // login.
            pw = (UserSourceFactory.getInstance().getUserSource(userDistinguish).getPasswordValidator().encode(oldUserName, pw));
            userDistinguish.setPassword(pw);
            // The history check runs on the new encoded value before update. If it throws, the new
            // password exists only on the in-memory object and nothing is persisted.
            PasswordStrategyService.getInstance().checkPasswordHistoryList(userDistinguish, pw);
        }
        if (StringUtils.isNotEmpty(realName)) {
            userDistinguish.setRealName(realName);
        }

        // Unlike real name, these are assigned without an emptiness test, so an empty or null
        // value in the request clears the stored email or mobile.
        userDistinguish.setEmail(email);
        userDistinguish.setMobile(mobile);

        AuthorityContext.getInstance().getUserController().update(userDistinguish.lastOperationType(ManualOperationType.KEY));
        deleteSoftData(userDistinguish.getUserName());
        // The follow-up runs only when the encoded password really changed. It pushes the old
        // value into history, records the change time with a null date, clears any login lock and
        // kicks out sessions under the stored name. Re-entering the current password gives an
        // equal encoded string when encoding is deterministic, so none of this runs.
        if (StringUtils.isNotEmpty(pw) && !ComparatorUtils.equals(oldPwd, pw)) {
            PasswordStrategyService.getInstance().updateUserPasswordHistoryList(userDistinguish, oldPwd);
            AuthorityContext.getInstance().getUserController().addPasswordChangeTime(uid, PasswordChangeTimeKey.KEY, null);
            LoginLockService.getInstance().unlockByUserId(uid);
            EventDispatcher.fire(KickOutUserEvent.KickOutUser, new KickOutConfig(new UserPwdErrorException(), oldUserName));
        }

        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-User",
                userDistinguish.getDisplayName(), "Dec-Log_Update"));
    }

    /**
     * Enabling restores the last operation type to the creation type; disabling marks it manual
     * and kicks the user's sessions out. The log entry and the kick-out event are issued before
     * the update is persisted at the end.
     */
    public void forbidUser(String id, boolean enable) throws Exception {

        User user = AuthorityContext.getInstance().getUserController().getById(id).enable(enable);
        if (enable) {
            user.lastOperationType(user.getCreationType());
            MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-User",
                    user.getUserName(), "Dec-User_Enable"));
        } else {
            user.lastOperationType(ManualOperationType.KEY);
            MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-User",
                    user.getUserName(), "Dec-User_Disable"));

            // 禁用用户时将其踢下线
            EventDispatcher.fire(KickOutUserEvent.KickOutUser, new KickOutConfig(new UserNotAvailableException(), user.getUserName()));
        }
        AuthorityContext.getInstance().getUserController().update(user);
    }

    /**
     * Looks the account up by the logged-in name and runs the same format checks as addUser. Of
     * the submitted fields, only a non-empty real name is written, together with the manual
     * last-operation marker.
     */
    public void editAccount(String username, UserBean user) throws Exception {
        User userDistinguish = getUserByUserName(username);
        if (userDistinguish == null) {
            throw new UserNotExistException();
        }
        String userName = user.getUsername();
        String realName = user.getRealName();
        String mobile = user.getMobile();
        String email = user.getEmail();

        // 校验各字段格式
        checkUsernameLegal(userName, CharLimitType.USER_LIMIT);
        checkNonRequiredField(mobile, CharLimitType.MOBILE_LIMIT);
        checkNonRequiredField(email, CharLimitType.EMAIL_LIMIT);

        if (StringUtils.isNotEmpty(realName)) {
            userDistinguish.setRealName(realName);
        }

        AuthorityContext.getInstance().getUserController().update(userDistinguish.lastOperationType(ManualOperationType.KEY));
    }

    /**
     * Applies two rate limits keyed on the destination rather than the account: a minimum interval
     * between sends, and a daily maximum whose ticket resets through NextDayTicketIssuer. It then
     * generates a captcha and sends it through the sender for the mode. When no sender exists, the
     * failure is only logged; the captcha is still stored and a token is still returned.
     */
    public Map<String, String> sendCaptcha(String username, String mode, String info) throws Exception {
        //限制验证码的发送频率与次数
        DecisionAPICallLimiterUtils.callFreqCheck(info + "#CaptchaSendFreq", TimeUnit.SECONDS, APILimitConfig.getInstance().getCallInterval());
        // Because both limiter keys start with info, every account that sends to the same phone
        // number or email shares one interval and one daily count.
        DecisionAPICallLimiterUtils.callMaxCheck(info + "#CaptchaSendMax", APILimitConfig.getInstance().getMaxCallCount(), TimeUnit.DAYS, 1L, new NextDayTicketIssuer());
        CaptchaSender captchaSender = CaptchaSender.createCaptchaSender(mode);
        String captcha = WebServiceUtils.generateCaptcha(6);
        if (captchaSender != null) {
            captchaSender.sendCaptcha(info, captcha);
        } else {
            FineLoggerFactory.getLogger().error("captchaSender is null, cannot send captcha.");
        }
        // The token is a JWT whose subject is the user name. checkCaptcha later rejects any token
        // whose subject differs from the user making the change.
        String token = JwtUtils.createDefaultJWT(username);
        StateHubService hubService = StateHubManager.applyForService("captcha");
        // The captcha is stored in the "captcha" state hub under the token, with the token as its
        // only alias, so checkCaptcha can fetch and later delete it by the token alone.
        hubService.put(token, captcha, new Converter<String>() {
            @Override
            public String[] createAlias(String docId) {
                return new String[]{docId};
            }
        }, 600000L);
        Map<String, String> map = new HashMap<String, String>();
        map.put("captchaSendToken", token);
        return map;

    }

    /**
     * Validates the new mobile and, only when SMS is available, requires both captcha and token
     * and verifies them. Without SMS, the mobile changes with no captcha. The user is looked up
     * after the captcha check, so a bad captcha is reported before a missing user.
     */
    public void editMobile(String username, AccountChangeBean item) throws Exception {
        String newMobile = item.getNewAttribute();
        String captcha = item.getCaptcha();
        String captchaSendToken = item.getCaptchaToken();

        checkNonRequiredField(newMobile, CharLimitType.MOBILE_LIMIT);

        if (SMSService.getInstance().isSMSAvailable()) {
            if (StringUtils.isEmpty(captcha) || StringUtils.isEmpty(captchaSendToken)) {
                throw new CaptchaErrorException();
            }
            // On success checkCaptcha deletes the stored entry, so one captcha authorises only one
            // change.
            checkCaptcha(username, captchaSendToken, captcha);
        }

        //拿到user
        User userDistinguish = getUserByUserName(username);
        if (userDistinguish == null) {
            throw new UserNotExistException();
        }
        userDistinguish.setMobile(newMobile);
        AuthorityContext.getInstance().getUserController().update(userDistinguish.lastOperationType(ManualOperationType.KEY));
    }

    /**
     * Same flow as editMobile, except that the captcha is required only while the email
     * configuration is valid.
     */
    public void editEmail(String username, AccountChangeBean item) throws Exception {
        String newEmail = item.getNewAttribute();
        String captcha = item.getCaptcha();
        String captchaSendToken = item.getCaptchaToken();

        checkNonRequiredField(newEmail, CharLimitType.EMAIL_LIMIT);

        if (EmailManager.getInstance().isEmailConfigValid()) {
            if (StringUtils.isEmpty(captcha) || StringUtils.isEmpty(captchaSendToken)) {
                throw new CaptchaErrorException();
            }
            checkCaptcha(username, captchaSendToken, captcha);
        }
        //拿到user
        User userDistinguish = getUserByUserName(username);
        if (userDistinguish == null) {
            throw new UserNotExistException();
        }
        userDistinguish.setEmail(newEmail);
        AuthorityContext.getInstance().getUserController().update(userDistinguish.lastOperationType(ManualOperationType.KEY));
    }

    /**
     * For each id, fires a kick-out for the user's name, removes the user, counts it and logs the
     * deletion. A null id array returns 0. The count is the number of ids processed, because
     * remove's outcome is not inspected.
     */
    public int deleteUsers(UserUpdateBean user) throws Exception {
        String[] removeUsers = user.getRemoveUserIds();
        int count = 0;
        if (removeUsers != null) {
            for (String id : removeUsers) {
                User remove = AuthorityContext.getInstance().getUserController().getById(id);
                //被删除的用户强制下线
                EventDispatcher.fire(KickOutUserEvent.KickOutUser, new KickOutConfig(new UserNotExistException(), remove.getUserName()));
                AuthorityContext.getInstance().getUserController().remove(id);
                count++;
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-User", remove.getDisplayName(), "Dec-Log_Delete"));
            }
        }
        return count;
    }

    /**
     * 管理员删除所有系统内部的用户(部分不能删除)
     *
     * @param deleteUserName 当前操作用户名
     * @throws Exception
     */
    public void deleteAllCommonUsers(String deleteUserName) throws Exception {
        String deleteUserId = this.getCurrentUserId(deleteUserName);
        List<String> adminUserNameList = getAdminUserNameList();
        QueryCondition commonUserCondition = QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("creationType", ManualOperationType.KEY));
        for (String adminUserName : adminUserNameList) {
            commonUserCondition.addRestriction(RestrictionFactory.neq("userName", adminUserName));
        }
        QueryCondition managerUserCondition = ControllerFactory.getInstance().getUserController(deleteUserId).createManagerUserQueryConditionWithNoRole(commonUserCondition, deleteUserId);
        // Online names minus those belonging to sync-created users. What is left is the pool that
        // the kick-out set is taken from.
        Set<String> onlineSet = SystemService.getInstance().getSystemOnlineUserNames();
        onlineSet.removeAll(AuthorityContext.getInstance().getUserController().findIn("userName", onlineSet,
                        QueryFactory.create().addRestriction(RestrictionFactory.eq("creationType", SyncOperationType.KEY)))
                .stream().map(User::getUserName).collect(Collectors.toCollection(LinkedList::new)));
        Set<String> kickoutSet = new HashSet<String>();
        if (adminUserNameList.contains(deleteUserName)) {
            AuthorityContext.getInstance().getUserController().remove(managerUserCondition);
            for (String adminUserName : adminUserNameList) {
                onlineSet.remove(adminUserName);
            }
            // For an administrator, the kick list is every remaining online name minus
            // administrators; it is not limited to the users just removed.
            kickoutSet = onlineSet;
        } else {
            List<User> commonUserList = AuthorityContext.getInstance().getUserController().find(managerUserCondition);
            for (User user : commonUserList) {
                if (onlineSet.contains(user.getUserName())) {
                    kickoutSet.add(user.getUserName());
                }
            }
            // The operator is taken out of both the kick list and the deletion set, so a
            // non-administrator who matches the condition keeps their own session and account.
            kickoutSet.remove(deleteUserName);
            Set<String> deleteUserIdSet = CollectionUtil.mapToSet(commonUserList, new CollectionUtil.MapIteratee<User, String>() {
                @Override
                public String convert(User item) throws Exception {
                    return item.getId();
                }
            });
            deleteUserIdSet.remove(deleteUserId);
            AuthorityContext.getInstance().getUserController().removeIn("id", deleteUserIdSet, QueryFactory.create());
        }
        // All kicks go out in one event; the array can be empty when nobody affected was online.
        EventDispatcher.fire(KickOutUserEvent.KickOutUser, new KickOutConfig(new UserNotExistException(),
                kickoutSet.toArray(new String[0])));
    }

    /**
     * Returns a basic bean of id, names, enabled flag and creation type, and throws
     * UserNotExistException for an unknown id.
     */
    public UserBean getUser(String id) throws Exception {
        User user = AuthorityContext.getInstance().getUserController().getById(id);
        if (user == null) {
            throw new UserNotExistException();
        }
        return new UserBean(id, user.getRealName(), user.getUserName(),
                user.isEnable(), user.getCreationType().toInteger());
    }

    /**
     * Adds email, mobile, the ids of the user's custom roles, and whether the user's authentic
     * controller allows a password change.
     */
    public UserBean getUserAccount(String userName) throws Exception {
        User user = getUserByUserName(userName);
        UserBean userBean = new UserBean(user.getId(), user.getRealName(), userName,
                user.isEnable(), user.getCreationType().toInteger());
        userBean.setEmail(user.getEmail());
        userBean.setMobile(user.getMobile());

        List<CustomRole> customRoleList = AuthorityContext.getInstance().getCustomRoleController()
                .findByUser(user.getId(), QueryFactory.create());
        List<String> roleIdList = new ArrayList<String>();
        for (CustomRole customRole : customRoleList) {
            roleIdList.add(customRole.getId());
        }

        userBean.setRoleIds(roleIdList.toArray(new String[]{}));
        //对应用户密码是否可修改
        userBean.setPasswordChangeable(ControllerFactory.getInstance().getAuthenticController(user.getId()).passwordChangeable(user));

        return userBean;
    }

    public UserDetailInfoBean getUserDetailInfoByUserId(String userId) throws Exception {
        User user = AuthorityContext.getInstance().getUserController().getById(userId);
        return getUserDetailInfoByUser(user);
    }

    public UserDetailInfoBean getUserDetailInfoByUsername(String userName) throws Exception {
        User user = this.getUserByUserName(userName);
        return getUserDetailInfoByUser(user);
    }

    /**
     * Delegates with no query attribute, the ALL availability filter and no operation types, so no
     * creationType restriction is added.
     */
    public Map<String, Object> getAllUsers(String username, int page, int count, String keyword, String
            orderColumn, boolean desc) throws Exception {
        return getAllUsers(username, page, count, keyword, orderColumn, desc, StringUtils.EMPTY, UserAvailableFilter.ALL);
    }

    /**
     * Pages the users the manager can see, always excluding administrators by id. A creationType
     * restriction is added only when exactly one operation type is passed. Each returned user
     * costs two more queries, for department roles and custom roles, so the cost grows with page
     * size.
     */
    public Map<String, Object> getAllUsers(String username, int page, int count, String keyword, String
            orderColumn, boolean desc, String queryAttribute, UserAvailableFilter userAvailableFilter, OperationType... operationTypes) throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();

        String managerId = this.getCurrentUserId(username);
        QueryCondition condition = QueryFactory.create().
                addRestriction(RestrictionFactory.notIn("id", this.getAdminIdSet()));
        if (operationTypes != null && operationTypes.length == 1) {
            condition.addRestriction(RestrictionFactory.eq("creationType", operationTypes[0]));
        }
        // A column is sortable only if User.COLUMNS contains it; anything else, including empty,
        // falls back to "userAlias". For orderColumn "realName" with desc true, the call becomes
        // addSort("realName", false) followed by addSort("id").
        if (StringUtils.isNotEmpty(orderColumn) && User.COLUMNS.contains(orderColumn)) {
            condition.addSort(orderColumn, !desc);
        } else {
            condition.addSort("userAlias");
        }
        //按id追加一次排序
        if (!StringUtils.equals(orderColumn, "userName")) {
            condition.addSort("id");
        }
        if (userAvailableFilter.generateRestriction() != null) {
            condition.addRestriction(userAvailableFilter.generateRestriction());
        }
        String restrictionAttribute = StringUtils.EMPTY;
        // Only "mobile" and "email" are forwarded as the keyword attribute; any other value
        // becomes empty before it reaches UserPageQueryBasicParam.
        if ("mobile".equals(queryAttribute) || "email".equals(queryAttribute)) {
            restrictionAttribute = queryAttribute;
        }
        // The controller chosen for the manager runs the paged query with the manager's id, the
        // page parameters and the condition built above.
        DataList dataList = ControllerFactory.getInstance().getUserController(managerId).findPageUsers(managerId, new UserPageQueryBasicParam(page, count, keyword, restrictionAttribute), condition);

        List<UserAdditionBean> userBeans = new ArrayList<UserAdditionBean>();
        if (!dataList.isEmpty()) {
            for (User user : (List<User>) dataList.getList()) {
                UserAdditionBean userBean = new UserAdditionBean(
                        user.getEmail(), user.isEnable(), user.getMobile(), user.getRealName(),
                        user.getUserName(), user.getId());
                userBean.setCreationType(user.getCreationType().toInteger());
                List<DepRole> depRoleList = AuthorityContext.getInstance().getDepartmentController().findDepRoleByUser(user.getId());
                userBean.setDepPostNames(depRoleList.toArray(new DepRole[0]));
                List<CustomRole> customRoleList = AuthorityContext.getInstance().getCustomRoleController()
                        .findByUser(user.getId(), QueryFactory.create());
                userBean.setRoleIdNames(customRoleList.toArray(new CustomRole[0]));
                userBeans.add(userBean);
            }
        }
        result.put("items", userBeans);
        result.put("total", dataList.getTotalCount());
        result.put("page", page);
        return result;
    }

    /**
     * Resolves the operator's id and controller, then adds a creationType restriction only when
     * exactly one operation type is given.
     */
    public Map<String, Object> getAllUsers(String username, UserSearchBean userSearchBean, boolean isEmail, OperationType... operationTypes) throws Exception {
        String currentUserId = this.getCurrentUserId(username);
        UserController userController = ControllerFactory.getInstance().getUserController(currentUserId);
        Map<String, Object> result;
        if (operationTypes == null || operationTypes.length != 1) {
            result = getAllUsers(currentUserId, userController, userSearchBean, isEmail);
        } else {
            result = getAllUsers(currentUserId, userController, userSearchBean, isEmail, RestrictionFactory.eq("creationType", operationTypes[0]));
        }
        return result;
    }

    /**
     * Core paged search shared by several callers. Null entries are dropped from the incoming
     * restrictions. isEmail requires a non-null, non-empty email, and any availability filter
     * other than ALL adds its restriction. Selected department posts switch to a query filtered by
     * department roles; otherwise a perfect-match query is used.
     */
    public Map<String, Object> getAllUsers(String currentUserId, UserController userController, UserSearchBean userSearchBean, boolean isEmail, Restriction... originRestrictions) throws Exception {
        int page = userSearchBean.getPage();
        int count = userSearchBean.getCount();
        String keyword = userSearchBean.getKeyword();
        boolean needTotal = userSearchBean.isNeedTotal();
        Map<String, Object> result = new HashMap<String, Object>();
        List<Restriction> restrictions = originRestrictions != null ?
                (List<Restriction>) Lists.newArrayList(ArrayUtils.removeAllOccurences(originRestrictions, null))
                : new ArrayList<Restriction>();
        if (isEmail) {
            restrictions.add(RestrictionFactory.and(RestrictionFactory.neq("email", null), RestrictionFactory.neq("email", "")));
        }
        UserAvailableFilter userAvailableFilter = userSearchBean.getUserAvailableFilter();
        if (userAvailableFilter != null && !ComparatorUtils.equals(UserAvailableFilter.ALL, userAvailableFilter)) {
            restrictions.add(userAvailableFilter.generateRestriction());
        }
        DataList<User> dataList;
        List<User> userList;
        Set<String> depRoleIdSetFromDepPostIds = getDepRoleIdSetFromDepPostIds(userSearchBean.getDepPostIds());
        // The marker in the set tells the department-role query to include users who hold no
        // department role at all; see getDepRoleIdSetFromDepPostIds.
        boolean isNoDepRoleIdIncluded = depRoleIdSetFromDepPostIds.contains("decision-no-dep-roles");
        long total;
        if (!depRoleIdSetFromDepPostIds.isEmpty()) {
            dataList = userController.findPageUsersByDepRoles(currentUserId,
                    new UserPageQueryBasicParam(page, count, keyword),
                    new UserQueryDepFilterParam(depRoleIdSetFromDepPostIds, isNoDepRoleIdIncluded),
                    restrictions.toArray(new Restriction[0]));
            userList = dataList.getList();
            total = dataList.getTotalCount();
            // "total" is added only on request, while "hasNext" is always computed from it.
            if (needTotal) {
                result.put("total", total);
            }
        } else {
            dataList = userController.findPageUsersPerfectMatch(currentUserId,
                    new UserPageQueryBasicParam(page, count, keyword),
                    restrictions.toArray(new Restriction[0]));
            userList = dataList.getList();
            total = dataList.getTotalCount();
            if (needTotal) {
                result.put("total", total);
            }
        }
        result.put("page", page);
        // For total 45 and count 20, page 2 gives 45 > 40, so true, and page 3 gives 45 > 60, so
        // false.
        result.put("hasNext", total > page * count);

        List<UserBean> items = new ArrayList<UserBean>();
        if (userList != null) {
            for (User user : userList) {
                UserBean userBean = new UserBean(
                        user.getEmail(), user.isEnable(), user.getMobile(), user.getRealName(),
                        user.getUserName(), user.getId());
                userBean.setCreationType(user.getCreationType().toInteger());
                userBean.setMobile(user.getMobile());
                items.add(userBean);
            }
        } else {
            // A null list is logged and the result still returns with an empty "items" list.
            FineLoggerFactory.getLogger().error("user list is null.");
        }

        result.put("items", items);
        return result;
    }

    /**
     * 分页获取所有用户, 电话和邮箱以掩码返回
     *
     * @param currentUserId 当前用户id
     * @param userController 目前指当前用户
     * @param userSearchBean 用户查询条件
     * @return 用户信息集合、分页信息
     * @throws Exception
     */
    public Map<String, Object> getAllUsersOnlyBasicInfo(String currentUserId, UserController userController, UserSearchBean userSearchBean)
            throws Exception {
        Map<String, Object> result = getAllUsers(currentUserId, userController, userSearchBean, false);
        List<UserBean> userBeanList = (List<UserBean>) result.get("items");
        if (!userBeanList.isEmpty()) {
            for (UserBean userBean : userBeanList) {
                userBean.setEmail("********");
                userBean.setMobile("********");
            }
        }

        return result;
    }

    /**
     * Counts valid users, optionally those whose userName or realName is like the keyword,
     * narrowed to the users the current user may manage. The count itself runs on the global user
     * controller with the narrowed condition.
     */
    public long getUserCount(String currentUserId, String keyword) throws Exception {
        QueryCondition condition = QueryFactory.create();

        condition = UserSourceFactory.getInstance().createValidUserCondition(condition);

        if (StringUtils.isNotEmpty(keyword)) {
            condition = condition.addRestriction(RestrictionFactory.or(
                    RestrictionFactory.like("userName", keyword),
                    RestrictionFactory.like("realName", keyword)
            ));
        }
        QueryCondition condition2 = ControllerFactory.getInstance().getUserController(currentUserId).createManagerUserQueryConditionWithNoRole(condition, currentUserId);
        return AuthorityContext.getInstance().getUserController().getUserCount(condition2);
    }

    public Map<String, Object> getDepartmentPostUsers(String userName, String departmentId, String PostId, UserSearchBean userSearchBean) throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();

        String managerId = this.getCurrentUserId(userName);
        int page = userSearchBean.getPage();
        int count = userSearchBean.getCount();
        String keyword = userSearchBean.getKeyword();
        boolean containAdmin = userSearchBean.isContain();

        // isContain is inverted, so containAdmin true passes false for the final flag and
        // administrators may appear in the page.
        DataList dataList = ControllerFactory.getInstance().getUserController(managerId).findPageUsersByDepartmentPost(managerId, departmentId, PostId, new UserPageQueryBasicParam(page, count, keyword), !containAdmin);

        result.put("page", page);
        result.put("total", dataList.getTotalCount());

        List<UserBean> userBeans = new ArrayList<UserBean>();
        if (!dataList.isEmpty()) {
            for (User user : (List<User>) dataList.getList()) {
                userBeans.add(new UserBean(user.getId(), user.getRealName(), user.getUserName(),
                        user.isEnable(), user.getCreationType().toInteger()));
            }
        }
        result.put("items", userBeans);
        return result;
    }

    /**
     * Adds and removes users for one department post. The log entry for each user is submitted
     * before the change, so it is recorded even if the source check then throws. Only added users
     * are source-checked against the department.
     */
    public void updateDepartmentPostUsers(String departmentId, String PostId, UserUpdateBean userUpdateBean) throws Exception {
        String[] addUsers = userUpdateBean.getAddUserIds();
        String[] removeUsers = userUpdateBean.getRemoveUserIds();
        Department department = AuthorityContext.getInstance().getDepartmentController().getById(departmentId);
        if (addUsers != null) {
            for (String id : addUsers) {
                //岗位用户
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Post_User",
                        this.getDepPostUserName(id, departmentId, PostId), "Dec-Log_Add"));

                UserSourceFactory.getInstance().checkSource((BaseUserDataRecord) AuthorityContext.getInstance().getUserController().getById(id), department);
                AuthorityContext.getInstance().getUserController().addUserToDepartmentAndPost(id, departmentId, PostId);
            }
        }
        if (removeUsers != null) {
            for (String id : removeUsers) {
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Post_User",
                        this.getDepPostUserName(id, departmentId, PostId), "Dec-Log_Delete"));

                AuthorityContext.getInstance().getUserController().removeUserFromDepartmentAndPost(id, departmentId, PostId);
            }
        }
    }

    /**
     * Removes every non-administrator matching the keyword from the department post in one batch,
     * and returns how many. The log entry is submitted even when nothing matched.
     */
    public int cleanupDepartmentPostSelectedUsers(String username, String departmentId, String
            PostId, UserSearchBean userSearchBean) throws Exception {
        String userId = this.getCurrentUserId(username);
        String keyword = StringUtils.EMPTY;
        if (userSearchBean != null) {
            keyword = userSearchBean.getKeyword();
        }
        // The final false selects the set of current members to remove;
        // selectAllDepartmentPostUsers passes true for the candidate set to add.
        DataList dataList = ControllerFactory.getInstance().getUserController(userId).findAllUsersByDepartmentPost(userId, departmentId, PostId, keyword, false);
        Set<String> adminIdSet = getAdminIdSet();
        List<String> userIds = new ArrayList<String>();
        int i = 0;
        if (!dataList.isEmpty()) {
            for (User user : (List<User>) dataList.getList()) {
                if (!adminIdSet.contains(user.getId())) {
                    userIds.add(user.getId());
                    i++;
                }
            }
            AuthorityContext.getInstance().getUserController().batchRemoveUserFromDepartmentAndPost(userIds, departmentId, PostId);
        }

        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Post_User",
                this.getDepPost(departmentId, PostId), "Dec-Log_Clear_All"));

        return i;
    }

    /**
     * Adds every non-administrator matching the keyword to the department post in one batch.
     * Administrators are filtered with the id list form of the cached set.
     */
    public int selectAllDepartmentPostUsers(String username, String departmentId, String
            PostId, UserSearchBean userSearchBean) throws Exception {
        String userId = this.getCurrentUserId(username);
        String keyword = StringUtils.EMPTY;
        if (userSearchBean != null) {
            keyword = userSearchBean.getKeyword();
        }
        DataList dataList = ControllerFactory.getInstance().getUserController(userId).findAllUsersByDepartmentPost(userId, departmentId, PostId, keyword, true);
        List<String> adminIdList = getAdminUserIdList();
        List<String> userIds = new ArrayList<String>();
        int i = 0;
        if (!dataList.isEmpty()) {
            for (User user : (List<User>) dataList.getList()) {
                if (!adminIdList.contains(user.getId())) {
                    userIds.add(user.getId());
                    i++;
                }
            }
            AuthorityContext.getInstance().getUserController().batchAddUserToDepartmentAndPost(userIds, departmentId, PostId);
        }

        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Post_User",
                this.getDepPost(departmentId, PostId), "Dec-Log_Select_All"));

        return i;
    }

    /**
     * Pages a custom role's members, using the department-role variant when department posts are
     * selected. containAdmin is inverted as in getDepartmentPostUsers.
     */
    public Map<String, Object> getRoleUsers(String userName, String roleId, UserSearchBean userSearchBean) throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        String userId = this.getCurrentUserId(userName);
        int page = userSearchBean.getPage();
        int count = userSearchBean.getCount();
        String keyword = userSearchBean.getKeyword();
        boolean containAdmin = userSearchBean.isContain();

        DataList dataList;
        Set<String> depRoleIdSetFromDepPostIds = getDepRoleIdSetFromDepPostIds(userSearchBean.getDepPostIds());
        boolean isNoDepRoleIdIncluded = depRoleIdSetFromDepPostIds.contains("decision-no-dep-roles");

        if (!depRoleIdSetFromDepPostIds.isEmpty()) {
            dataList = ControllerFactory.getInstance().getUserController(userId).findPageUsersInDepRolesByCustomRole(
                    userId, roleId, new UserPageQueryBasicParam(page, count, keyword),
                    new UserQueryDepFilterParam(depRoleIdSetFromDepPostIds, isNoDepRoleIdIncluded), !containAdmin);
        } else {
            dataList = ControllerFactory.getInstance().getUserController(userId).
                    findPageUsersByCustomRole(userId, roleId, new UserPageQueryBasicParam(page, count, keyword), !containAdmin);
        }
        result.put("page", page);
        result.put("total", dataList.getTotalCount());

        List<UserBean> userBeans = new ArrayList<UserBean>();
        if (!dataList.isEmpty()) {
            for (User user : (List<User>) dataList.getList()) {
                userBeans.add(new UserBean(user.getId(), user.getRealName(), user.getUserName(),
                        user.isEnable(), user.getCreationType().toInteger()));
            }
        }
        result.put("items", userBeans);
        return result;
    }

    /**
     * Same filtering as cleanupDepartmentPostSelectedUsers but for a custom role, with an optional
     * department-post filter. Here the log entry is written only when the query returned users.
     */
    public int cleanupRoleSelectedUsers(String username, String roleId, UserClearSelectAllBean
            userSearchBean) throws Exception {
        String userId = this.getCurrentUserId(username);
        String keyword = userSearchBean.getKeyword();
        Set<String> depRoleIdSetFromDepPostIds = getDepRoleIdSetFromDepPostIds(userSearchBean.getDepPostIds());
        boolean isNoDepRoleIdIncluded = depRoleIdSetFromDepPostIds.contains("decision-no-dep-roles");
        DataList dataList;
        if (!depRoleIdSetFromDepPostIds.isEmpty()) {
            dataList = ControllerFactory.getInstance().getUserController(userId)
                    .findAllUsersInDepRolesByCustomRole(userId, roleId, keyword,
                            new UserQueryDepFilterParam(depRoleIdSetFromDepPostIds, isNoDepRoleIdIncluded), false);
        } else {
            dataList = ControllerFactory.getInstance().getUserController(userId).findAllUsersByCustomRole(userId, roleId, keyword, false);
        }
        Set<String> adminIdSet = getAdminIdSet();
        List<String> userIds = new ArrayList<String>();
        int i = 0;
        if (!dataList.isEmpty()) {
            for (User user : (List<User>) dataList.getList()) {
                if (!adminIdSet.contains(user.getId())) {
                    userIds.add(user.getId());
                    i++;
                }
            }
            AuthorityContext.getInstance().getUserController().batchRemoveUserFromCustomRole(userIds, roleId);
            MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Role_User",
                    this.getRoleText(roleId), "Dec-Log_Clear_All"));
        }
        return i;
    }

    /**
     * Adds every matching non-administrator to the role in one batch and logs only when the query
     * returned users.
     */
    public int selectAllRoleUsers(String username, String roleId, UserClearSelectAllBean
            userSearchBean) throws Exception {
        String userId = this.getCurrentUserId(username);
        int i = 0;
        String keyword = userSearchBean.getKeyword();
        Set<String> depRoleIdSetFromDepPostIds = getDepRoleIdSetFromDepPostIds(userSearchBean.getDepPostIds());
        boolean isNoDepRoleIdIncluded = depRoleIdSetFromDepPostIds.contains("decision-no-dep-roles");
        DataList dataList;
        if (!depRoleIdSetFromDepPostIds.isEmpty()) {
            dataList = ControllerFactory.getInstance().getUserController(userId)
                    .findAllUsersInDepRolesByCustomRole(userId, roleId, keyword,
                            new UserQueryDepFilterParam(depRoleIdSetFromDepPostIds, isNoDepRoleIdIncluded), true);
        } else {
            dataList = ControllerFactory.getInstance().getUserController(userId).findAllUsersByCustomRole(userId, roleId, keyword, true);

        }
        List<String> adminIdList = getAdminUserIdList();
        List<String> userIds = new ArrayList<String>();
        if (!dataList.isEmpty()) {
            for (User user : (List<User>) dataList.getList()) {
                if (!adminIdList.contains(user.getId())) {
                    userIds.add(user.getId());
                    i++;
                }
            }
            AuthorityContext.getInstance().getUserController().batchAddUserToCustomRole(userIds, roleId);

            MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Role_User",
                    this.getRoleText(roleId), "Dec-Log_Select_All"));
        }
        return i;
    }

    /**
     * Unlike the department-post variant, both added and removed users are source-checked against
     * the role. The return value counts both lists: two adds and one removal give 3.
     */
    public int updateRoleUsers(String roleId, UserUpdateBean userUpdateBean) throws Exception {
        String[] addUsers = userUpdateBean.getAddUserIds();
        String[] removeUsers = userUpdateBean.getRemoveUserIds();
        CustomRole bindingRole = AuthorityContext.getInstance().getCustomRoleController().getById(roleId);
        int i = 0;
        if (addUsers != null) {
            for (String id : addUsers) {
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Role_User",
                        this.getRoleUsername(roleId, id), "Dec-Log_Add"));

                UserSourceFactory.getInstance().checkSource((BaseUserDataRecord) AuthorityContext.getInstance().getUserController().getById(id), bindingRole);
                AuthorityContext.getInstance().getUserController().addUserToCustomRole(id, roleId);
                i++;
            }
        }
        if (removeUsers != null) {
            for (String id : removeUsers) {
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Role_User",
                        this.getRoleUsername(roleId, id), "Dec-Log_Delete"));

                UserSourceFactory.getInstance().checkSource((BaseUserDataRecord) AuthorityContext.getInstance().getUserController().getById(id), bindingRole);
                AuthorityContext.getInstance().getUserController().removeUserFromCustomRole(id, roleId);
                i++;
            }
        }
        return i;
    }

    /**
     * Resolves the names within the operator's manageable scope, drops administrators, links the
     * rest to the role in one batch, and returns the names left after subtracting those added. For
     * input [a, b, admin, x] where x is unknown or out of scope, a and b are added and [admin, x]
     * are returned.
     */
    public List<String> batchAddRoleUsers(String userName, String roleId, List<String> userNameList) throws Exception {
        List<User> userList = AuthorityContext.getInstance().getUserController()
                .findIn("userName", new HashSet<String>(userNameList),
                        ControllerFactory.getInstance().getUserController(userName).createManagerUserQueryConditionWithNoRole(QueryFactory.create(), userName));
        // Collectors.toMap throws IllegalStateException if two found users share a user name.
        Map<String, String> userMap = userList.stream().collect(Collectors.toMap(User::getUserName, User::getId));
        CollectionUtil.removeAll(userMap, new HashSet<String>(getAdminUserNameList()));
        AuthorityContext.getInstance().getUserController().batchAddUserToCustomRole(new ArrayList<String>(userMap.values()), roleId);
        String operateContent = InterProviderFactory.getProvider().getLocText("Dec-User_Succeed_List",
                new String[]{String.valueOf(userMap.size()), StringUtils.join(",", userMap.keySet().toArray(new String[0]))});
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Role_User",
                this.getRoleText(roleId), "Dec-Log_Add", operateContent));
        return new ArrayList<String>(CollectionUtil.subtract(userNameList, userMap.keySet()));
    }

    /*   用户产品分类服务   */

    public List<UserPlatformBean> getEachPlatformUserInfos() throws Exception {
        ArrayList<UserPlatformBean> platformBeanList = new ArrayList<UserPlatformBean>();
        QueryCondition queryCondition = UserSourceFactory.getInstance().createValidUserCondition(QueryFactory.create().count(1L));
        for (UserProductType userProductType : UserProductType.getTypes()) {
            UserPlatformBean userPlatformBean = new UserPlatformBean();
            userPlatformBean.setRegisterTotal(userProductType.allowMax());
            userPlatformBean.setUserType(userProductType.getTypeValue());
            userPlatformBean.setEditOpen(userProductType.isNoLimitEditOpen());

            userPlatformBean.setAvailableTotal(AuthorityContext.getInstance().getUserController().findByUserProductType(userProductType.transProductKey(), false, queryCondition).getTotalCount());
            platformBeanList.add(userPlatformBean);
        }
        return platformBeanList;
    }

    /**
     * Pages the users for a product type, passing the type's key and its excluded keys, with the
     * optional department-role filter.
     */
    public Map<String, Object> getEachPlatformUsers(String userName, UserProductType userProductType, UserSearchBean userSearchBean) throws Exception {
        String currentUserId = this.getCurrentUserId(userName);
        Map<String, Object> result = new HashMap<String, Object>();
        DataList dataList;
        int page = userSearchBean.getPage();
        int count = userSearchBean.getCount();
        String keyword = userSearchBean.getKeyword();
        boolean containAdmin = userSearchBean.isContain();
        Set<String> depRoleIdSetFromDepPostIds = getDepRoleIdSetFromDepPostIds(userSearchBean.getDepPostIds());
        boolean isNoDepRoleIdIncluded = depRoleIdSetFromDepPostIds.contains("decision-no-dep-roles");
        if (!depRoleIdSetFromDepPostIds.isEmpty()) {
            dataList = ControllerFactory.getInstance().getUserController(currentUserId).
                    findPageUsersInDepRolesByProductKey(currentUserId,
                            new UserProductTypeQueryParam(userProductType.transProductKey(), userProductType.excludeProductKeys()),
                            new UserPageQueryBasicParam(page, count, keyword),
                            new UserQueryDepFilterParam(depRoleIdSetFromDepPostIds, isNoDepRoleIdIncluded), !containAdmin);
        } else {
            dataList = ControllerFactory.getInstance().getUserController(currentUserId).
                    findPageUsersByProductKey(currentUserId, new UserProductTypeQueryParam(userProductType.transProductKey(), userProductType.excludeProductKeys()), new UserPageQueryBasicParam(page, count, keyword), !containAdmin);
        }
        result.put("page", page);
        result.put("total", dataList.getTotalCount());

        List<UserBean> userBeans = new ArrayList<UserBean>();
        if (!dataList.isEmpty()) {
            for (User user : (List<User>) dataList.getList()) {
                userBeans.add(new UserBean(user.getId(), user.getRealName(), user.getUserName(),
                        user.isEnable(), user.getCreationType().toInteger()));
            }
        }
        result.put("items", userBeans);
        return result;
    }

    /**
     * An empty type list returns an empty page at once. If any type has no restriction of its own,
     * the plain search runs for all users; otherwise the types' restrictions are combined with OR.
     * For two types with restrictions R1 and R2, the search runs with or(R1, R2).
     */
    public Map<String, Object> getPlatformUsers(String userName, PlatformUserSearchBean bean) throws Exception {
        if (CollectionUtils.isEmpty(bean.generateUserProductTypes())) {
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("items", new ArrayList<String>());
            result.put("hasNext", false);
            return result;
        }
        String currentUserId = this.getCurrentUserId(userName);
        List<Restriction> restrictionList = new ArrayList<Restriction>();
        for (UserProductType userProductType : bean.generateUserProductTypes()) {
            if (userProductType.getUserRestriction() == null) {
                return getAllUsers(currentUserId, ControllerFactory.getInstance().getUserController(currentUserId), bean, false);
            } else {
                restrictionList.add(userProductType.getUserRestriction());
            }
        }
        return getAllUsers(currentUserId, ControllerFactory.getInstance().getUserController(currentUserId), bean, false, RestrictionFactory.or(restrictionList));
    }

    /**
     * 更新产品分类下的用户，被移除的用户踢下线
     *
     * @param userProductType
     * @param userUpdateBean
     * @throws Exception
     */
    public int updateEachPlatformUsers(UserProductType userProductType, UserUpdateBean userUpdateBean) throws Exception {
        String[] addUsers = userUpdateBean.getAddUserIds();
        String[] removeUsers = userUpdateBean.getRemoveUserIds();
        String operatePage = userProductType.getDecUserText(userProductType.getTypeValue());
        int i = 0;
        if (addUsers != null) {
            if (userProductType.allowMax() > 0 && addUsers.length > userProductType.leftRegisterTotal()) {
                throw new AddUserProductTypeException();
            }

            List<Restriction> restrictionList = new ArrayList<Restriction>();
            // The type's own key is part of the list, so a user who already holds this type is
            // rejected as well as one holding an excluded key.
            restrictionList.add(RestrictionFactory.startWith("name", userProductType.transProductKey().getKey()));
            for (UserProductTypeKey key : userProductType.excludeProductKeys()) {
                restrictionList.add(RestrictionFactory.startWith("name", key.getKey()));
            }

            for (String id : addUsers) {
                this.checkExistedExclusiveProductKeys(id, restrictionList);
                AuthorityContext.getInstance().getUserController().addUserProductType(id, userProductType.transProductKey());
                i++;
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", operatePage,
                        this.getUserByUserId(id).getDisplayName(), "Dec-Log_Add"));
            }
        }
        if (removeUsers != null) {
            for (String id : removeUsers) {
                userProductType.kickOutUser(this.getUserByUserId(id).getUserName());
                AuthorityContext.getInstance().getUserController().removeUserProductType(id, userProductType.transProductKey());
                i++;
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", operatePage,
                        this.getUserByUserId(id).getDisplayName(), "Dec-Log_Delete"));
            }
        }
        return i;
    }

    /**
     * Removes the type from every matching user except the operator and administrators, kicking
     * each of them out, and logs only when the query returned users.
     */
    public int cleanupEachPlatformSelectedUsers(String username, UserProductType userProductType, UserClearSelectAllBean userSearchBean) throws Exception {
        String userId = this.getCurrentUserId(username);
        String keyword = userSearchBean.getKeyword();
        Set<String> depRoleIdSetFromDepPostIds = getDepRoleIdSetFromDepPostIds(userSearchBean.getDepPostIds());
        boolean isNoDepRoleIdIncluded = depRoleIdSetFromDepPostIds.contains("decision-no-dep-roles");
        DataList withRoleDataList;
        if (!depRoleIdSetFromDepPostIds.isEmpty()) {
            withRoleDataList = ControllerFactory.getInstance().getUserController(userId).
                    findPageUsersInDepRolesByProductKey(userId, new UserProductTypeQueryParam(userProductType.transProductKey(), userProductType.excludeProductKeys()),
                            new UserPageQueryBasicParam(keyword),
                            new UserQueryDepFilterParam(depRoleIdSetFromDepPostIds, isNoDepRoleIdIncluded), false);
        } else {
            withRoleDataList = ControllerFactory.getInstance().getUserController(userId).
                    findPageUsersByProductKey(userId, new UserProductTypeQueryParam(userProductType.transProductKey(), userProductType.excludeProductKeys()), new UserPageQueryBasicParam(keyword), false);
        }
        Set<String> adminIdSet = getAdminIdSet();
        List<String> userIds = new ArrayList<String>();
        int i = 0;
        String operateText = userProductType.getDecUserText(userProductType.getTypeValue());
        if (!withRoleDataList.isEmpty()) {
            for (User user : (List<User>) withRoleDataList.getList()) {
                // userSkip returns true for users that should be processed, that is, neither the
                // operator nor an administrator.
                if (this.userSkip(userId, user.getId(), adminIdSet)) {
                    userIds.add(user.getId());
                    i++;
                    userProductType.kickOutUser(user.getUserName());
                }
            }
            AuthorityContext.getInstance().getUserController().batchRemoveUserProductType(userIds, userProductType.transProductKey());
            MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", operateText + "_Own_User",
                    operateText, "Dec-Log_Clear_All"));
        }
        return i;
    }

    /**
     * Adds the type to matching users but never beyond the remaining capacity: page 1 is read with
     * size leftRegisterTotal. With 5 seats left and 12 matches, 5 users are added. With no seats
     * left it returns 0 without querying. No administrator filtering is applied here.
     */
    public int selectAllEachPlatformUsers(String username, UserProductType userProductType, UserClearSelectAllBean userSearchBean) throws Exception {
        String userId = this.getCurrentUserId(username);
        String keyword = userSearchBean.getKeyword();
        Set<String> depRoleIdSetFromDepPostIds = getDepRoleIdSetFromDepPostIds(userSearchBean.getDepPostIds());
        boolean isNoDepRoleIdIncluded = depRoleIdSetFromDepPostIds.contains("decision-no-dep-roles");
        DataList withRoleDataList;
        int leftRegisterTotal = userProductType.leftRegisterTotal();
        if (leftRegisterTotal == 0) {
            return 0;
        }
        if (!depRoleIdSetFromDepPostIds.isEmpty()) {
            withRoleDataList = ControllerFactory.getInstance().getUserController(userId)
                    .findPageUsersInDepRolesByProductKey(userId, new UserProductTypeQueryParam(userProductType.transProductKey(), userProductType.excludeProductKeys()),
                            new UserPageQueryBasicParam(1, leftRegisterTotal, keyword),
                            new UserQueryDepFilterParam(depRoleIdSetFromDepPostIds, isNoDepRoleIdIncluded), true);
        } else {
            withRoleDataList = ControllerFactory.getInstance().getUserController(userId).
                    findPageUsersByProductKey(userId, new UserProductTypeQueryParam(userProductType.transProductKey(), userProductType.excludeProductKeys()),
                            new UserPageQueryBasicParam(1, leftRegisterTotal, keyword), true);

        }
        List<String> userIds = new ArrayList<String>();
        int i = 0;
        String operatePage = userProductType.getDecUserText(userProductType.getTypeValue());
        if (!withRoleDataList.isEmpty()) {
            for (User user : (List<User>) withRoleDataList.getList()) {
                userIds.add(user.getId());
                i++;
            }
            AuthorityContext.getInstance().getUserController().batchAddUserProductType(userIds, userProductType.transProductKey());
            MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", operatePage + "_Own_User",
                    operatePage, "Dec-Log_Select_All"));
        }
        return i;
    }

    /**
     * Removes the platform product key from every holder except administrators, one user at a
     * time.
     */
    public void cleanupUserProductType() throws Exception {
        List<String> adminIdList = this.getAdminUserIdList();
        DataList dataList = AuthorityContext.getInstance().getUserController().findByUserProductType(PlatformUserKey.KEY, false, QueryFactory.create());
        if (dataList != null && !dataList.isEmpty()) {
            for (User user : (List<User>) dataList.getList()) {
                if (!adminIdList.contains(user.getId())) {
                    AuthorityContext.getInstance().getUserController().removeUserProductType(user.getId(), PlatformUserKey.KEY);
                }
            }
        }

    }

    /**
     * Toggles the no-limit edit switch of the type and logs it as opened or closed.
     */
    public void openUserProductEdit(int userType, boolean openEdit, String username) throws Exception {
        UserProductType.fromInteger(userType).setNoLimitEditOpen(openEdit);

        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager",
                UserProductType.fromInteger(userType).getDecUserText(userType),
                "Dec-User_Limit_Switcher", openEdit ? "Dec-Log_Open" : "Dec-Log_Close"));
    }

    public boolean isUserProductEditOpen(int userType) {
        return UserProductType.fromInteger(userType).isNoLimitEditOpen();
    }

    /*  平台设置系列    */
    public PassportsBean getLoginAuthenticConfig() {
        try {
            // Copied into a new HashMap, so the puts below change only the working copy and never
            // the map FSConfig returned.
            final Map<OperationType, Passport> passports = new HashMap<OperationType, Passport>(FSConfig.getInstance().getPassports());
            List<OperationType> operationTypes = OperationType.getAllOperationType();
            operationTypes.remove(NoneOperationType.KEY);

            operationTypes.forEach(new Consumer<OperationType>() {
                @Override
                public void accept(final OperationType operationType) {
                    //避免出现缺乏登陆认证的问题
                    if (passports.get(operationType) == null) {
                        Configurations.update(new WorkerAdaptor(FSConfig.class) {
                            @Override
                            public void run() {
                                FSConfig.getInstance().setPassport(operationType, new DefaultPassport());
                            }
                        });
                        passports.put(operationType, new DefaultPassport());
                    }
                }
            });
            return PassportsBean.createPassportsBean(passports);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Get login authentication config exception, please check and fix the problem");
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            //若出现异常，返回默认的认证配置
            return PassportsBean.createDefaultPassportsBean();
        }
    }

    /**
     * Replaces the passports whose type or settings changed. Online users are read once, only when
     * the first change is found. Administrators are removed and the rest grouped by creation type.
     * For each changed type, that type's online users are kicked out and the passport swapped
     * inside one FSConfig update.
     */
    public void setLoginAuthenticConfig(PassportsBean bean) throws Exception {
        final Map<OperationType, Passport> passports = FSConfig.getInstance().getPassports();
        final Map<OperationType, AbstractPassport> passportMap = bean.createPassportMap();

        Set<String> onlineSet = null;
        final Map<OperationType, Set<String>> nameSetMap = new HashMap<OperationType, Set<String>>();

        for (OperationType operationType : passportMap.keySet()) {
            nameSetMap.put(operationType, new HashSet<String>());
            //配置中缺少的认证方式先补充默认认证
            if (!passports.containsKey(operationType)) {
                FSConfig.getInstance().setPassport(operationType, new DefaultPassport());
            }
        }

        for (final OperationType operationType : passportMap.keySet()) {
            // Unchanged types are skipped, so their users stay logged in.
            if (!this.loginAuthenticChange(passportMap.get(operationType), passports.get(operationType))) {
                continue;
            }
            if (onlineSet == null) {
                //获取登陆用户信息
                onlineSet = SystemService.getInstance().getSystemOnlineUserNames();

                try {
                    onlineSet.removeAll(getAdminUserNameList());
                    //按创建方式对在线用户分组
                    for (String userName : onlineSet) {
                        // Users are grouped by creation type into the set prepared for that
                        // operation type. An exception here is logged, and the kick-outs then use
                        // whatever was grouped before it.
                        nameSetMap.get(getInstance().getUserByUserName(userName).getCreationType()).add(userName);
                    }
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e, e.getMessage());
                }
            }
            Configurations.update(new Worker() {
                @Override
                public void run() {

                    EventDispatcher.fire(KickOutUserEvent.KickOutUser,
                            new KickOutConfig(new AuthenticChangeUserNotKickOutException(),
                                    nameSetMap.get(operationType).toArray(new String[0])));

                    //替换登陆认证
                    FSConfig.getInstance().removePassport(operationType);
                    FSConfig.getInstance().setPassport(operationType, passportMap.get(operationType));
                }

                @Override
                public Class<? extends Configuration>[] targets() {
                    return new Class[]{FSConfig.class};
                }
            });
        }

    }

    /**
     * An administrator may manage any existing user. Anyone else may manage the user only if the
     * grade authority controller finds it among the users visible to them. Any exception yields
     * false.
     */
    public boolean checkManagerUser(String userId, String currentUserId) {
        try {
            if (this.isAdmin(currentUserId)) {
                return getUserByUserId(userId) != null;
            } else {
                List<User> userList = AuthorityContext.getInstance().getAuthorityController(GradeAuthorityController.class)
                        .findUserWithNoRole(currentUserId,
                                QueryFactory.create().addRestriction(RestrictionFactory.eq("id", userId)));
                return !userList.isEmpty();
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Intersects the user lists of all the authority ids. Any id without users ends the search
     * with an empty list. An empty id array returns null, since the loop never runs. The first
     * pass hands a null accumulator to getIntersection.
     */
    public List<User> getUsersByAuthorityIds(String[] authorityIds) throws Exception {
        List<User> resultUserList = null;
        for (String authorityId : authorityIds) {
            List<User> userList = AuthorityContext.getInstance().getUserController().findByAuthority(authorityId, QueryFactory.create());
            if (userList == null || userList.isEmpty()) {
                return new ArrayList<User>();
            }
            resultUserList = CollectionUtil.getIntersection(resultUserList, userList);
        }
        return resultUserList;
    }

    /**
     * Takes the first role found with exactly this name and returns its members, or an empty list.
     */
    public List<User> getUsersByCustomName(String name) throws Exception {
        CustomRole customRole = AuthorityContext.getInstance().getCustomRoleController().
                findOne(QueryFactory.create().addRestriction(RestrictionFactory.eq("name", name)));
        if (customRole != null) {
            DataList dataList = AuthorityContext.getInstance().getUserController().findByCustomRole(customRole.getId(), QueryFactory.create());
            if (dataList != null && !dataList.isEmpty()) {
                return dataList.getList();
            }
        }
        return new ArrayList<User>();
    }

    /**
     * Collects the users of every post in every department with this name. The lists are
     * concatenated, so a user in two matching posts appears twice.
     */
    public List<User> getUsersByDepartmentName(String name) throws Exception {
        List<Department> departmentList = AuthorityContext.getInstance().getDepartmentController().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("name", name)));
        List<User> userList = new ArrayList<User>();
        if (departmentList != null && !departmentList.isEmpty()) {
            for (Department department : departmentList) {
                List<Post> PostList = AuthorityContext.getInstance().getPostController().findByDepartment(department.getId(), QueryFactory.create());
                if (PostList != null && !PostList.isEmpty()) {
                    for (Post post : PostList) {
                        DataList depAndPostUsers = AuthorityContext.getInstance().getUserController().findByDepartmentAndPost(department.getId(), post.getId(), QueryFactory.create());
                        if (depAndPostUsers != null && !depAndPostUsers.isEmpty()) {
                            userList.addAll(depAndPostUsers.getList());
                        }
                    }
                }
            }
        }
        return userList;
    }

    /**
     * An empty or null name returns null without a query; callers treat null as "user not found".
     */
    public User getUserByUserName(String userName) throws Exception {
        if (StringUtils.isEmpty(userName)) {
            return null;
        }
        return AuthorityContext.getInstance().getUserController().findOne(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("userName", userName)));
    }

    public User getUserByRequest(HttpServletRequest req) throws Exception {
        String userName = LoginService.getInstance().getUserNameFromRequest(req);
        return getUserByUserName(userName);
    }

    public User getUserByRequestCookie(HttpServletRequest req) throws Exception {
        String userName = LoginService.getInstance().getUserNameFromRequestCookie(req);
        return getUserByUserName(userName);
    }

    public User getUserByUserId(String userId) throws Exception {
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        return AuthorityContext.getInstance().getUserController().getById(userId);
    }

    //将除指定用户外的在线用户踢下线
    private void kickOutOtherOnlineUsers(String userName) {
        Set<String> onlineSet = SystemService.getInstance().getSystemOnlineUserNames();
        if (userName != null) {
            onlineSet.remove(userName);
        }
        if (!onlineSet.isEmpty()) {
            EventDispatcher.fire(KickOutUserEvent.KickOutUser,
                    new KickOutConfig(new UserNotExistException(), onlineSet.toArray(new String[0])));
        }
    }

    /**
     * Looks the parameter up as a user name and returns that user's email and mobile, throwing
     * UserNotExistException when none is found.
     */
    public Map<String, String> getUserValidationTool(String mobileOrEmail) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        User user = this.getUserByUserName(mobileOrEmail);
        if (user == null) {
            throw new UserNotExistException();
        }
        map.put("email", user.getEmail());
        map.put("mobile", user.getMobile());
        return map;
    }

    /**
     * Returns the names of valid users with this mobile; getUsersFromMobile throws when there are
     * none.
     */
    public List<String> getUserNamesFromMobile(String mobile) throws Exception {
        List<String> userNames = new ArrayList<String>();
        List<User> users = this.getUsersFromMobile(mobile);
        for (User user : users) {
            userNames.add(user.getUserName());
        }
        return userNames;
    }

    public List<String> getUserNamesFromEmail(String email) throws Exception {
        List<String> userNames = new ArrayList<String>();
        List<User> users = this.getUsersFromEmail(email);
        for (User user : users) {
            userNames.add(user.getUserName());
        }
        return userNames;
    }

    /**
     * Restricted to valid users. No match throws PhoneOrEmailNotExistException instead of
     * returning an empty list.
     */
    public List<User> getUsersFromEmail(String email) throws Exception {
        QueryCondition queryCondition = QueryFactory.create().addRestriction(RestrictionFactory.eq("email", email));
        List<User> userList = AuthorityContext.getInstance().getUserController().find(UserSourceFactory.getInstance().createValidUserCondition(queryCondition));
        if (userList.isEmpty()) {
            throw new PhoneOrEmailNotExistException();
        }
        return userList;
    }

    public List<User> getUsersFromMobile(String mobile) throws Exception {
        QueryCondition queryCondition = QueryFactory.create().addRestriction(RestrictionFactory.eq("mobile", mobile));
        List<User> userList = AuthorityContext.getInstance().getUserController().find(UserSourceFactory.getInstance().createValidUserCondition(queryCondition));
        if (userList.isEmpty()) {
            throw new PhoneOrEmailNotExistException();
        }
        return userList;
    }

    /**
     * Order: reject an empty new password, decrypt both, load the user, require a changeable
     * password, reject equal plain passwords, verify the old one, then check strength and history.
     * Only after all of that are the update, the history push, the change time, the unlock and the
     * kick-out done. A missing user throws the same OldPwdErrorException as a wrong old password.
     */
    public String changePasswordByOldPwd(PasswordChangeBean pwdChangeBean) throws Exception {
        if (StringUtils.isEmpty(pwdChangeBean.getNewPassword())) {
            throw new UserPasswordCanNotEmptyException();
        }
        String username = pwdChangeBean.getUsername();
        String newPassword = TransmissionTool.decrypt(pwdChangeBean.isEncrypted(), pwdChangeBean.isSupportCustomEncrypt(), pwdChangeBean.getNewPassword());
        String oldPassword = TransmissionTool.decrypt(pwdChangeBean.isEncrypted(), pwdChangeBean.isSupportCustomEncrypt(), pwdChangeBean.getOldPassword());

        // 进行非空判断
        User user = this.getUserByUserName(username);
        if (user == null) {
            throw new OldPwdErrorException();
        }

        if (!ControllerFactory.getInstance().getAuthenticController(user.getId()).passwordChangeable(user)) {
            throw new UserPasswordCanNotChangeException();
        }

        // Plain texts are compared before encoding, so this test does not depend on the validator.
        if (StringUtils.equals(oldPassword, newPassword)) {
            throw new PasswordSameException();
        }

        PasswordValidator passwordValidator = UserSourceFactory.getInstance().getUserSource(user).getPasswordValidator();
        // Both values are encoded with the submitted name. The stored password must equal the
        // encoded old one, or OldPwdErrorException follows.
        String passwordOld = passwordValidator.encode(username, oldPassword);
        String pwEncoded = passwordValidator.encode(username, newPassword);

        if (!StringUtils.equals(user.getPassword(), passwordOld)) {
            throw new OldPwdErrorException();
        }

        PasswordStrategyService.getInstance().checkPasswordStrength(newPassword, username);
        PasswordStrategyService.getInstance().checkPasswordHistoryList(user, pwEncoded);

        user.setPassword(pwEncoded);
        user.setLastOperationType(ManualOperationType.KEY);
        AuthorityContext.getInstance().getUserController().update(user);
        PasswordStrategyService.getInstance().updateUserPasswordHistoryList(user, passwordOld);

        // Unlike editUser, which passes null, the change time recorded here is the current date.
        AuthorityContext.getInstance().getUserController().addPasswordChangeTime(user.getId(), PasswordChangeTimeKey.KEY, new Date());
        LoginLockService.getInstance().unlockByUserId(user.getId());

        //用户修改密码之后，需要强制将其踢下线
        EventDispatcher.fire(KickOutUserEvent.KickOutUser, new KickOutConfig(new UserPwdErrorException(), username));
        // After kicking out the user's sessions, it returns a fresh token built from the name,
        // display name and configured login timeout.
        return JwtUtils.createDefaultJWT(username, user.getDisplayName(), FSConfig.getInstance().getLoginConfig().getLoginTimeout());
    }

    /**
     * Allowed only before system initialisation; afterwards NoPrivilegeException is thrown. If the
     * super-user role already has a member, the first one gets the new name, real name and
     * password. Otherwise a new enabled manual admin is created with the super-user role and both
     * product keys, the id cache is refreshed, and AdminInitEvent.ADD is fired.
     */
    public void addAdminUser(UserBean item) throws Exception {
        //系统该步骤已经初始化完成不再执行创建
        if (SystemService.getInstance().checkSystemInit()) {
            throw new NoPrivilegeException();
        }
        DataList dataList = AuthorityContext.getInstance().getUserController().findByCustomRole("super-user-custom-role", QueryFactory.create());
        String username = item.getUsername();
        String password = TransmissionTool.decrypt(item.getPassword());
        String pwEncoded = UserSourceFactory.getInstance().getUserSource(ManualOperationType.KEY).getPasswordValidator().encode(username, password);

        if (dataList != null && !dataList.isEmpty()) {
            User admin = (User) dataList.getList().get(0);
            AuthorityContext.getInstance().getUserController().update(admin.password(pwEncoded).userName(username).realName(username));
        } else {
            //默认启用
            User admin = new User().userName(username).realName(username).password(pwEncoded).creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY).enable(true);
            AuthorityContext.getInstance().getUserController().add(admin);
            AuthorityContext.getInstance().getUserController().addUserToCustomRole(admin.getId(), "super-user-custom-role");
            AuthorityContext.getInstance().getUserController().addUserProductType(admin.getId(), PlatformUserKey.KEY);
            AuthorityContext.getInstance().getUserController().addUserProductType(admin.getId(), MobileUserKey.KEY);
            // Reloads the cached id set so that getAdminIdSet includes the new administrator at
            // once.
            initSuperUserCustomRoleIds();
            EventDispatcher.fire(AdminInitEvent.ADD, admin);
        }
    }

    /**
     * Resolves a name to an id and throws UserNotExistException when no id comes back, so callers
     * never receive an empty id.
     */
    public String getCurrentUserId(String username) throws Exception {
        String userId = AuthorityContext.getInstance().getUserController().getIdByUsername(username);
        if (StringUtils.isEmpty(userId)) {
            throw new UserNotExistException();
        }
        return userId;
    }

    public String getCurrentUserId(HttpServletRequest req) throws Exception {
        String userName = LoginService.getInstance().getUserNameFromRequest(req);
        return this.getCurrentUserId(userName);
    }

    public String getCurrentUserIdFromCookie(HttpServletRequest req) throws Exception {
        String userName = LoginService.getInstance().getCurrentUserNameFromRequestCookie(req);
        return this.getCurrentUserId(userName);
    }

    /**
     * Despite the variable name, the list holds the user names of the administrators.
     */
    public List<String> getAdminUserNameList() throws Exception {
        List<String> idList = new ArrayList<String>();
        for (User user : this.getAdminUserList()) {
            idList.add(user.getUserName());
        }
        return idList;
    }

    /**
     * A null id set yields an empty list. Both calls to getAdminIdSet can trigger a reload when
     * the cache is empty.
     */
    public List<String> getAdminUserIdList() throws Exception {
        return this.getAdminIdSet() != null ? new ArrayList<String>(this.getAdminIdSet()) : new ArrayList<String>();
    }


    public List<String> getUserExtraProperties(User user) throws Exception {
        return UserProductTypeBuilder.getUserExtraProperties(user);
    }


    /**
     * Applies the passport and sync settings only when present in the bean. The two email-reminder
     * flags are always written, inside a UserRemindConfig update.
     */
    @Deprecated
    public void setGlobalConfig(String username, final UserGlobalSetBean globalSetBean) throws Exception {
        if (globalSetBean.getLoginAuthenticBean() != null) {
            setLoginAuthenticConfig(globalSetBean.getLoginAuthenticBean());
        }
        if (globalSetBean.getUserDataSetBean() != null) {
            SyncService.getInstance().setSyncConfig(globalSetBean.getUserDataSetBean());
        }
        Configurations.update(new WorkerAdaptor(UserRemindConfig.class) {
            @Override
            public void run() {
                UserRemindConfig.getInstance().setEmailRemindAfterAddUser(globalSetBean.isEmailRemindAfterAddUser());
                UserRemindConfig.getInstance().setEmailRemindAfterResetPassword(globalSetBean.isEmailRemindAfterResetPassword());
            }
        });
    }

    //设置用户语言
    public void setUserLanguage(String userName, String language) throws Exception {
        User user = this.getUserByUserName(userName);
        if (user != null) {
            user.setLanguage(language);
            AuthorityContext.getInstance().getUserController().update(user);
        } else {
            throw new UserNotExistException();
        }
    }

    //获取用户设置语言
    public String getUserLanguage(String userName) throws Exception {
        User user = this.getUserByUserName(userName);
        if (user != null) {
            // A user with no language set gets an empty string; an unknown user throws.
            return user.getLanguage() == null ? "" : user.getLanguage();
        } else {
            throw new UserNotExistException();
        }
    }

    /**
     * A null user or a user without a name gets an empty bean. For each department role of the
     * user, only pairs where both the department and the post still exist are reported. Each entry
     * pairs the department's full path, joined with ",", with the post name.
     */
    public UserDetailInfoBean getDepAndPostInfo(User user) throws Exception {
        UserDetailInfoBean userDetailInfoBean;
        if (user == null || user.getUserName() == null) {
            userDetailInfoBean = new UserDetailInfoBean();
            return userDetailInfoBean;
        }

        List<DepRoleBean> DepRoleBeanList = getUserDepAndCustomRoles(user.getUserName()).getDepRoles();
        userDetailInfoBean = new UserDetailInfoBean();
        if (user != null) {
            List<String> departmentNames = new ArrayList<String>();
            List<String> postNames = new ArrayList<String>();
            List<Map<String, Object>> departmentPosts = new ArrayList<Map<String, Object>>();
            for (DepRoleBean depRoleBean : DepRoleBeanList) {
                Department department = AuthorityContext.getInstance().getDepartmentController()
                        .getById(depRoleBean.getDepartmentId());
                Post post = AuthorityContext.getInstance().getPostController()
                        .getById(depRoleBean.getPostId());
                if (department != null && post != null) {
                    departmentNames.add(department.getName());
                    postNames.add(post.getName());
                    Map<String, Object> departmentPostName = new HashMap<String, Object>();
                    departmentPostName.put("departments", DepartmentService.getInstance().getDepartmentFullPath(department, ","));
                    departmentPostName.put("jobTitle", post.getName());
                    departmentPosts.add(departmentPostName);
                }
            }
            userDetailInfoBean.setDepartmentNames(departmentNames);
            userDetailInfoBean.setPostNames(postNames);
            userDetailInfoBean.setDepartmentPosts(departmentPosts);
        }

        return userDetailInfoBean;
    }

    /**
     * Sets the display name, and the role names only when the user has at least one custom role;
     * otherwise the bean's default stays.
     */
    public UserDetailInfoBean getCustomRoleInfo(User user) throws Exception {
        UserDetailInfoBean userDetailInfoBean = new UserDetailInfoBean();
        if (user != null) {
            userDetailInfoBean.setDisplayName(user.getDisplayName());
            List<CustomRole> customRoles = AuthorityContext.getInstance().getCustomRoleController()
                    .findByUser(user.getId(), QueryFactory.create());
            if (customRoles != null && !customRoles.isEmpty()) {
                List<String> customRoleNames = new ArrayList<String>();
                for (CustomRole customRole : customRoles) {
                    customRoleNames.add(customRole.getName());
                }
                userDetailInfoBean.setCustomRoleNames(customRoleNames);
            }
        }
        return userDetailInfoBean;
    }

    /**
     * Computes the role differences and applies each one only where the operator passes the
     * custom-role authority check; the rest are skipped silently. Origin [r1, r2] with target [r2,
     * r3] gives add [r3] and remove [r1]. A null role array leaves everything unchanged.
     */
    public void updateUserRoles(String operatorId, UserBean userBean) throws Exception {
        if (userBean.getRoleIds() == null) {
            return;
        }
        List<String> targetRoleIds = ArrayUtils.toList(userBean.getRoleIds());

        List<CustomRole> originCustomRoleList = AuthorityContext.getInstance().getCustomRoleController().findByUser(userBean.getId(), QueryFactory.create());
        List<String> originCustomRoleIds = new ArrayList<String>();
        for (CustomRole customRole : originCustomRoleList) {
            originCustomRoleIds.add(customRole.getId());
        }

        List<String> addRoleIds = new ArrayList<String>(targetRoleIds);
        List<String> removeRoleIds = new ArrayList<String>(originCustomRoleIds);
        addRoleIds.removeAll(originCustomRoleIds);
        removeRoleIds.removeAll(targetRoleIds);

        User user = AuthorityContext.getInstance().getUserController().getById(userBean.getId());
        // 角色有变更时记录日志
        if (!addRoleIds.isEmpty() || !removeRoleIds.isEmpty()) {
            MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-User",
                    userBean.getUsername() + ": role change", "Dec-Log_Update"));
        }
        for (String roleId : addRoleIds) {
            if (RoleCheckerType.CUSTOM_ROLE.checkAuthority(operatorId, roleId)) {
                UserSourceFactory.getInstance().checkSource(
                        (BaseUserDataRecord) AuthorityContext.getInstance().getCustomRoleController().getById(roleId), user);
                AuthorityContext.getInstance().getUserController().addUserToCustomRole(userBean.getId(), roleId);
            }
        }
        for (String roleId : removeRoleIds) {
            if (RoleCheckerType.CUSTOM_ROLE.checkAuthority(operatorId, roleId)) {
                AuthorityContext.getInstance().getUserController().removeUserFromCustomRole(userBean.getId(), roleId);
            }
        }
    }

    /**
     * Despite its name, the first list holds custom role ids; the second holds department roles
     * converted to beans.
     */
    public UserRolesBean getUserDepAndCustomRoles(String userName) throws Exception {
        String userId = this.getCurrentUserId(userName);
        List<String> customRoleName = new ArrayList<String>();
        List<DepRoleBean> DepRoleList = new ArrayList<DepRoleBean>();
        List<CustomRole> customRoleList = AuthorityContext.getInstance().getCustomRoleController().findByUser(userId, QueryFactory.create());
        for (CustomRole customRole : customRoleList) {
            customRoleName.add(customRole.getId());
        }
        List<DepRole> DepRoles = AuthorityContext.getInstance().getDepartmentController().findDepRoleByUser(userId);
        for (DepRole depRole : DepRoles) {
            DepRoleBean depRoleBean = DepRoleBean.transfer(depRole);
            DepRoleList.add(depRoleBean);
        }
        return new UserRolesBean(customRoleName, DepRoleList);
    }

    /**
     * Returns the given ids that do not belong to a valid user, so unknown ids count as invalid
     * too. The input set is copied and left unmodified.
     */
    public Set<String> getInvalid(Set<String> userIdList) throws Exception {
        Set<String> invalid = new HashSet<String>(userIdList);
        invalid.removeAll(
                AuthorityContext.getInstance().getUserController().findIn("id", userIdList,
                        UserSourceFactory.getInstance().createValidUserCondition(QueryFactory.create()))
                        .stream().map(User::getId).collect(Collectors.toSet())
        );
        return invalid;
    }

    /**
     * Runs in three phases: kick out sessions and mark server initialisation as failed, reset
     * manual users' passwords, then handle sync users. It returns null on full success and
     * otherwise a message key. A failure in the first phase returns the overall failure key
     * straight away.
     */
    public String resetUserPasswordEncryption(String userId) {
        String errorData = null;
        //踢人
        try {
            //将所有用户下线
            Set<String> onlineSet = SystemService.getInstance().getSystemOnlineUserNames();
            //当前操作用户不下线
            onlineSet.remove(this.getUserByUserId(userId).getUserName());

            //找出在线的同步用户
            ListSet<String> nameSet = new ListSet<String>();
            for (String name : onlineSet) {
                // Online sync users get LoginInfoNotAvailableException and everyone else
                // UserPwdErrorException, so the two groups see different reasons.
                if (this.getInstance().getUserByUserName(name).getCreationType() == SyncOperationType.KEY) {
                    nameSet.add(name);
                }
            }
            onlineSet.removeAll(nameSet);

            // 同步用户抛出登录信息失效异常，其余用户抛出密码变更异常
            EventDispatcher.fire(KickOutUserEvent.KickOutUser, new KickOutConfig(new LoginInfoNotAvailableException(), nameSet.toArray(new String[0])));
            EventDispatcher.fire(KickOutUserEvent.KickOutUser, new KickOutConfig(new UserPwdErrorException(), onlineSet.toArray(new String[0])));
            //将系统初始化状态置为异常
            Configurations.update(new WorkerAdaptor(SystemConfig.class) {
                public void run() {
                    SystemConfig.getInstance().setServerInitStatus("fail");
                }
            });
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Failed to switch user encryption method", e);
            return "Dec-System_Change_User_Encryption_Fail";
        }

        //密码处理(手动用户无论如何都处理)
        Map<String, Object> attrMap = new LinkedHashMap<String, Object>();
        try {
            // Every valid manual non-administrator is reset in one bulk update to a fixed default
            // password encoded with an empty user name; administrators keep theirs.
            attrMap.put("password", ManualUserType.KEY.getPasswordValidator().encode(StringUtils.EMPTY, "123456"));
            QueryCondition queryCondition = UserSourceFactory.getInstance().createValidUserCondition(null)
                    .addRestriction(RestrictionFactory.and(
                            RestrictionFactory.eq("creationType", ManualOperationType.KEY),
                            RestrictionFactory.notIn("id", getAdminIdSet())));
            AuthorityContext.getInstance().getUserController().update(attrMap, queryCondition);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Failed to synchronize user encryption method", e);
            errorData = "Dec-System_Change_Manual_User_Encryption_Fail";
        }

        //同步用户的处理
        try {
            // Sync users are touched only while sync is turned on. FULL_COVER re-synchronises
            // them, and a null result or null failed-data counts as failure. Other strategies
            // bulk-reset sync non-administrators with the sync type's validator, reusing attrMap
            // with its password entry overwritten.
            if (UserDataSetConfig.getInstance().isTurnOn()) {
                if (UserDataSetConfig.getInstance().getStrategy() == Strategy.FULL_COVER) {
                    SyncResultData resultData = SyncService.getInstance().synchronize();
                    if (resultData == null || resultData.getFailedData() == null) {
                        errorData = "Dec-System_Change_Sync_User_Encryption_Fail";
                        FineLoggerFactory.getLogger().warn("Failed to synchronize users while switching system encryption");
                    }
                } else {
                    QueryCondition queryCondition = UserSourceFactory.getInstance().createValidUserCondition(null)
                            .addRestriction(RestrictionFactory.and(
                                    RestrictionFactory.eq("creationType", SyncOperationType.KEY),
                                    RestrictionFactory.notIn("id", getAdminIdSet())));
                    attrMap.put("password", SyncUserType.KEY.getPasswordValidator().encode(StringUtils.EMPTY, "123456"));
                    AuthorityContext.getInstance().getUserController().update(attrMap, queryCondition);
                }
            }
        } catch (Exception e) {
            //手动用户与同步用户都处理失败时返回整体失败
            if (StringUtils.equals(errorData, "Dec-System_Change_Manual_User_Encryption_Fail")) {
                return "Dec-System_Change_User_Encryption_Fail";
            } else {
                errorData = "Dec-System_Change_Sync_User_Encryption_Fail";
                FineLoggerFactory.getLogger().error("Error synchronizing user in alternate encryption mode :" + e.getMessage());
            }
        }
        return errorData;
    }

    /**
     * The root id and the no-role id both become the marker "decision-no-dep-roles". Other ids are
     * parsed and resolved to department-role ids, and pairs with no department role are dropped.
     * For ["decision-dep-root"], the result is {"decision-no-dep-roles"}, which is non-empty, so
     * callers take the department-filter path with no-role users included. A null or empty array
     * gives an empty set and the unfiltered path.
     */
    private Set<String> getDepRoleIdSetFromDepPostIds(String[] depPostIds) throws Exception {
        Set<String> depRoleIdSet = new HashSet<String>();
        if (ArrayUtils.isNotEmpty(depPostIds)) {
            for (String depPostId : depPostIds) {
                if (ComparatorUtils.equals(depPostId, "decision-dep-root") ||
                        ComparatorUtils.equals(depPostId, "decision-no-dep-roles")) {
                    depRoleIdSet.add("decision-no-dep-roles");
                    continue;
                }
                DepRole departmentPost = WebServiceUtils.parseUniqueDepartmentPostId(depPostId);
                DepRole depRole = AuthorityContext.getInstance().getDepartmentController().getDepRole(departmentPost.getDepartmentId(), departmentPost.getPostId());
                if (depRole != null) {
                    depRoleIdSet.add(depRole.getId());
                }
            }
        }
        return depRoleIdSet;
    }

    /**
     * The token's subject must match the user, so a captcha requested for one account cannot
     * authorise a change to another. A missing stored value throws CaptchaTimeoutException and a
     * mismatch throws CaptchaErrorException. The entry is deleted only after a match, so a wrong
     * guess leaves it in place.
     */
    private void checkCaptcha(String username, String captchaSendToken, String captcha) throws Exception {
        if (!ComparatorUtils.equals(JwtUtils.parseJWT(captchaSendToken).getSubject(), username)) {
            throw new CaptchaErrorException();
        }
        StateHubService hubService = StateHubManager.applyForService("captcha");
        String storedCaptcha = (String) hubService.get(captchaSendToken);
        if (StringUtils.isEmpty(storedCaptcha)) {
            throw new CaptchaTimeoutException();
        } else {
            if (!ComparatorUtils.equals(storedCaptcha, captcha)) {
                throw new CaptchaErrorException();
            }
        }
        hubService.delete(captchaSendToken);
    }

    /**
     * Merges the department-post and custom-role views of the same user into one bean with the
     * display name.
     */
    private UserDetailInfoBean getUserDetailInfoByUser(User user) throws Exception {
        UserDetailInfoBean userDetailInfoBean = new UserDetailInfoBean();
        UserDetailInfoBean depAndPost = getDepAndPostInfo(user);
        UserDetailInfoBean customRole = getCustomRoleInfo(user);

        userDetailInfoBean.setDisplayName(user.getDisplayName());
        userDetailInfoBean.setDepartmentNames(depAndPost.getDepartmentNames());
        userDetailInfoBean.setPostNames(depAndPost.getPostNames());
        userDetailInfoBean.setDepartmentPosts(depAndPost.getDepartmentPosts());
        userDetailInfoBean.setCustomRoleNames(customRole.getCustomRoleNames());
        return userDetailInfoBean;
    }

    /*
        判断id不是要修改的用户的和不是管理员用户
     */
    private boolean userSkip(String userId, String targetId, Set<String> adminIdSet) throws Exception {
        return !ComparatorUtils.equals(userId, targetId) && !adminIdSet.contains(targetId);
    }

    /**
     * Loads the administrator records by the cached id set.
     */
    private List<User> getAdminUserList() throws Exception {
        return AuthorityContext.getInstance().getUserController().find(QueryFactory.create().addRestriction(RestrictionFactory.in("id", this.getAdminIdSet())));
    }

    /**
     * Reads the cached ids and reloads once from the super-user role when they are missing or
     * empty. If the role has no members, the result is still null or empty, so callers must allow
     * for both.
     */
    private Set<String> getAdminIdSet() throws Exception {
        Set<String> idSet = (Set<String>) DecisionStatusService.superUserService().get(SUPER_USER_ID_SET);
        if (idSet == null || idSet.isEmpty()) {
            this.initSuperUserCustomRoleIds();
            //查找进行第二次查询
            idSet = (Set<String>) DecisionStatusService.superUserService().get(SUPER_USER_ID_SET);
        }
        return idSet;
    }

    /**
     * Builds the log text "department path-post name".
     */
    private String getDepPost(String departmentId, String PostId) throws Exception {
        return DepartmentService.getInstance().getDepartmentFullPath(departmentId) + "-" + PositionService.getInstance().getPostNameById(PostId);
    }

    private String getDepPostUserName(String id, String departmentId, String PostId) throws Exception {
        return DepartmentService.getInstance().getDepartmentFullPath(departmentId) + "-" + PositionService.getInstance().getPostNameById(PostId) + "-" + getUserByUserId(id).getDisplayName();
    }

    //根据customId 获取角色名称
    private String getRoleText(String roleId) throws Exception {
        return CustomRoleService.getInstance().getCustomRole(roleId).getText();
    }

    /**
     * Builds the log text "role text-user display name".
     */
    private String getRoleUsername(String roleId, String userId) throws Exception {
        return CustomRoleService.getInstance().getCustomRole(roleId).getText() + "-" + getUserByUserId(userId).getDisplayName();
    }

    //用户认证是否发生了变更: 认证类型或认证配置不同即视为变更
    private boolean loginAuthenticChange(Passport source, Passport newPassport) {
        return !ComparatorUtils.equals(source.markType(), newPassport.markType())
                || !AssistUtils.equals(source, newPassport);
    }

    /**
     * Rejects the user when any extra property of theirs has a name starting with one of the given
     * keys.
     */
    private void checkExistedExclusiveProductKeys(String id, List<Restriction> restrictionList) throws Exception {
        QueryCondition queryCondition = QueryFactory.create().
                addRestriction(RestrictionFactory.or(restrictionList)).addRestriction(RestrictionFactory.eq("relatedId", id));
        if (!AuthorityContext.getInstance().getUserController().findUserExtraProperty(queryCondition).isEmpty()) {
            throw new AddUserProductTypeException();
        }
    }

    /**
     * Any existing user with exactly this name throws DuplicatedNameException.
     */
    private void checkDuplicatedUser(String userName) throws Exception {
        User queryUser = getUserByUserName(userName);
        if (queryUser != null) {
            throw new DuplicatedNameException();
        }
    }

    /**
     * Unlike optional fields, the user name is checked even when empty, for SQL characters as well
     * as for characters illegal under the limit type.
     */
    private void checkUsernameLegal(String username, CharLimitType type) throws SpecialCharProhibitException {
        if (WebServiceUtils.containSQLChars(username) || WebServiceUtils.containIllegalChars(type, username)) {
            throw new SpecialCharProhibitException();
        }
    }

    /**
     * An empty or null value passes; only non-empty values are checked for illegal characters.
     */
    private void checkNonRequiredField(String target, CharLimitType type) {
        if (StringUtils.isNotEmpty(target) && WebServiceUtils.containIllegalChars(type, target)) {
            throw new SpecialCharProhibitException();
        }
    }

    /**
     * Removes soft data of type USER recorded under this deleted name.
     */
    private void deleteSoftData(String deletedName) throws Exception {
        QueryCondition condition = QueryFactory.create()
                .addRestriction(RestrictionFactory.and(RestrictionFactory.eq("deletedName", deletedName),
                        RestrictionFactory.eq("type", SoftRoleType.USER)));
        AuthorityContext.getInstance().getSoftDataController().remove(condition);
    }

}
