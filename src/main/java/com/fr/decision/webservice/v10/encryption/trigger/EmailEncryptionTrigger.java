/*
 * Stateless singleton for the mail server password, adding nothing to the EncryptionTrigger
 * interface.
 */
package com.fr.decision.webservice.v10.encryption.trigger;

import com.fr.security.encryption.storage.trigger.EncryptionTrigger;

/**
 * The mail server's password, under the storage encryption.
 */
public class EmailEncryptionTrigger implements EncryptionTrigger {

    /**
     * Eager single instance; the private constructor prevents any others.
     */
    private static final EmailEncryptionTrigger INSTANCE = new EmailEncryptionTrigger();

    public static EmailEncryptionTrigger getInstance() {
        return INSTANCE;
    }

    private EmailEncryptionTrigger() {
    }
}
