package com.fr.decision.system.message;

import com.fr.decision.system.entity.message.MessageEntity;
import com.fr.decision.system.entity.message.MobileMessageEntity;
import com.fr.decision.system.entity.message.SystemMessageEntity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The message tables that move together: the system and mobile message rows hang on the rows
 * of the message table by id, so a transfer copies the main table first.
 */
public class MessageTableRelation {

    private static final MessageTableRelation INSTANCE = new MessageTableRelation();

    public static MessageTableRelation getInstance() {
        return INSTANCE;
    }

    private MessageTableRelation() {
    }

    public Class<?> getMainEntity() {
        return MessageEntity.class;
    }

    public List<Class<?>> getRelatedEntities() {
        return Collections.unmodifiableList(Arrays.<Class<?>>asList(SystemMessageEntity.class, MobileMessageEntity.class));
    }
}
