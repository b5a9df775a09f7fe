/*
 * Sets up SystemContext on an H2 in-memory database holding the message entities and the login
 * detail entity. It then checks two things. First, plain and mobile push messages share one store
 * but come back as their own class, and a conditional update marks them read. Second, the latest
 * login is found per user, and logins are removed by a time condition. Both tests share the
 * context opened in open and reset in close, and they use different user ids so their data does
 * not overlap.
 */
package com.fr.decision.system;

import com.fr.decision.system.bean.LoginDetailInfo;
import com.fr.decision.system.bean.message.Message;
import com.fr.decision.system.bean.message.MobilePushMessage;
import com.fr.decision.system.controller.MessageController;
import com.fr.decision.system.entity.LoginDetailInfoEntity;
import com.fr.decision.system.entity.message.MessageEntity;
import com.fr.decision.system.entity.message.MobileMessageEntity;
import com.fr.decision.system.entity.message.SystemMessageEntity;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.context.ContextOption;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The system tables on an in-memory database: messages of both kinds in one table, and the
 * login details.
 */
public class SystemContextTest {

    private static DBContext db;

    @BeforeClass
    public static void open() {
        // Both the base MessageEntity and its two subclasses are listed, so both message kinds can
        // be stored and loaded back as their own type.
        db = new DBContext("jdbc:h2:mem:systemcontext;DB_CLOSE_DELAY=-1", Arrays.<Class<?>>asList(MessageEntity.class,
                SystemMessageEntity.class, MobileMessageEntity.class, LoginDetailInfoEntity.class));
        SystemContext.getInstance().init(new ContextOption() {
            @Override
            public DBProvider getDBProvider() {
                return db;
            }
        });
    }

    @AfterClass
    public static void close() {
        // The context is reset before the database it uses is closed.
        SystemContext.reset();
        db.close();
    }

    @Test
    public void messagesKeepTheirKindAndAreMarkedReadByCondition() throws Exception {
        MessageController messages = SystemContext.getInstance().getMessageController();
        // Three messages in all: u1 gets one plain message and one push message, and u2 gets one
        // plain message.
        Message plain = message(new Message(), "u1");
        MobilePushMessage push = message(new MobilePushMessage(), "u1");
        push.setGroupId("g1");
        messages.add(plain);
        messages.add(push);
        messages.add(message(new Message(), "u2"));

        // Looking up by id returns the MobilePushMessage subclass, with its groupId intact.
        Message stored = messages.getById(push.getId());
        assertTrue(stored instanceof MobilePushMessage);
        assertEquals("g1", ((MobilePushMessage) stored).getGroupId());
        assertFalse(messages.getById(plain.getId()) instanceof MobilePushMessage);
        // Passing the entity class limits the result to push messages, so only 1 of the 3 is
        // returned.
        assertEquals(1, messages.findMessages(QueryFactory.create(), MobileMessageEntity.class).size());

        // Sets readed to true on every message matching userId u1, of both kinds, in a single
        // update.
        messages.update(Collections.<String, Object>singletonMap("readed", true),
                QueryFactory.create().addRestriction(RestrictionFactory.eq("userId", "u1")));
        // Only u2's plain message is still unread.
        List<Message> unread = messages.findMessages(QueryFactory.create().addRestriction(RestrictionFactory.eq("readed", false)));
        assertEquals(1, unread.size());
        assertEquals("u2", unread.get(0).getUserId());
    }

    @Test
    public void latestLoginDetailAndCleanup() throws Exception {
        assertNull(SystemContext.getInstance().getLoginDetailInfoController().findLatestByUserId("u3"));
        // Two logins at 1000 ms and 5000 ms after the epoch. The later one is the latest.
        login("10.0.0.1", 1000L);
        login("10.0.0.2", 5000L);
        assertEquals("10.0.0.2", SystemContext.getInstance().getLoginDetailInfoController().findLatestByUserId("u3").getIp());

        // Every login with a time before 6000 ms is removed. That covers both logins, so the next
        // lookup returns null.
        SystemContext.getInstance().getLoginDetailInfoController().remove(
                QueryFactory.create().addRestriction(RestrictionFactory.lt("time", new Date(6000L))));
        assertNull(SystemContext.getInstance().getLoginDetailInfoController().findLatestByUserId("u3"));
    }

    /**
     * Fills the user id, text and time on a message of any kind and returns it with its own type,
     * so push-specific fields can still be set afterwards.
     */
    private static <T extends Message> T message(T message, String userId) {
        message.setUserId(userId);
        message.setMessage("hello");
        message.setDatetime(new Date());
        return message;
    }

    /**
     * Stores one login for user u3 at the given time in milliseconds.
     */
    private static void login(String ip, long time) throws Exception {
        LoginDetailInfo info = new LoginDetailInfo();
        info.setUserId("u3");
        info.setIp(ip);
        info.setTime(new Date(time));
        SystemContext.getInstance().getLoginDetailInfoController().add(info);
    }
}
