/*
 * Enforces the password rules read from PasswordStrategyConfig on each call: a maximum age, a
 * strength pattern, and no reuse of the newest earlier passwords. A failed check throws
 * PasswordStrategyException with one of its codes, and a setting of zero or less turns the age or
 * history rule off. The change time and the history are both read through findProperty; the
 * history is one value split on HISTORY_SEPARATOR.
 */
package com.fr.decision.webservice.v10.password.strategy;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.ExtraProperty;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.PasswordChangeTimeKey;
import com.fr.decision.authority.data.extra.user.type.PasswordHistoryListKey;
import com.fr.decision.config.PasswordStrategyConfig;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The password rules of PasswordStrategyConfig: strength, no reuse of earlier passwords, and
 * a change after a number of days. Earlier (encoded) passwords and the time of the last change
 * are kept as the user's extra properties.
 */
public class PasswordStrategyService {

    /**
     * History entries are read by splitting on this string, so an entry containing it would read
     * back as two.
     */
    private static final String HISTORY_SEPARATOR = "-_-";
    private static final PasswordStrategyService INSTANCE = new PasswordStrategyService();

    public static PasswordStrategyService getInstance() {
        return INSTANCE;
    }

    /**
     * @throws PasswordStrategyException (NEED_UPDATE, with the token) when the password was
     *                                   changed longer ago than the configured days, or never
     */
    public void checkPasswordNeedUpdate(User user, String token) throws Exception {
        int days = PasswordStrategyConfig.getInstance().getUpdateDays();
        if (days <= 0) {
            return;
        }
        String changed = findProperty(user.getId(), PasswordChangeTimeKey.KEY.getKey());
        // No stored change time counts as too old. Example: days 90, last change 91 days ago
        // exceeds 90 days in milliseconds and throws; exactly 90 days passes because the test is
        // strictly greater. A value that is not a decimal number makes Long.parseLong throw.
        if (StringUtils.isEmpty(changed)
                || System.currentTimeMillis() - Long.parseLong(changed) > TimeUnit.DAYS.toMillis(days)) {
            throw new PasswordStrategyException(PasswordStrategyException.NEED_UPDATE, token);
        }
    }

    public void checkPasswordStrength(String password, String username) throws Exception {
        checkPasswordStrength(password, username, InterProviderFactory.getProvider().getLocText("Dec-Error_Password_Too_Weak"));
    }

    /**
     * When the strength limit is on, the password must match the configured pattern and must not
     * contain the user name.
     *
     * @throws PasswordStrategyException (TOO_WEAK, with the token as message) otherwise
     */
    public void checkPasswordStrength(String password, String username, String token) throws Exception {
        PasswordStrategyConfig config = PasswordStrategyConfig.getInstance();
        if (!config.isStrengthLimit()) {
            return;
        }
        // find() accepts a match anywhere in the password unless the configured regex is anchored.
        // The name test ignores case, so user Tom with password xTOMx9! is refused, and a null
        // password is refused whenever the limit is on.
        if (password == null || !Pattern.compile(config.getStrengthRegex()).matcher(password).find()
                || (StringUtils.isNotEmpty(username) && password.toLowerCase().contains(username.toLowerCase()))) {
            throw new PasswordStrategyException(PasswordStrategyException.TOO_WEAK, token);
        }
    }

    /**
     * @param encodedPassword the new password, encoded
     * @throws PasswordStrategyException (USED_BEFORE) when it is one of the user's kept earlier passwords
     */
    public void checkPasswordHistoryList(User user, String encodedPassword) throws Exception {
        int count = PasswordStrategyConfig.getInstance().getHistoryCount();
        // Example: count 3 with kept history [a, b, c, d] compares only [b, c, d], so a may be
        // used again.
        if (count > 0 && lastOf(history(user.getId()), count).contains(encodedPassword)) {
            throw new PasswordStrategyException(PasswordStrategyException.USED_BEFORE,
                    InterProviderFactory.getProvider().getLocText("Dec-Error_Password_Used_Before"));
        }
    }

    /**
     * Keeps the old (encoded) password among the user's earlier passwords, as many as the
     * configured count.
     */
    public void updateUserPasswordHistoryList(User user, String oldEncodedPassword) throws Exception {
        if (StringUtils.isEmpty(oldEncodedPassword)) {
            return;
        }
        List<String> history = history(user.getId());
        // The old password goes last, so lastOf keeps the newest entries: count 2, history [a, b]
        // plus c stores [b, c].
        history.add(oldEncodedPassword);
        int count = PasswordStrategyConfig.getInstance().getHistoryCount();
        // A count of zero or less passes null instead of a list.
        AuthorityContext.getInstance().getUserController().updatePasswordHistoryList(user.getId(), PasswordHistoryListKey.KEY,
                count > 0 ? lastOf(history, count) : null);
    }

    private static List<String> lastOf(List<String> list, int count) {
        // Math.max returns lists shorter than count whole; the copy detaches the result from the
        // subList view.
        return new ArrayList<String>(list.subList(Math.max(0, list.size() - count), list.size()));
    }

    /**
     * Returns a new mutable list each time; a missing or empty value gives an empty list.
     */
    private static List<String> history(String userId) throws Exception {
        String value = findProperty(userId, PasswordHistoryListKey.KEY.getKey());
        List<String> history = new ArrayList<String>();
        if (StringUtils.isNotEmpty(value)) {
            // Pattern.quote makes the separator match literally, not as a regular expression.
            history.addAll(Arrays.asList(value.split(Pattern.quote(HISTORY_SEPARATOR))));
        }
        return history;
    }

    private static String findProperty(String userId, String name) throws Exception {
        List<ExtraProperty> properties = AuthorityContext.getInstance().getUserController().findUserExtraProperty(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("relatedId", userId))
                .addRestriction(RestrictionFactory.eq("name", name)));
        // Only the first matching property counts; none gives null.
        return properties.isEmpty() ? null : properties.get(0).getValue();
    }
}
