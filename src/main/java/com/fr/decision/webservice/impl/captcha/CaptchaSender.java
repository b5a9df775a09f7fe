/*
 * Base class for captcha channels plus a static registry of them keyed by type. Each subclass
 * names its type and the user field that holds its receivers; registration stores the sender under
 * that type, createCaptchaSender looks it up, and getReceiveUsers queries users whose field equals
 * the receiver. Senders must be registered before any lookup, and reset empties the registry until
 * senders are registered again.
 */
package com.fr.decision.webservice.impl.captcha;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.User;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends captcha codes one way (SMS, email) to a receiver, and finds the users a receiver
 * belongs to. The senders are registered by their type.
 */
public abstract class CaptchaSender {

    /**
     * Shared across threads; registering a second sender with the same type replaces the first
     * one.
     */
    private static final Map<String, CaptchaSender> SENDERS = new ConcurrentHashMap<String, CaptchaSender>();

    public static void registerCaptchaSenders(CaptchaSender sender) {
        SENDERS.put(sender.getType(), sender);
    }

    public static void reset() {
        SENDERS.clear();
    }

    /**
     * @param type "sms" or "email"
     * @return the registered sender of the type, or null
     */
    public static CaptchaSender createCaptchaSender(String type) {
        // ConcurrentHashMap throws on a null key, hence the explicit null check before get.
        return type == null ? null : SENDERS.get(type);
    }

    /**
     * @return the type this sender is registered under
     */
    protected abstract String getType();

    /**
     * @return the user field that holds a receiver of this type
     */
    protected abstract String getReceiverField();

    public abstract void sendCaptcha(String receiver, String captcha) throws Exception;

    /**
     * @return the users whose receiver field holds the receiver
     */
    public List<User> getReceiveUsers(String receiver) throws Exception {
        // A null or empty receiver yields a new empty list and no query is run.
        if (StringUtils.isEmpty(receiver)) {
            return new ArrayList<User>();
        }
        return AuthorityContext.getInstance().getUserController().find(
                QueryFactory.create().addRestriction(RestrictionFactory.eq(getReceiverField(), receiver)));
    }

    public List<String> getReceiveUserNames(String receiver) throws Exception {
        List<String> names = new ArrayList<String>();
        // Names keep the order in which the user controller returned the users.
        for (User user : getReceiveUsers(receiver)) {
            names.add(user.getUserName());
        }
        return names;
    }
}
