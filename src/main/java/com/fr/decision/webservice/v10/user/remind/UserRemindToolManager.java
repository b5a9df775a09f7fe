/*
 * Sends reminder emails after an administrator adds a user or resets a password. remind checks, in
 * order, the user and email, the kind through enabled, and the mail configuration. It then builds
 * the subject and body from locale texts keyed by the kind. Exceptions are caught and logged, so
 * the caller never sees them.
 */
package com.fr.decision.webservice.v10.user.remind;

import com.fr.base.EmailManager;
import com.fr.decision.config.UserRemindConfig;
import com.fr.decision.privilege.TransmissionTool;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.locale.InterProvider;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Tells users by email that an administrator added them or reset their password, when the
 * reminder is switched on (UserRemindConfig) and the mail server is set up.
 */
public class UserRemindToolManager {

    /**
     * Also part of the locale keys: "Dec-" plus the kind plus "_Subject" or "_Content".
     */
    public static final String AFTER_ADD_USER = "EmailRemindAfterAddUser";
    public static final String AFTER_RESET_PASSWORD = "EmailRemindAfterUserResetPassword";

    private UserRemindToolManager() {
    }

    /**
     * Sends the reminder of the given kind to the user's email with the user name, the new
     * password and the address to log in at. A user without email, or a reset without a new
     * password, gets none; a failed sending is logged, since the user was saved already.
     */
    public static void remind(HttpServletRequest request, UserBean user, String url, String remindType) {
        // Returns quietly before any mail work, and reads the configuration only for the two known
        // kinds.
        if (user == null || StringUtils.isEmpty(user.getEmail()) || !enabled(remindType, user)) {
            return;
        }
        try {
            if (!EmailManager.getInstance().isEmailConfigValid()) {
                return;
            }
            InterProvider provider = InterProviderFactory.getProvider();
            // Decrypts the bean's password with TransmissionTool for the mail body. An empty
            // password is sent as empty text.
            String password = StringUtils.isEmpty(user.getPassword()) ? StringUtils.EMPTY : TransmissionTool.decrypt(user.getPassword());
            // The content text takes the username, the password and the login address as its
            // arguments, in that order.
            EmailManager.getInstance().send(user.getEmail(), provider.getLocText("Dec-" + remindType + "_Subject"),
                    provider.getLocText("Dec-" + remindType + "_Content", user.getUsername(), password, url));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private static boolean enabled(String remindType, UserBean user) {
        if (AFTER_ADD_USER.equals(remindType)) {
            return UserRemindConfig.getInstance().isEmailRemindAfterAddUser();
        }
        if (AFTER_RESET_PASSWORD.equals(remindType)) {
            return UserRemindConfig.getInstance().isEmailRemindAfterResetPassword() && StringUtils.isNotEmpty(user.getPassword());
        }
        // Any other kind counts as switched off, so an unknown remindType sends nothing.
        return false;
    }
}
