/*
 * Stores Message beans through one EntityDAO on MessageEntity. toEntity picks the stored subclass
 * by the bean's class, and each entity's toMessage turns rows back into beans. Because the DAO
 * works on the abstract base, lookups return both kinds, each rebuilt as its own bean type. The
 * overload that takes an entity class builds a fresh DAO per call to narrow the lookup to one
 * kind. The bulk update changes fields by condition without loading the beans.
 */
package com.fr.decision.system.controller;

import com.fr.decision.system.bean.message.Message;
import com.fr.decision.system.bean.message.MobilePushMessage;
import com.fr.decision.system.entity.message.MessageEntity;
import com.fr.decision.system.entity.message.MobileMessageEntity;
import com.fr.decision.system.entity.message.SystemMessageEntity;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The users' messages: a MobilePushMessage is stored as a mobile message, any other as a
 * system message. Restrictions name the fields of MessageEntity (userId, readed, toasted,
 * datetime ...) and, for mobile messages, groupId.
 */
public class MessageController {

    /**
     * Kept so findMessages can build a DAO for a narrower entity class on demand.
     */
    private final DAOSession session;
    private final EntityDAO<MessageEntity> messages;

    public MessageController(DAOSession session) {
        this.session = session;
        this.messages = new EntityDAO<MessageEntity>(session, MessageEntity.class);
    }

    /**
     * A message without id gets one.
     */
    public void add(Message message) throws Exception {
        MessageEntity entity = toEntity(message);
        messages.add(entity);
        // The entity may get its id during add, so the id is copied back; callers read the new id
        // from the same bean they passed in.
        message.setId(entity.getId());
    }

    public Message getById(String id) throws Exception {
        MessageEntity entity = messages.getById(id);
        return entity == null ? null : entity.toMessage();
    }

    public void updateMessage(Message message) throws Exception {
        // Writes a fresh entity built from the bean, so every stored field takes the bean's value,
        // nulls included.
        messages.update(toEntity(message));
    }

    /**
     * Sets the fields on every message the condition matches.
     */
    public void update(Map<String, Object> attributes, QueryCondition condition) throws Exception {
        messages.update(attributes, condition);
    }

    public List<Message> findMessages(QueryCondition condition) throws Exception {
        return toMessages(messages.find(condition));
    }

    /**
     * The messages of one kind of entity (SystemMessageEntity or MobileMessageEntity).
     */
    public List<Message> findMessages(QueryCondition condition, Class<? extends MessageEntity> entityClass) throws Exception {
        return toMessages(new EntityDAO<MessageEntity>(session, cast(entityClass)).find(condition));
    }

    public DataList<Message> findMessagesWithTotalCount(QueryCondition condition) throws Exception {
        DataList<MessageEntity> page = messages.findWithTotalCount(condition);
        // The total count is taken from the entity page, so it counts all matching rows while the
        // list holds only the converted page.
        return new DataList<Message>().list(toMessages(page.getList())).totalCount(page.getTotalCount());
    }

    @SuppressWarnings("unchecked")
    private static Class<MessageEntity> cast(Class<? extends MessageEntity> entityClass) {
        // Only narrows the generic type so that EntityDAO can be built over a subclass; the Class
        // object is the same one that was passed in.
        return (Class<MessageEntity>) entityClass;
    }

    private static MessageEntity toEntity(Message message) {
        // A MobilePushMessage becomes a row of kind mobile and any other message a row of kind
        // system, so the bean's class decides its kind in the table.
        MessageEntity entity = message instanceof MobilePushMessage ? new MobileMessageEntity() : new SystemMessageEntity();
        return entity.fromMessage(message);
    }

    private static List<Message> toMessages(List<MessageEntity> entities) {
        List<Message> result = new ArrayList<Message>();
        for (MessageEntity entity : entities) {
            result.add(entity.toMessage());
        }
        return result;
    }
}
