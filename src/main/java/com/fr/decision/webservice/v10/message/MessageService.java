/*
 * Stores per-user messages through the message controller of SystemContext and answers the unread
 * and toast queries. Every per-user query starts from userCondition, which turns a user name into
 * a userId restriction. Each message carries two flags: getUntoastMessages sets toasted on what it
 * returns, and updateReaded sets readed for ids sent by a caller holding a login token.
 */
package com.fr.decision.webservice.v10.message;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.User;
import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.message.Message;
import com.fr.decision.system.bean.message.MessageUrlType;
import com.fr.decision.web.constant.DecCst;
import com.fr.decision.webservice.v10.message.event.MessageEvent;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.security.JwtUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The users' messages: sending, counting the unread ones, showing new ones once as toasts and
 * marking them read.
 */
public class MessageService {

    /**
     * The single id that stands for all of a user's messages.
     */
    public static final String CHECK_ALL = "all";

    private static final MessageService INSTANCE = new MessageService();

    public static MessageService getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the message for the user and fires MessageEvent.HANDLE with it.
     */
    private Message sendMessage(User user, String text, String url, MessageUrlType urlType) throws Exception {
        Message message = new Message();
        message.setUserId(user.getId());
        message.setUsername(user.getUserName());
        message.setMessage(text);
        message.setUrl(url);
        message.setUrlType(urlType.toInt());
        message.setDatetime(new Date());
        // The event fires only after add returns, so listeners get a stored message; if add
        // throws, nothing fires and the exception goes to the caller.
        SystemContext.getInstance().getMessageController().add(message);
        EventDispatcher.fire(MessageEvent.HANDLE, message);
        return message;
    }

    /**
     * Sends the message to every super user; a failure is logged.
     */
    public void sendMessage2SupperRole(String text, String url, MessageUrlType urlType) {
        try {
            // All users of the super user role come back from one query whose condition has no
            // restrictions added.
            DataList<User> superUsers = AuthorityContext.getInstance().getUserController().findByCustomRole(DecCst.SUPER_USER_ROLE, QueryFactory.create());
            // A failure for one user ends the loop, so later super users get no message, and the
            // exception is logged below rather than thrown.
            for (User user : superUsers.getList()) {
                sendMessage(user, text, url, urlType);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The number of the user's unread messages.
     */
    public long getUnreadMessages(String username) throws Exception {
        // Only the total of the user's messages with readed false is used; the rows themselves are
        // ignored.
        return SystemContext.getInstance().getMessageController()
                .findMessagesWithTotalCount(userCondition(username).addRestriction(RestrictionFactory.eq("readed", false)).count(1))
                .getTotalCount();
    }

    /**
     * The user's unread messages not yet shown as toasts, newest first; they count as shown from now on.
     */
    public List<Message> getUntoastMessages(String username) throws Exception {
        QueryCondition condition = userCondition(username)
                .addRestriction(RestrictionFactory.eq("readed", false))
                .addRestriction(RestrictionFactory.eq("toasted", false));
        // The update below takes the same condition, so it marks toasted the user's unread,
        // untoasted messages.
        List<Message> messages = SystemContext.getInstance().getMessageController().findMessages(condition.addSort("datetime", true));
        if (!messages.isEmpty()) {
            Map<String, Object> toasted = new HashMap<String, Object>();
            toasted.put("toasted", true);
            SystemContext.getInstance().getMessageController().update(toasted, condition);
        }
        return messages;
    }

    /**
     * Check-all needs exactly one element equal to CHECK_ALL: {"all"} means every message, while
     * {"all", "x"} counts as two plain ids.
     */
    public boolean checkAll(String[] ids) {
        return ids != null && ids.length == 1 && CHECK_ALL.equals(ids[0]);
    }

    /**
     * Marks the given messages (or, for the check-all id, all messages) of the token's user read;
     * messages of other users stay as they are.
     */
    public void updateReaded(String token, String[] ids) throws Exception {
        // This returns before the token is parsed, so an empty id array never needs a valid token.
        if (ids == null || ids.length == 0) {
            return;
        }
        // The user comes from the token's subject, not from the ids, which limits the update to
        // that user's messages.
        QueryCondition condition = userCondition(JwtUtils.parseJWT(token).getSubject());
        if (!checkAll(ids)) {
            // The ids go into a set, so {"a", "a"} becomes one value in the in restriction.
            condition.addRestriction(RestrictionFactory.in("id", new HashSet<String>(Arrays.asList(ids))));
        }
        SystemContext.getInstance().getMessageController().update(Collections.<String, Object>singletonMap("readed", true), condition);
    }

    /**
     * An empty name skips the lookup; an empty name or one with no id gives a restriction on an
     * empty userId rather than none, so every query stays limited by userId.
     */
    private static QueryCondition userCondition(String username) throws Exception {
        String userId = StringUtils.isEmpty(username) ? null : AuthorityContext.getInstance().getUserController().getIdByUsername(username);
        return QueryFactory.create().addRestriction(RestrictionFactory.eq("userId", userId == null ? StringUtils.EMPTY : userId));
    }
}
