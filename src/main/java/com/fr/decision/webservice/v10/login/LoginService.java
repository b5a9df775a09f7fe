/*
 * Handles the login lifecycle: it authenticates users by password, verified captcha token,
 * extension AccessProvider or bare username, issues JWTs through JwtUtils, and records each
 * session as a LoginClientBean in DecisionStatusService.loginStatusService(). That store is keyed
 * by token with the username as alias. loginStatusValid, refreshToken and logoutUser read and
 * delete the same entry, so a token is only usable while its JWT is unexpired and its status entry
 * exists. The captcha flows share captchaStatusService and captchaCheckLimitService:
 * sendLoginCaptcha stores the code, checkLoginCaptcha swaps it for TRUE once matched, and the
 * captcha login or password reset then consumes it. Cookies, when written, get a lifetime derived
 * from the same validity value as the JWT.
 */
package com.fr.decision.webservice.v10.login;

import com.fr.base.ServerConfig;
import com.fr.base.TemplateUtils;
import com.fr.config.Configuration;
import com.fr.config.EmailServerConfig;
import com.fr.data.NetworkHelper;
import com.fr.decision.ExtraDecisionClassManager;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.PasswordChangeTimeKey;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.decision.config.APILimitConfig;
import com.fr.decision.config.FSConfig;
import com.fr.decision.config.LoginLockConfig;
import com.fr.decision.config.LoginVerificationConfig;
import com.fr.decision.config.SystemConfig;
import com.fr.decision.copyright.CopyrightFactory;
import com.fr.decision.fun.AccessProvider;
import com.fr.decision.mobile.terminal.TerminalHandler;
import com.fr.decision.privilege.TransmissionTool;
import com.fr.decision.privilege.encrpt.PasswordValidator;
import com.fr.decision.record.LoginMessage;
import com.fr.decision.record.LogoutMessage;
import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.LoginDetailInfo;
import com.fr.decision.system.bean.message.MessageUrlType;
import com.fr.decision.webservice.CrossDomainResponse;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.bean.authentication.LoginCaptchaBean;
import com.fr.decision.webservice.bean.authentication.LoginClientBean;
import com.fr.decision.webservice.bean.authentication.LoginDetailInfoBean;
import com.fr.decision.webservice.bean.authentication.LoginRequestInfoBean;
import com.fr.decision.webservice.bean.authentication.LoginResponseInfoBean;
import com.fr.decision.webservice.bean.authentication.OriginUrlResponseBean;
import com.fr.decision.webservice.bean.config.RefreshTokenBean;
import com.fr.decision.webservice.bean.user.CaptchaReceiverBean;
import com.fr.decision.webservice.bean.user.PasswordChangeBean;
import com.fr.decision.webservice.exception.captcha.CaptchaCheckLimitException;
import com.fr.decision.webservice.exception.captcha.CaptchaErrorException;
import com.fr.decision.webservice.exception.captcha.CaptchaTimeoutException;
import com.fr.decision.webservice.exception.captcha.UnverifiedCaptchaException;
import com.fr.decision.webservice.exception.config.PhoneOrEmailNotExistException;
import com.fr.decision.webservice.exception.general.ServerTimeoutException;
import com.fr.decision.webservice.exception.general.SpecialCharProhibitException;
import com.fr.decision.webservice.exception.login.LoginInfoNotAvailableException;
import com.fr.decision.webservice.exception.login.LoginRecordNotExistException;
import com.fr.decision.webservice.exception.login.LoginValidateStrictException;
import com.fr.decision.webservice.exception.login.PasswordSameException;
import com.fr.decision.webservice.exception.login.UserLoginException;
import com.fr.decision.webservice.exception.login.UserPasswordCanNotChangeException;
import com.fr.decision.webservice.exception.login.UserPasswordCanNotEmptyException;
import com.fr.decision.webservice.exception.login.UserPwdErrorException;
import com.fr.decision.webservice.exception.user.UserNotAvailableException;
import com.fr.decision.webservice.impl.captcha.CaptchaSender;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.decision.webservice.utils.DecisionAPICallLimiterUtils;
import com.fr.decision.webservice.utils.DecisionStatusService;
import com.fr.decision.webservice.utils.NextDayTicketIssuer;
import com.fr.decision.webservice.utils.UserSourceFactory;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.utils.controller.AuthenticController;
import com.fr.decision.webservice.v10.login.controller.CommonAuthenticController;
import com.fr.decision.webservice.v10.login.kickout.KickOutConfig;
import com.fr.decision.webservice.v10.login.kickout.KickOutUserEvent;
import com.fr.decision.webservice.v10.login.lock.LoginLockService;
import com.fr.decision.webservice.v10.login.slider.SliderVerificationService;
import com.fr.decision.webservice.v10.message.MessageService;
import com.fr.decision.webservice.v10.password.strategy.PasswordStrategyService;
import com.fr.decision.webservice.v10.register.RegisterService;
import com.fr.decision.webservice.v10.sms.SMSService;
import com.fr.decision.webservice.v10.system.SystemService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.event.EventDispatcher;
import com.fr.general.ComparatorUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.record.analyzer.Metrics;
import com.fr.record.analyzer.Track;
import com.fr.security.JwtUtils;
import com.fr.security.WebSecurityConfig;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.web.Device;
import com.fr.store.Converter;
import com.corundumstudio.socketio.SocketIOClient;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@EnableMetrics
public class LoginService {

    /**
     * 有效期为-1代表不记住密码
     */
    private static final int UNREMEMBERED_PASSWORD = -1;

    /**
     * 有效期为-2代表记住密码
     */
    private static final int REMEMBER_PASSWORD = -2;

    /**
     * volatile is required by the double-checked locking in getInstance. Without it, another
     * thread could see a non-null reference before the constructor has finished.
     */
    volatile private static LoginService instance;

    /**
     * Creates the single instance lazily. The second null check inside the lock stops two threads
     * that both passed the first check from each building one.
     */
    public static LoginService getInstance() {
        if (instance == null) {
            synchronized (LoginService.class) {
                if (instance == null) {
                    instance = new LoginService();
                }
            }
        }
        return instance;
    }

    /**
     * Reports whether the cookie token passes loginStatusValid. Any exception is swallowed and
     * mapped to false, including an empty token, an expired JWT, a missing status entry or a
     * disabled user, so callers cannot tell the reasons apart.
     */
    public boolean isLogged(HttpServletRequest req) {
        boolean isLogged = true;
        try {
            loginStatusValid(TokenResource.COOKIE.getToken(req), TerminalHandler.getTerminal(req, NetworkHelper.getDevice(req)));
        } catch (Exception e) {
            isLogged = false;
        }
        return isLogged;
    }

    /**
     * 表单登录
     *
     * @param request 请求
     * @param bean    前端传来的用户信息
     * @return 根据登录用户的验证结果构造的message
     */
    @Metrics
    public LoginResponseInfoBean login(HttpServletRequest request, HttpServletResponse response, LoginRequestInfoBean bean) throws Exception {
        // The password may arrive encrypted by the client. It is decrypted first because both
        // authentication and the strength check below need the plain text.
        String password = TransmissionTool.decrypt(bean.isEncrypted(), bean.isSupportCustomEncrypt(), bean.getPassword());
        String username = bean.getUsername();
        // Only the username is screened for SQL characters on this path; the password goes to the
        // controller unscreened.
        if (WebServiceUtils.containSQLChars(username)) {
            throw new SpecialCharProhibitException();
        }
        Device device = NetworkHelper.getDevice(request);
        String ip = WebServiceUtils.getIpInfoFromRequest(request);
        // 登录前检测是否需要滑块验证
        SliderVerificationService.getInstance().dealWithSliderVerification(device, ip, bean.getSliderToken());
        // An unknown username raises the slider error count for this IP, the same as a wrong
        // password does in doUserAuthentication.
        User user = UserService.getInstance().getUserByUserName(username);
        if (user == null) {
            SliderVerificationService.getInstance().addErrorCount(ip);
            throw new UserLoginException();
        }
        TerminalHandler terminal = TerminalHandler.getTerminal(request, device);
        // The AuthenticController for this user id drives every later check here: lock handling,
        // password, terminal, single-login status and whether the password is changeable.
        AuthenticController controller = ControllerFactory.getInstance().getAuthenticController(user.getId());
        // On failure this records the error and throws UserLoginException, so nothing below runs.
        // On success it releases the lock and resets the slider count.
        doUserAuthentication(controller, user, password, device, ip, terminal);

        // For example, validity -2 (REMEMBER_PASSWORD) gives a JWT lifetime of 1209600000 ms,
        // while -1 or any other value takes the configured login timeout.
        long loginTimeout = getTokenTimeOutByValidity(bean.getValidity());
        // The JWT is created before the single-login, password and verification checks because
        // each of them is handed this token.
        String token = JwtUtils.createDefaultJWT(user.getUserName(), user.getDisplayName(), loginTimeout);

        // 校验单点登录状态
        controller.verifySingleLoginStatus(user.getUserName(), terminal, token, bean.getMacAddress());

        // Expiry and strength checks run only for users whose password the controller allows to
        // change. Both checks receive the token.
        if (controller.passwordChangeable(user)) {
            // 密码过期检测
            PasswordStrategyService.getInstance().checkPasswordNeedUpdate(user, token);
            // 密码强度检测
            PasswordStrategyService.getInstance().checkPasswordStrength(password, username, token);
        }
        // 检测是否需要验证
        if (needLoginVerification(device)) {
            // Stops here when a second factor is required. No status entry has been stored for
            // this token, so loginStatusValid will reject it.
            throw new UnverifiedCaptchaException(token);
        }
        RegisterService.getInstance().checkLicExpireSoon(user);
        // Resolves the redirect target. getOriginUrlResponse deletes the cached origin entry, so a
        // second login with the same origin gets the default servlet URL.
        OriginUrlResponseBean res = getOriginUrlResponse(bean.getOrigin());
        LoginClientBean client = new LoginClientBean(request, device, terminal);
        client.setUsername(user.getUserName());
        client.setToken(token);
        client.setValidity(bean.getValidity());
        client.setUserId(user.getId());
        client.setMacAddress(bean.getMacAddress());
        // 单点登录，注销失效的登录用户
        controller.logoutSingleLoginInvalidUser(user.getUserName(), terminal, bean.getMacAddress());

        // The session is stored only after every check has passed. From here the token is accepted
        // by loginStatusValid until loginTimeout elapses or the entry is deleted.
        addLoginStatus(token, client, loginTimeout);

        // Marks the server as initialised on its first successful login. Failures inside are only
        // logged and never block the login.
        checkServerInitStatus();

        // Builds the @Track-marked login record with the user's role names. The returned message
        // is not used here.
        createLoginMessage(ip, user.getUserName(), user.getId());

        // The cookie is written only when tokens are configured to come from cookies; the token is
        // always returned in the body as well.
        if (ServerConfig.getInstance().isTokenFromCookie()) {
            writeToken2Cookie(response, token, bean.getValidity());
        }

        return new LoginResponseInfoBean(token, res, user.getUserName(), bean.getValidity());
    }

    /**
     * 验证码验证通过登录
     *
     * @param request 请求
     * @param bean    前端传来的用户信息
     * @return 根据登录用户的验证结果构造的message
     */
    public LoginResponseInfoBean login(HttpServletRequest request, HttpServletResponse response, LoginCaptchaBean bean) throws Exception {
        // Completes a login that checkLoginCaptcha has verified. It issues a fresh JWT instead of
        // reusing the captcha token and skips password authentication.
        Device device = NetworkHelper.getDevice(request);
        // The aliases are read before the delete below, which removes the entry and its aliases. A
        // username alias exists when getCaptchaToken was given a username, or after
        // checkUserExistAndTokenMatch re-stored the token.
        List<String> usernames = new ArrayList<>(DecisionStatusService.captchaStatusService().aliasesOfKey(bean.getToken()));
        // Rejects captcha tokens that WebServiceUtils.captchaCheck does not accept against
        // captchaStatusService.
        if (!WebServiceUtils.captchaCheck(DecisionStatusService.captchaStatusService(), bean.getToken())) {
            throw new CaptchaErrorException();
        }
        // The captcha entry is consumed before the user lookup, so even a failed lookup below
        // leaves it gone.
        DecisionStatusService.captchaStatusService().delete(bean.getToken());
        // Without an alias, the JWT subject is taken as the username. For a token built from a
        // receiver, that subject is the phone or email, which must then equal an existing username
        // to succeed.
        String username = usernames.isEmpty() ? JwtUtils.parseJWT(bean.getToken()).getSubject() : usernames.get(0);
        User user = UserService.getInstance().getUserByUserName(username);

        if (user != null) {
            String userId = user.getId();
            TerminalHandler terminal = TerminalHandler.getTerminal(request, device);
            AuthenticController controller = ControllerFactory.getInstance().getAuthenticController(userId);
            // 验证登录用户是否可以使用当前终端
            controller.checkMobileFunctionPoint(terminal);

            // 验证登录用户是否可以使用当前用户类型
            controller.checkUserTypeAvailable(user, device);

            // No password check or verifySingleLoginStatus runs on this path. It only logs out
            // sessions that the single-login rules invalidate, passing an empty MAC address.
            controller.logoutSingleLoginInvalidUser(username, terminal, StringUtils.EMPTY);

            // The new token's lifetime follows the bean's validity exactly as in the form login:
            // -2 gives 1209600000 ms, and anything else gives the configured timeout.
            long loginTimeout = getTokenTimeOutByValidity(bean.getValidity());
            String token = JwtUtils.createDefaultJWT(username, user.getDisplayName(), loginTimeout);

            OriginUrlResponseBean res = getOriginUrlResponse(bean.getOrigin());
            // This client bean is built without the terminal, unlike the form and cross-domain
            // logins.
            LoginClientBean client = new LoginClientBean(request, device);
            client.setUsername(username);
            client.setToken(token);
            client.setValidity(bean.getValidity());
            client.setUserId(userId);

            // From this point the new token is a live session, before the licence and init checks
            // run.
            addLoginStatus(token, client, loginTimeout);
            RegisterService.getInstance().checkLicExpireSoon(user);

            checkServerInitStatus();
            createLoginMessage(WebServiceUtils.getIpInfoFromRequest(request), username, userId);

            if (ServerConfig.getInstance().isTokenFromCookie()) {
                writeToken2Cookie(response, token, bean.getValidity());
            }

            return new LoginResponseInfoBean(token, res, username, bean.getValidity());
        }
        // Reached when the resolved name has no user. The captcha entry has already been deleted
        // by then.
        throw new UserLoginException();
    }

    /**
     * 登出
     *
     * @param request 请求
     */
    public void logout(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // 清除header中token对应的登录状态
        logoutUser(request, TokenResource.HEADER);
    }

    /**
     * 跨域登录
     *
     * @param request          请求
     * @param response         响应
     * @param username         用户名
     * @param password         密码
     * @param validity         记住密码有效期，-1, 其他
     * @param callbackFuncName 回调函数名
     * @return message
     */
    public CrossDomainResponse crossDomainLogin(HttpServletRequest request, HttpServletResponse response,
                                                String username, String password, int validity, String callbackFuncName) {
        // Every failure in this method is caught below and returned as an error response, so the
        // method itself never throws.
        try {
            // Under strict login validation this endpoint is refused outright.
            if (WebSecurityConfig.getInstance().isLoginValidateStrict()) {
                throw new LoginValidateStrictException();
            }

            // Device and terminal are derived from the request and reused by authentication and by
            // the client bean.
            Device device = NetworkHelper.getDevice(request);
            TerminalHandler terminal = TerminalHandler.getTerminal(request, device);
            // Uses the overload that looks the user up itself and screens both username and
            // password for SQL characters. Slider verification is not involved on this path.
            User user = doUserAuthentication(username, password, device, WebServiceUtils.getIpInfoFromRequest(request), terminal);

            // A validity of -2 gives a JWT lifetime of 1209600000 ms; other values use the
            // configured timeout.
            long loginTimeout = getTokenTimeOutByValidity(validity);
            String token = JwtUtils.createDefaultJWT(username, user.getDisplayName(), loginTimeout);

            String userId = user.getId();

            // The home page URL is the request's original URL with the request URI replaced by the
            // ${fineServletURL} placeholder, then rendered.
            String url = generateDefaultHomePageUrl(request);

            LoginClientBean client = new LoginClientBean(request, device, terminal);
            client.setUsername(username);
            client.setToken(token);
            client.setValidity(validity);
            client.setUserId(userId);

            // Stores the session under the token with the username alias before anything is
            // written to the response.
            addLoginStatus(token, client, loginTimeout);

            // The cookie is always written here, whatever isTokenFromCookie says, and its age
            // follows the same validity.
            writeToken2Cookie(response, token, validity);

            checkServerInitStatus();
            RegisterService.getInstance().checkLicExpireSoon(user);

            createLoginMessage(WebServiceUtils.getIpInfoFromRequest(request), username, userId);

            // Hands the token and URL back as parameters to the callback named by
            // callbackFuncName, with status "success".
            return CrossDomainResponse.create().
                    callbackFuncName(callbackFuncName).
                    parameter("accessToken", token).
                    parameter("url", url).
                    parameter("status", "success");
        } catch (Exception e) {
            // Lock, password, terminal and strictness errors all end up here: they are logged and
            // converted into an error payload for the same callback.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return CrossDomainResponse.error(e, callbackFuncName);
        }
    }

    /**
     * 通过扩展的认证接口进行认证登录
     *
     * @param request  请求
     * @param response 响应
     * @return 登录成功的token
     */
    public String login(HttpServletRequest request, HttpServletResponse response, String type, String params, String extraCookies) throws Exception {
        // Tries each registered provider in turn until one yields an existing user.
        Set<AccessProvider> providers = ExtraDecisionClassManager.getInstance().getArray("AccessProvider");
        // With no providers registered, control falls straight to the UserLoginException below.
        if (!providers.isEmpty()) {
            for (AccessProvider provider : providers) {
                // 认证成功后返回用户名
                String accessUser = provider.auth(type, params, extraCookies);
                // A non-empty name from auth wins. Otherwise, if access returns true, the type
                // string itself becomes the username; if it returns false, the username is null.
                // For example, auth returns "" and access returns true for type "alice", so the
                // user "alice" is looked up.
                String username = StringUtils.isNotEmpty(accessUser) ? accessUser : provider.access(type, params, extraCookies) ? type : null;
                // 根据认证出的用户名登录
                User user = UserService.getInstance().getUserByUserName(username);
                // A provider that yields no existing user does not end the loop; the next provider
                // is tried.
                if (user != null) {
                    RegisterService.getInstance().checkLicExpireSoon(user);
                    createLoginMessage(WebServiceUtils.getIpInfoFromRequest(request), user.getUserName(), user.getId());
                    // Issues a non-remembered token with the configured timeout and always writes
                    // it to the cookie.
                    return generateEffectiveToken(request, response, user);
                }
            }
        }
        // Thrown when no provider produced a known user.
        throw new UserLoginException();
    }

    /**
     * 按用户名直接登录，不校验登录锁定策略
     *
     * @param request  请求
     * @param response 响应
     * @param username 用户名
     * @return 登录成功的token
     */
    public String login(HttpServletRequest request, HttpServletResponse response, String username) throws Exception {
        // A direct login by name skips password and lock checks, so strict login validation
        // refuses it outright.
        if (WebSecurityConfig.getInstance().isLoginValidateStrict()) {
            throw new LoginValidateStrictException();
        }

        User user = UserService.getInstance().getUserByUserName(username);
        // A missing user and a disabled user raise different exceptions.
        if (user == null) {
            throw new UserLoginException();
        }

        if (!user.isEnable()) {
            throw new UserNotAvailableException();
        }

        String ip = WebServiceUtils.getIpInfoFromRequest(request);
        // The login record is created before the token; an exception while building it leaves no
        // session behind.
        createLoginMessage(ip, username, user.getId());

        // The token is non-remembered, lasts the configured login timeout, and is always written
        // to the cookie.
        return generateEffectiveToken(request, response, user);
    }

    /**
     * 跨域登出
     *
     * @param request          请求
     * @param response         响应
     * @param callbackFuncName 回调函数名
     * @return message
     */
    public CrossDomainResponse crossDomainLogout(HttpServletRequest request, HttpServletResponse response, String callbackFuncName) {
        // The response builder is created outside the try so the success path can chain onto it.
        CrossDomainResponse tempResponse = CrossDomainResponse.create();
        try {
            // Reads the token from the cookie, unlike logout, which reads the header.
            logoutUser(request, TokenResource.COOKIE);
            // The cookies are expired only when logoutUser returned normally. An empty cookie
            // token throws first, so the cookies are left in place and an error payload is
            // returned.
            removeTokenFromCookie(response);

            return tempResponse.callbackFuncName(callbackFuncName).
                    parameter("status", "success");
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // Any failure is logged and returned as an error payload for the callback rather than
            // thrown.
            return CrossDomainResponse.error(e, callbackFuncName);
        }
    }

    /**
     * 获取当前登录账户信息
     *
     * @param request 请求
     * @return message
     */
    public LoginClientBean getLoginClientInfo(HttpServletRequest request) throws Exception {
        // Only the status store is consulted here. Unlike loginStatusValid, neither JWT expiry nor
        // the user's enabled state is checked.
        String token = TokenResource.HEADER.getToken(request);
        LoginClientBean client = (LoginClientBean) DecisionStatusService.loginStatusService().get(token);
        if (client == null) {
            throw new LoginInfoNotAvailableException();
        }
        return client;
    }

    /**
     * 获取上次登录成功的详细信息
     *
     * @param userName 用户名
     * @return 上一次成功登录的信息
     */
    public LoginDetailInfoBean getLastLoginDetailInfo(String userName) throws Exception {
        // Resolves the user id from the name and fetches that user's most recent stored record, as
        // written by saveLoginDetailInfo.
        String userId = UserService.getInstance().getCurrentUserId(userName);
        LoginDetailInfo detailInfo = SystemContext.getInstance().getLoginDetailInfoController().findLatestByUserId(userId);

        if (detailInfo == null) {
            throw new LoginRecordNotExistException();
        }
        // Only ip, city and time are copied into the returned bean.
        LoginDetailInfoBean detailInfoBean = new LoginDetailInfoBean();
        detailInfoBean.setIp(detailInfo.getIp());
        detailInfoBean.setCity(detailInfo.getCity());
        detailInfoBean.setTime(detailInfo.getTime());

        return detailInfoBean;
    }

    /**
     * 新增登录成功的详细信息
     *
     * @param request 请求
     * @param bean    请求体
     */
    public void saveLoginDetailInfo(HttpServletRequest request, LoginDetailInfoBean bean) throws Exception {
        // The user id comes from the request's login, never from the bean.
        String userId = UserService.getInstance().getCurrentUserId(request);
        LoginDetailInfo detailInfo = new LoginDetailInfo();
        detailInfo.setUserId(userId);
        // Each save creates a new record with a fresh id, so records accumulate until
        // cleanLoginDetailInfo removes them.
        detailInfo.setId(UUIDUtil.generate());
        String ip = bean.getIp();
        // A client-supplied IP takes precedence; the request's IP is used only when the bean's IP
        // is empty.
        if (StringUtils.isEmpty(ip)) {
            ip = WebServiceUtils.getIpInfoFromRequest(request);
        }
        detailInfo.setIp(ip);
        detailInfo.setCity(bean.getCity());
        // The time is always server time at the moment of saving.
        detailInfo.setTime(new Date());
        SystemContext.getInstance().getLoginDetailInfoController().add(detailInfo);
    }

    /**
     * 清理指定时间之前保存的登录成功的详细信息
     *
     * @param days 指定时间之前的登录信息需要被清理
     */
    public void cleanLoginDetailInfo(int days) throws Exception {
        // The cutoff is now minus days. For example, days = 30 removes every record whose time is
        // earlier than exactly 30 days ago; days = 0 removes everything older than this instant; a
        // negative value moves the cutoff into the future.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, -days);
        SystemContext.getInstance().getLoginDetailInfoController().remove(QueryFactory.create().addRestriction(RestrictionFactory.lt("time", calendar.getTime())));
    }

    /**
     * 发送验证码
     *
     * @param username           用户名
     * @param type               验证码接收方式，email/sms
     * @param receiver           验证码接收者
     * @param resetPasswordToken 保存重置密码时的token
     * @return 重置密码时的token
     */
    public String sendLoginCaptcha(String username, String type, String receiver, String resetPasswordToken) throws Exception {

        // Two limits keyed by the receiver are checked before any lookup or sending: a minimum
        // interval in seconds between sends, and a maximum count per day issued through
        // NextDayTicketIssuer.
        DecisionAPICallLimiterUtils.callFreqCheck(receiver + "#CaptchaSendFreq", TimeUnit.SECONDS, APILimitConfig.getInstance().getCallInterval());
        DecisionAPICallLimiterUtils.callMaxCheck(receiver + "#CaptchaSendMax", APILimitConfig.getInstance().getMaxCallCount(), TimeUnit.DAYS, 1L, new NextDayTicketIssuer());
        // type chooses the channel, email or SMS per the parameter doc.
        CaptchaSender sender = CaptchaSender.createCaptchaSender(type);
        // The receiver must belong to at least one user, otherwise nothing is sent.
        List<String> userNames = sender.getReceiveUserNames(receiver);
        if (userNames.isEmpty()) {
            throw new PhoneOrEmailNotExistException();
        }
        // Outside a reset flow, a given username must be among the receiver's users. An empty
        // username skips this check.
        if (StringUtils.isEmpty(resetPasswordToken) && StringUtils.isNotEmpty(username) && !userNames.contains(username)) {
            throw new PhoneOrEmailNotExistException();
        }

        // A six-character code is sent before its token is built, so a failure in sending stores
        // nothing.
        String captcha = WebServiceUtils.generateCaptcha(6);

        sender.sendCaptcha(receiver, captcha);

        // getCaptchaToken stores the code under the returned key for 600000 ms.
        String captchaToken = getCaptchaToken(resetPasswordToken, username, receiver, captcha);

        // The new token gets 3 checking attempts for 60000 ms, and checkLoginCaptcha counts them
        // down.
        DecisionStatusService.captchaCheckLimitService().put(captchaToken, 3, 1000 * 60);

        return captchaToken;
    }

    /**
     * Chooses the key the code is stored under, and which alias goes with it. The captcha login
     * later reads that alias via aliasesOfKey and falls back to the JWT subject.
     */
    private String getCaptchaToken(String resetPasswordToken, String username, String receiver, String captcha) throws Exception {

        String captchaToken;

        // A reset flow reuses the caller's resetPasswordToken as the key, with no alias.
        if (StringUtils.isNotEmpty(resetPasswordToken)) {
            captchaToken = resetPasswordToken;
            DecisionStatusService.captchaStatusService().put(captchaToken, captcha, new Converter<String>() {
                @Override
                public String[] createAlias(String s) {
                    return new String[0];
                }
            }, 600000L);
        } else if (StringUtils.isNotEmpty(username)) {
            // With a username, the key is a JWT whose subject is the username, and the username is
            // also stored as the alias.
            captchaToken = JwtUtils.createDefaultJWT(username);
            DecisionStatusService.captchaStatusService().put(captchaToken, captcha, new Converter<String>() {
                @Override
                public String[] createAlias(String s) {
                    return new String[]{username};
                }
            }, 600000L);
        } else {
            // With neither, the key is a JWT whose subject is the receiver and there is no alias.
            // checkUserExistAndTokenMatch relies on this subject to match email or mobile.
            captchaToken = JwtUtils.createDefaultJWT(receiver);
            DecisionStatusService.captchaStatusService().put(captchaToken, captcha, new Converter<String>() {
                @Override
                public String[] createAlias(String s) {
                    return new String[0];
                }
            }, 600000L);
        }

        return captchaToken;
    }

    /**
     * 校验用户输入的验证码是否正确,如果不正确会次数减一
     *
     * @param bean 包含验证码信息的实体类
     */
    public void checkLoginCaptcha(LoginCaptchaBean bean) throws Exception {
        String captcha = bean.getCaptcha();
        String token = bean.getToken();
        // An empty value means the code was never stored under this token or its 600000 ms
        // lifetime has run out.
        String captchaCache = (String) DecisionStatusService.captchaStatusService().get(token);
        if (StringUtils.isEmpty(captchaCache)) {
            throw new CaptchaTimeoutException();
        }
        Integer checkCaptchaCount = (Integer) DecisionStatusService.captchaCheckLimitService().get(token);
        // If the attempt counter has expired (it lives only 60000 ms) while the code has not, the
        // counter restarts at 3.
        if (null == checkCaptchaCount) {
            checkCaptchaCount = 3;
            DecisionStatusService.captchaCheckLimitService().put(token, checkCaptchaCount, 1000 * 60);
        } else if (checkCaptchaCount <= 0) {
            DecisionStatusService.captchaStatusService().delete(token);
            DecisionStatusService.captchaCheckLimitService().delete(token);
            throw new CaptchaCheckLimitException();
        }
        // Each mismatch stores the decremented count with a fresh 60000 ms life. For example 3→2,
        // 2→1, 1→0: three wrong codes are each answered with CaptchaErrorException, and the next
        // call hits the limit branch.
        if (!ComparatorUtils.equals(captchaCache, captcha)) {
            DecisionStatusService.captchaCheckLimitService().put(token, --checkCaptchaCount, 1000 * 60);
            throw new CaptchaErrorException();
        }
        // A match replaces the stored code with TRUE for 60000 ms. That is the verified state the
        // captcha login and password reset check next.
        DecisionStatusService.captchaStatusService().put(token, Boolean.TRUE, 1000 * 60);
    }

    /**
     * 通过验证码精确重置用户密码
     *
     * @param bean 包含重置时所需信息的实体类
     */
    public void resetPasswordByCaptchaToken(PasswordChangeBean bean) throws Exception {

        // Emptiness is tested on the transmitted value, before it is decrypted.
        if (StringUtils.isEmpty(bean.getNewPassword())) {
            throw new UserPasswordCanNotEmptyException();
        }
        String newPassword = TransmissionTool.decrypt(bean.isEncrypted(), bean.isSupportCustomEncrypt(), bean.getNewPassword());
        String captchaToken = bean.getCaptchaToken();

        // Validates the captcha token and resolves the user the new password is for.
        User user = checkUserExistAndTokenMatch(bean.getUsername(), captchaToken);

        String userId = user.getId();

        // Users whose controller forbids password changes cannot reset even with a valid captcha.
        if (!ControllerFactory.getInstance().getAuthenticController(userId).passwordChangeable(user)) {
            throw new UserPasswordCanNotChangeException();
        }
        String userName = user.getUserName();
        // Encoding with the user source's validator lets the new password be compared directly
        // with the stored encoded one.
        PasswordValidator validator = UserSourceFactory.getInstance().getUserSource(user).getPasswordValidator();
        String oldPassword = user.getPassword();
        String newPasswordEncode = validator.encode(userName, newPassword);
        // When the new password encodes to the stored string, the reset is refused.
        if (ComparatorUtils.equals(newPasswordEncode, user.getPassword())) {
            throw new PasswordSameException();
        }
        // Strength is checked on the plain text, history on the encoded form. Both must pass
        // before anything is written.
        PasswordStrategyService.getInstance().checkPasswordStrength(newPassword, userName);
        PasswordStrategyService.getInstance().checkPasswordHistoryList(user, newPasswordEncode);
        // oldPassword was captured before this assignment so that it can be added to the history
        // after the update succeeds.
        user.setPassword(newPasswordEncode);
        user.setLastOperationType(ManualOperationType.KEY);
        AuthorityContext.getInstance().getUserController().update(user);
        // The history is updated only after the user update has gone through.
        PasswordStrategyService.getInstance().updateUserPasswordHistoryList(user, oldPassword);
        // 更新密码修改时间
        AuthorityContext.getInstance().getUserController().addPasswordChangeTime(user.getId(), PasswordChangeTimeKey.KEY, new Date());
        // 错误次数解锁
        LoginLockService.getInstance().unlockByUserId(user.getId());
        // 通过验证码重置密码后，提醒用户已被踢下线
        EventDispatcher.fire(KickOutUserEvent.KickOutUser, new KickOutConfig(new UserPwdErrorException(), userName));
    }

    /**
     * Returns the user a verified captcha token may reset. With a username, the token's subject
     * must be that user's email or mobile; without one, the subject itself must be a username.
     */
    private User checkUserExistAndTokenMatch(String username, String captchaToken) throws Exception {
        // Fails first if captchaCheck does not accept the token, before any user lookup.
        if (!WebServiceUtils.captchaCheck(DecisionStatusService.captchaStatusService(), captchaToken)) {
            throw new CaptchaErrorException();
        }

        if (StringUtils.isNotEmpty(username)) {
            User user = UserService.getInstance().getUserByUserName(username);
            if (user == null) {
                throw new UserPwdErrorException();
            }

            // The JWT subject is the receiver for tokens built from a receiver in getCaptchaToken.
            String receiver = JwtUtils.parseJWT(captchaToken).getSubject();
            // For example, a user whose mobile equals the subject passes, while a token whose
            // subject is a username matches neither field and fails.
            if (StringUtils.equals(user.getEmail(), receiver) || StringUtils.equals(user.getMobile(), receiver)) {
                // 校验captchaToken与用户信息一致之后，将token有效时间缩短为1min
                DecisionStatusService.captchaStatusService().put(captchaToken, username, new Converter<String>() {
                    @Override
                    public String[] createAlias(String s) {
                        return new String[]{username};
                    }
                }, 60000L);
                // The second put replaces the stored value with TRUE under the same key, again for
                // 60000 ms.
                DecisionStatusService.captchaStatusService().put(captchaToken, Boolean.TRUE, 60000);
                return user;
            }
            // A user whose email and mobile both differ from the subject gets the captcha error.
            throw new CaptchaErrorException();

        } else {
            // Without a username, the subject is used as the username directly.
            String receiver = JwtUtils.parseJWT(captchaToken).getSubject();
            User user = UserService.getInstance().getUserByUserName(receiver);
            if (user == null) {
                throw new UserPwdErrorException();
            }
            return user;
        }
    }

    /**
     * Lists the user names a verified receiver token may choose from when resetting a password.
     */
    public List<String> getUserNamesFromReceiver(CaptchaReceiverBean requestBody) throws Exception {
        // The send token must pass captchaCheck before any receiver data is revealed.
        if (!WebServiceUtils.captchaCheck(DecisionStatusService.captchaStatusService(), requestBody.getCaptchaSendToken())) {
            throw new CaptchaErrorException();
        }
        CaptchaSender sender = CaptchaSender.createCaptchaSender(requestBody.getType());
        // An unknown type yields a null sender and therefore an empty list. Otherwise the receiver
        // is the send token's JWT subject.
        List<User> users = sender != null ? sender.getReceiveUsers(JwtUtils.parseJWT(requestBody.getCaptchaSendToken()).getSubject()) : new ArrayList<User>();
        List<String> adminUserName = UserService.getInstance().getAdminUserNameList();
        List<String> userNames = new ArrayList<String>();
        users.forEach(user -> {
            // Admins are always listed. Other users are listed only when
            // CommonAuthenticController.KEY says their password is changeable, whatever their own
            // controller would say.
            if (adminUserName.contains(user.getUserName()) || CommonAuthenticController.KEY.passwordChangeable(user)) {
                userNames.add(user.getUserName());
            }
        });
        return userNames;
    }

    public boolean isReceiverExist(CaptchaReceiverBean bean) throws Exception {

        // An unknown type gives a null sender and reports false.
        CaptchaSender sender = CaptchaSender.createCaptchaSender(bean.getType());
        List<String> userNames = sender != null ? sender.getReceiveUserNames(bean.getReceiver()) : new ArrayList<String>();
        return !userNames.isEmpty();
    }

    /**
     * 验证用户登录状态
     *
     * @param token    前端Header带的token值
     * @param terminal 登录当前终端
     * @return message 抛异常则表示异常不通过，成功时有返回值表示通过
     */
    public LoginClientBean loginStatusValid(String token, TerminalHandler terminal) throws Exception {
        // The order of checks fixes which error the caller sees: empty token, then JWT expiry,
        // then a missing status entry, then a user mismatch, then a disabled user.
        if (StringUtils.isEmpty(token)) {
            throw new LoginInfoNotAvailableException("Token is empty!");
        }
        // checkJWTExpired returns true while the token is still valid, as its use here and in
        // refreshToken shows.
        if (!JwtUtils.checkJWTExpired(token)) {
            throw new ServerTimeoutException();
        }

        String username = JwtUtils.parseJWT(token).getSubject();
        // The JWT alone is not enough: a session exists only while its status entry is stored.
        LoginClientBean client = (LoginClientBean) DecisionStatusService.loginStatusService().get(token);
        if (client != null) {
            String loginUserName = client.getUsername();
            User user = UserService.getInstance().getUserByUserName(loginUserName);
            // The stored client's username must equal the token's subject and name an existing
            // user. Otherwise UserPwdErrorException is thrown, even though the entry exists.
            if (user != null && ComparatorUtils.equals(username, loginUserName)) {
                if (user.isEnable()) {
                    return client;
                } else {
                    throw new UserNotAvailableException();
                }
            } else {
                throw new UserPwdErrorException();
            }
        }
        // Reached when the JWT is valid but no status entry exists, for example after logout or
        // after refreshToken dropped an invalid timeout.
        throw new LoginInfoNotAvailableException("Login info is null! username: " + username);
    }

    /**
     * Convenience form that reads the token from the given source and derives the terminal from
     * the request.
     */
    public LoginClientBean loginStatusValid(HttpServletRequest request, TokenResource resource) throws Exception {
        Device device = NetworkHelper.getDevice(request);
        return loginStatusValid(resource.getToken(request), TerminalHandler.getTerminal(request, device));
    }

    /**
     * Uses the configured login timeout as the new token's lifetime, with no websocket session.
     */
    public Response refreshToken(String token) throws Exception {
        return refreshToken(token, FSConfig.getInstance().getLoginConfig().getLoginTimeout(), null);
    }

    public Response tokenRefresh(HttpServletRequest request, HttpServletResponse response, RefreshTokenBean bean) throws Exception {
        Response resp = null;
        // Falls back to the cookie token only when no old token was given and cookie tokens are
        // enabled.
        if (StringUtils.isEmpty(bean.getOldToken()) && ServerConfig.getInstance().isTokenFromCookie()) {
            resp = refreshToken(NetworkHelper.getTokenFromCookie(request), bean.getTokenTimeOut(), null);
        } else {
            resp = refreshToken(bean.getOldToken(), bean.getTokenTimeOut(), null);
        }
        // When the response carries no LoginResponseInfoBean data, no cookie is written.
        LoginResponseInfoBean data = (LoginResponseInfoBean) resp.getData();
        if (data != null) {
            // The cookie's age follows the session's original validity, not the requested timeout.
            writeToken2Cookie(response, data.getAccessToken(), data.getValidity());
        }
        return resp;
    }

    /**
     * 刷新token
     *
     * @param token   旧token
     * @param timeout 登录过期时间
     * @param session websocket 的会话，不为空时同时更新websocket中存储的token
     * @return Message.LoginResponseInfoBean 新token
     */
    public Response refreshToken(String token, long timeout, SocketIOClient session) throws Exception {
        Response resp;
        // token未过期
        if (JwtUtils.checkJWTExpired(token)) {
            // Subject and description carry the username and display name set by createDefaultJWT
            // at login.
            String loginUserName = JwtUtils.parseJWT(token).getSubject();
            String nickName = JwtUtils.parseJWT(token).getDescription();
            // 旧token没有对应的登录信息则返回异常
            LoginClientBean client = (LoginClientBean) DecisionStatusService.loginStatusService().get(token);
            // A valid JWT without a status entry, for example after logout, cannot be refreshed.
            if (client == null) {
                throw new LoginInfoNotAvailableException();
            }
            //旧token 超时时间的更新
            addLoginStatus(token, (LoginClientBean) client.clone(), 1000 * 60 * 60);
            int validity = client.getValidity();
            // For example, with validity -1 and a configured timeout of 1800000 ms, a timeout of
            // 600000 is accepted, while 3600000 or 0 is rejected. With validity -2, anything up to
            // 1209600000 ms is accepted.
            if (tokenTimeoutValid(validity, timeout)) {
                // 过期时间有效，生成并保存新的token
                String newToken = JwtUtils.createDefaultJWT(loginUserName, nickName, timeout);
                client.setToken(newToken);
                // The same client object, now holding newToken, is stored under the new key with
                // the requested timeout.
                addLoginStatus(newToken, client, timeout);
                if (session != null) {
                    // Re-keys the websocket session to the new token for 3600000 ms with the
                    // username alias.
                    DecisionStatusService.webSocketService().put(session.getSessionId().toString(),
                            newToken, new Converter<String>() {
                                @Override
                                public String[] createAlias(String s) {
                                    return new String[]{loginUserName};
                                }
                            }, 3600000L);
                }
                return Response.ok(new LoginResponseInfoBean(newToken, loginUserName, validity));
            } else {
                //异常：timeOut 不通过 删除旧的 token ，返回错误
                DecisionStatusService.loginStatusService().delete(token);

                LoginInfoNotAvailableException e = new LoginInfoNotAvailableException();
                // The error is returned as a Response rather than thrown, so callers such as
                // tokenRefresh still receive a value.
                return Response.error(e.errorCode(), e.getMessage());
            }
        } else {
            // token已过期，清除状态并返回异常
            if (session != null) {
                // For an expired token, the websocket mapping for this session is removed along
                // with the status entry.
                DecisionStatusService.webSocketService().delete(session.getSessionId().toString());
            }
            DecisionStatusService.loginStatusService().delete(token);

            LoginInfoNotAvailableException e = new LoginInfoNotAvailableException();
            resp = Response.error(e.errorCode(), e.getMessage());
        }
        return resp;
    }

    /**
     * Reads the subject of the header token without consulting the status store. An empty token
     * throws.
     */
    public String getUserNameFromRequest(HttpServletRequest req) {
        String token = TokenResource.HEADER.getToken(req);
        if (StringUtils.isEmpty(token)) {
            throw new LoginInfoNotAvailableException();
        }

        return JwtUtils.parseJWT(token).getSubject();
    }

    /**
     * Same as getUserNameFromRequest, but for the cookie token.
     */
    public String getUserNameFromRequestCookie(HttpServletRequest req) {
        String token = TokenResource.COOKIE.getToken(req);
        if (StringUtils.isEmpty(token)) {
            throw new LoginInfoNotAvailableException();
        }

        return JwtUtils.parseJWT(token).getSubject();
    }

    /**
     * Never throws: a missing token gives "", and a parse failure is logged and also gives "".
     */
    public String getDisplayNameFromRequest(HttpServletRequest req) {
        String currentUserName = "";
        try {
            String token = TokenResource.HEADER.getToken(req);
            if (StringUtils.isNotEmpty(token)) {
                currentUserName = JwtUtils.parseJWT(token).getDescription();
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return currentUserName;
    }

    /**
     * Cookie counterpart of getDisplayNameFromRequest, with the same empty-string fallback.
     */
    public String getDisplayNameFromRequestCookie(HttpServletRequest req) {
        String currentUserName = "";
        try {
            String token = TokenResource.COOKIE.getToken(req);
            if (StringUtils.isNotEmpty(token)) {
                currentUserName = JwtUtils.parseJWT(token).getDescription();
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return currentUserName;
    }

    /**
     * Turns any failure, including an empty header token, into an empty name with only an info
     * log.
     */
    public String getCurrentUserNameFromRequest(HttpServletRequest req) {
        try {
            return getUserNameFromRequest(req);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().info("can't find username from request: {}", e.getMessage());
        }

        return StringUtils.EMPTY;
    }

    public Map<String, String> getCopyrightInfo(HttpServletRequest request) {
        Locale locale = WebServiceUtils.getLocale(request);
        if (locale == null) {
            // http 请求发生错误
            FineLoggerFactory.getLogger().error("Error happens when parsing the http servlet request");
            return CopyrightFactory.getDefaultCopyrightInfo();
        }

        return CopyrightFactory.getPlatformCopyrightInfoByLocale(locale);
    }

    /**
     * Cookie counterpart of getCurrentUserNameFromRequest.
     */
    public String getCurrentUserNameFromRequestCookie(HttpServletRequest req) {
        try {
            return getUserNameFromRequestCookie(req);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().info("can't find username from request: {}", e.getMessage());
        }

        return StringUtils.EMPTY;
    }

    /**
     * 用普通的方式登录的时候，校验用户信息是否正确
     */
    private User doUserAuthentication(String username, String password, Device device, String ip, TerminalHandler terminal) throws Exception {
        // This variant screens both username and password for SQL characters before any lookup.
        if (WebServiceUtils.containSQLChars(username) || WebServiceUtils.containSQLChars(password)) {
            throw new SpecialCharProhibitException();
        }

        User user = UserService.getInstance().getUserByUserName(username);
        if (user == null) {
            throw new UserLoginException();
        }

        AuthenticController controller = ControllerFactory.getInstance().getAuthenticController(user.getId());

        // The lock key is the client IP when the lock object is configured as "ip", and the user's
        // display name for any other value.
        String lockPojo = LoginLockConfig.getInstance().getLockObject();
        String lockedPojo = ComparatorUtils.equals(lockPojo, "ip") ? ip : user.getDisplayName();

        // Called before doAuthentication, so the lock decision reflects earlier failures rather
        // than this attempt.
        controller.dealWithLoginLock(user, device, lockPojo, lockedPojo);

        // A user not allowed on this terminal is treated like a wrong password: the error is
        // recorded against the lock key and the same UserLoginException is thrown.
        if (!controller.doAuthentication(user, password, device) || !controller.checkMobileFunctionPoint(terminal)) {
            controller.dealWithPasswordError(user, device, lockPojo, lockedPojo);
            throw new UserLoginException();
        }
        // On success the lock record for this user and lock key is released.
        LoginLockService.getInstance().unlockObject(user.getId(), lockPojo, lockedPojo);

        return user;
    }

    /**
     * Same flow as the overload above, but the caller supplies the controller and user, and the
     * slider count is kept in step: a failure adds one for the IP, a success resets it.
     */
    private void doUserAuthentication(AuthenticController controller, User user, String password, Device device, String ip, TerminalHandler terminal) throws Exception {
        String lockPojo = LoginLockConfig.getInstance().getLockObject();
        String lockedPojo = ComparatorUtils.equals(lockPojo, "ip") ? ip : user.getDisplayName();

        controller.dealWithLoginLock(user, device, lockPojo, lockedPojo);

        if (!controller.doAuthentication(user, password, device) || !controller.checkMobileFunctionPoint(terminal)) {
            controller.dealWithPasswordError(user, device, lockPojo, lockedPojo);
            SliderVerificationService.getInstance().addErrorCount(ip);
            throw new UserLoginException();
        }

        LoginLockService.getInstance().unlockObject(user.getId(), lockPojo, lockedPojo);

        SliderVerificationService.getInstance().resetErrorCount(ip);
    }


    /**
     * The suffix of the original URL that equals the request URI is swapped for ${fineServletURL},
     * and the result is rendered.
     */
    private String generateDefaultHomePageUrl(HttpServletRequest req) throws Exception {
        String originalURL = NetworkHelper.getOriginalURL(req);
        return TemplateUtils.render(originalURL.replace(req.getRequestURI(), "${fineServletURL}"));
    }

    /**
     * Runs after every successful login but does real work only once. The unsynchronized check
     * avoids locking on later logins, and the repeat inside synchronized(this) lets just one
     * thread write the status and send the email notice.
     */
    public void checkServerInitStatus() {
        try {
            // 检测服务器初始化状态
            // 修改servletInitStatus
            if (!SystemService.getInstance().checkSystemInit()) {
                synchronized (this) {
                    if (!SystemService.getInstance().checkSystemInit()) {
                        // The update targets SystemConfig so that the "success" status is
                        // persisted through the configuration transaction.
                        Configurations.update(new Worker() {
                            @Override
                            public void run() {
                                SystemConfig.getInstance().setServerInitStatus("success");
                            }

                            @Override
                            public Class<? extends Configuration>[] targets() {
                                return new Class[]{
                                        SystemConfig.class
                                };
                            }
                        });
                        // 检测邮件服务器是否配置，如果未配置，通知管理员
                        if (!EmailServerConfig.getInstance().isEmailConfigValid()) {
                            // The missing-email notice goes to the super role together with the
                            // first status change, and on no later login.
                            MessageService.getInstance().sendMessage2SupperRole(InterProviderFactory.getProvider().getLocText("Fine-Dec_System_Email_Not_Configured"),
                                    "system/email", MessageUrlType.MODULE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Failures are logged only, so a login never fails because of this bookkeeping.
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
        }
    }

    /**
     * Joins the user's custom role names with commas: roles A and B give "A,B", and a null or
     * empty role list gives the empty string.
     */
    private String getUserRole(String userId) throws Exception {
        List<String> roleNameList = new ArrayList<String>();
        List<CustomRole> roleList = AuthorityContext.getInstance().getCustomRoleController().findByUser(userId, QueryFactory.create());
        if (roleList != null && !roleList.isEmpty()) {
            for (CustomRole role : roleList) {
                roleNameList.add(role.getName());
            }
        }
        return roleNameList.isEmpty() ? StringUtils.EMPTY : StableUtils.join(roleNameList, ",");
    }

    /**
     * A validity of -2 becomes a cookie age of 1209600 seconds, which is 14 days and matches the
     * 1209600000 ms JWT. Any other validity is used as seconds directly, so -1 gives a negative
     * max age, which the Servlet API treats as a cookie dropped when the browser closes.
     */
    private void writeToken2Cookie(HttpServletResponse response, String token, int validity) {
        try {
            if (StringUtils.isNotEmpty(token)) {
                Cookie tokenCookie = new Cookie("fine_auth_token", token);
                long maxAge = (validity == REMEMBER_PASSWORD) ? 1209600L : validity;
                tokenCookie.setMaxAge((int) maxAge);
                tokenCookie.setPath(ServerConfig.getInstance().getCookiePath());
                response.addCookie(tokenCookie);

                // The companion cookie records only -2 or -1 and shares the token cookie's age and
                // path, so the two expire together.
                Cookie remember = new Cookie("fine_remember_login", String.valueOf((validity == REMEMBER_PASSWORD) ? REMEMBER_PASSWORD : UNREMEMBERED_PASSWORD));
                remember.setMaxAge((int) maxAge);
                remember.setPath(ServerConfig.getInstance().getCookiePath());
                response.addCookie(remember);
            } else {
                // An empty token writes no cookies and is only logged.
                FineLoggerFactory.getLogger().error("empty token cannot save.");
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Overwrites both cookies with empty values, max age 0 and the configured cookie path. The
     * path must match the one used when writing, or the browser keeps the originals.
     */
    private void removeTokenFromCookie(HttpServletResponse response) {
        Cookie cookie = new Cookie("fine_auth_token", StringUtils.EMPTY);
        cookie.setMaxAge(0);
        cookie.setHttpOnly(true);
        cookie.setPath(ServerConfig.getInstance().getCookiePath());
        response.addCookie(cookie);

        Cookie remember = new Cookie("fine_remember_login", StringUtils.EMPTY);
        remember.setMaxAge(0);
        remember.setHttpOnly(true);
        remember.setPath(ServerConfig.getInstance().getCookiePath());
        response.addCookie(remember);
    }

    /**
     * Mobile devices use SMS verification only. Desktops need SMS or email, and each channel
     * counts only when its setting is on and the channel itself is available.
     */
    private boolean needLoginVerification(Device device) {
        if (device.isMobile()) {
            return LoginVerificationConfig.getInstance().isSmsVerification() && SMSService.getInstance().isSMSAvailable();
        } else {
            return (LoginVerificationConfig.getInstance().isSmsVerification() && SMSService.getInstance().isSMSAvailable())
                    || (LoginVerificationConfig.getInstance().isEmailVerification()
                    && EmailServerConfig.getInstance().isEmailConfigValid());
        }
    }

    /**
     * Shared by the provider and direct-name logins: the token is always non-remembered, lasts the
     * configured timeout, carries no terminal on the client bean, and is always written to the
     * cookie.
     */
    private String generateEffectiveToken(HttpServletRequest request, HttpServletResponse response, User user) throws Exception {
        long loginTimeout = FSConfig.getInstance().getLoginConfig().getLoginTimeout();
        String token = JwtUtils.createDefaultJWT(user.getUserName(), user.getDisplayName(), loginTimeout);
        LoginClientBean client = new LoginClientBean(request, NetworkHelper.getDevice(request));
        client.setUsername(user.getUserName());
        client.setToken(token);
        client.setValidity(UNREMEMBERED_PASSWORD);
        client.setUserId(user.getId());

        addLoginStatus(token, client, loginTimeout);
        writeToken2Cookie(response, token, UNREMEMBERED_PASSWORD);
        return token;
    }

    @Track
    private LoginMessage createLoginMessage(String ip, String userName, String userId) throws Exception {
        return LoginMessage.build(ip, userName, getUserRole(userId));
    }

    /**
     * Logout counterpart, called only from logoutUser when a status entry was found.
     */
    @Track
    private LogoutMessage createLogoutMessage(String ip, String userName, String userId) throws Exception {
        return LogoutMessage.build(ip, userName, getUserRole(userId));
    }


    /**
     * Every login path and refreshToken store sessions through here, so each entry carries the
     * username as its alias for timeout ms.
     */
    private void addLoginStatus(String token, LoginClientBean client, long timeout) throws Exception {
        DecisionStatusService.loginStatusService().put(token, client, new Converter<LoginClientBean>() {
            @Override
            public String[] createAlias(LoginClientBean client) {
                return new String[]{client.getUsername()};
            }
        }, timeout);
    }

    /**
     * For example, -2 yields 1209600000 ms (14 days), while -1 or any other value yields the
     * configured login timeout.
     */
    private long getTokenTimeOutByValidity(int validity) {
        long loginTimeout;
        if (validity == REMEMBER_PASSWORD) {
            loginTimeout = 1209600000L;
        } else {
            loginTimeout = FSConfig.getInstance().getLoginConfig().getLoginTimeout();
        }
        return loginTimeout;
    }

    /**
     * The cached origin entry is read and deleted together, so it serves one login only. An empty
     * or unknown origin falls back to the rendered servlet URL.
     */
    private OriginUrlResponseBean getOriginUrlResponse(String origin) throws Exception {
        if (StringUtils.isNotEmpty(origin)) {
            OriginUrlResponseBean res = (OriginUrlResponseBean) DecisionStatusService.originUrlStatusService().get(origin);
            DecisionStatusService.originUrlStatusService().delete(origin);
            if (res != null) {
                return res;
            }
        }
        String fineServletURL = TemplateUtils.render("${fineServletURL}");
        return new OriginUrlResponseBean(fineServletURL);
    }


    /**
     * 登录注销，清除状态，并记录
     */
    private void logoutUser(HttpServletRequest request, TokenResource resource) throws Exception {
        // 从对应的token来源中取出用户的信息
        String token = resource.getToken(request);
        // An empty token fails before anything is deleted.
        if (StringUtils.isEmpty(token)) {
            throw new LoginInfoNotAvailableException();
        }

        // Without a status entry, the user checks and the logout record are skipped, but the token
        // is still deleted below.
        LoginClientBean client = (LoginClientBean) DecisionStatusService.loginStatusService().get(token);
        if (client != null) {
            String userName;
            // The username is re-read from the same token source. A status entry belonging to a
            // different user than the token's subject is refused before deletion.
            if (resource == TokenResource.COOKIE) {
                userName = getUserNameFromRequestCookie(request);
            } else {
                userName = getUserNameFromRequest(request);
            }
            String loginUserName = client.getUsername();
            User user = UserService.getInstance().getUserByUserName(userName);
            if (user == null || !ComparatorUtils.equals(loginUserName, userName)) {
                throw new UserPwdErrorException();
            }

            // 单点登录时，清除状态
            if (FSConfig.getInstance().getLoginConfig().isSingleLogin()) {
                // With single login enabled, the user's websocket entries are removed by username
                // alias.
                DecisionStatusService.webSocketService().deleteAlias(userName);
            }
            createLogoutMessage(WebServiceUtils.getIpInfoFromRequest(request), user.getUserName(), user.getId());
        }
        // token清除
        DecisionStatusService.loginStatusService().delete(token);
    }

    /**
     * The upper bound follows validity: 1209600000 ms for -2, and the configured login timeout
     * otherwise. A timeout of zero or less is never valid.
     */
    private boolean tokenTimeoutValid(int validity, long timeout) {
        long maxTimeout = validity == REMEMBER_PASSWORD ? 1209600000L : FSConfig.getInstance().getLoginConfig().getLoginTimeout();
        return timeout > 0 && timeout <= maxTimeout;
    }
}
