package com.fr.decision.system.message;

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
}
