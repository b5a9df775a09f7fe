/*
 * Authentication rules for ordinary users. The password is checked through the passport of the
 * user's creation type, and locks and wrong-password counts go through LoginLockService. The
 * device is allowed by product type and mobile function points. The single-login rules find and
 * end the user's existing logins through FineLoginController's findLogins and endLogins.
 */
package com.fr.decision.webservice.v10.login.controller;

import com.fr.decision.authority.data.User;
import com.fr.decision.authorize.impl.DefaultPassport;
import com.fr.decision.basic.LoginConfig;
import com.fr.decision.basic.SingleLoginMode;
import com.fr.decision.config.FSConfig;
import com.fr.decision.mobile.terminal.TerminalHandler;
import com.fr.decision.webservice.bean.authentication.LoginClientBean;
import com.fr.decision.webservice.exception.login.LoginInfoNotAvailableException;
import com.fr.decision.webservice.exception.user.UserNotAvailableException;
import com.fr.decision.webservice.impl.user.type.DecisionUserProductType;
import com.fr.decision.webservice.impl.user.type.MobileUserProductType;
import com.fr.decision.webservice.utils.UserSourceFactory;
import com.fr.decision.webservice.utils.controller.AuthenticController;
import com.fr.decision.webservice.v10.login.lock.LoginLockService;
import com.fr.decision.webservice.v10.mobile.MobileService;
import com.fr.regist.FunctionPoint;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * How the login of an ordinary user is checked.
 */
public class CommonAuthenticController implements AuthenticController {

    /**
     * Shared instance; the constructor is protected so subclasses can override single rules.
     */
    public static final CommonAuthenticController KEY = new CommonAuthenticController();

    protected CommonAuthenticController() {
    }

    /**
     * The passport of the user's creation type checks the password with the password validator
     * of the user's source. A disabled user, or one whose product type the device may not use,
     * is refused with an exception once the password is right.
     */
    @Override
    public boolean doAuthentication(User user, String password, Device device) throws Exception {
        boolean passed = FSConfig.getInstance().getPassport(user.getCreationType())
                .checkTicket(user, password, UserSourceFactory.getInstance().getUserSource(user).getPasswordValidator());
        // A wrong password returns false before the enabled and product checks, so only a correct
        // password reveals that a user is disabled.
        if (passed) {
            if (!user.isEnable()) {
                throw new UserNotAvailableException();
            }
            checkUserTypeAvailable(user, device);
        }
        return passed;
    }

    /**
     * Only a password checked against the stored one (the default passport) can be changed here.
     */
    @Override
    public boolean passwordChangeable(User user) {
        // instanceof also accepts subclasses of DefaultPassport.
        return FSConfig.getInstance().getPassport(user.getCreationType()) instanceof DefaultPassport;
    }

    @Override
    public void dealWithLoginLock(User user, Device device, String lockObject, String lockedValue) throws Exception {
        // Throws LoginLockedException while the user or ip is locked; the device is not used.
        LoginLockService.getInstance().checkLock(user.getId(), lockObject, lockedValue);
    }

    @Override
    public void dealWithPasswordError(User user, Device device, String lockObject, String lockedValue) throws Exception {
        // Can throw LoginLockedException when this wrong password reaches the configured limit.
        LoginLockService.getInstance().addErrorTimes(user.getId(), lockObject, lockedValue);
    }

    /**
     * A computer may always log in; the mobile terminals only when a mobile function point is supported.
     */
    @Override
    public boolean checkMobileFunctionPoint(TerminalHandler terminal) {
        // A null terminal is treated like a computer.
        if (terminal == null || terminal == TerminalHandler.PC) {
            return true;
        }
        // One supported function point is enough; with none, every mobile terminal is refused.
        for (FunctionPoint point : MobileService.getInstance().getFunctionPoints()) {
            if (point.isSupport()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void checkUserTypeAvailable(User user, Device device) throws Exception {
        // A null device counts as a computer and is checked against the decision product type.
        if (device != null && device.isMobile()) {
            MobileUserProductType.KEY.checkUserAvailable(user);
        } else {
            DecisionUserProductType.KEY.checkUserAvailable(user);
        }
    }

    /**
     * Under single login that refuses later logins, a login on a terminal where the user is
     * logged in from another device (mac address) is refused.
     */
    @Override
    public void verifySingleLoginStatus(String username, TerminalHandler terminal, String token, String macAddress) throws Exception {
        LoginConfig config = FSConfig.getInstance().getLoginConfig();
        // Only FORBID_LATER refuses logins; with any other mode, or with single login off, the
        // method returns without looking at existing logins.
        if (!config.isSingleLogin() || config.getSingleLoginMode() != SingleLoginMode.FORBID_LATER) {
            return;
        }
        for (LoginClientBean client : FineLoginController.getInstance().findLogins(username, terminal)) {
            // One existing login on the terminal from another mac is enough to refuse. With logins
            // from aa and bb, a new login from aa is refused because of bb. With an empty mac
            // address no login counts as the same device, so any existing login refuses.
            if (!sameDevice(client, macAddress)) {
                throw new UserAlreadyLoggedInException();
            }
        }
    }

    /**
     * Under single login, the user's earlier logins on the terminal end: all of them when
     * earlier logins are kicked out, else those from the same device.
     */
    @Override
    public void logoutSingleLoginInvalidUser(String username, TerminalHandler terminal, String macAddress) throws Exception {
        LoginConfig config = FSConfig.getInstance().getLoginConfig();
        if (!config.isSingleLogin()) {
            return;
        }
        // KICK_OUT_EARLIER ends every login on the terminal. Under the other modes only logins
        // from the same mac end, and an empty mac ends none.
        boolean kickAll = config.getSingleLoginMode() == SingleLoginMode.KICK_OUT_EARLIER;
        List<LoginClientBean> ended = new ArrayList<LoginClientBean>();
        for (LoginClientBean client : FineLoginController.getInstance().findLogins(username, terminal)) {
            if (kickAll || sameDevice(client, macAddress)) {
                ended.add(client);
            }
        }
        // Also called with an empty list, which ends nothing and logs nothing.
        FineLoginController.getInstance().endLogins(username, ended, new LoginInfoNotAvailableException());
    }

    private static boolean sameDevice(LoginClientBean client, String macAddress) {
        // An empty mac never matches, not even a login whose own mac is empty.
        return StringUtils.isNotEmpty(macAddress) && macAddress.equals(client.getMacAddress());
    }
}
