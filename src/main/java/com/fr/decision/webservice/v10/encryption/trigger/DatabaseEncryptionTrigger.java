/*
 * Stateless singleton naming the data connections' passwords, with all behaviour taken from
 * EncryptionTrigger.
 */
package com.fr.decision.webservice.v10.encryption.trigger;

import com.fr.security.encryption.storage.trigger.EncryptionTrigger;

/**
 * The data connections' passwords, under the storage encryption.
 */
public class DatabaseEncryptionTrigger implements EncryptionTrigger {

    /**
     * Eager single instance; the private constructor prevents any others.
     */
    private static final DatabaseEncryptionTrigger INSTANCE = new DatabaseEncryptionTrigger();

    public static DatabaseEncryptionTrigger getInstance() {
        return INSTANCE;
    }

    private DatabaseEncryptionTrigger() {
    }
}
