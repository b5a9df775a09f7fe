/*
 * Stateless singleton marker for the passports' secrets, relying only on what EncryptionTrigger
 * itself defines.
 */
package com.fr.decision.webservice.v10.encryption.trigger;

import com.fr.security.encryption.storage.trigger.EncryptionTrigger;

/**
 * The passports' secrets (e.g. an LDAP bind password), under the storage encryption.
 */
public class PassportEncryptionTrigger implements EncryptionTrigger {

    /**
     * Eager single instance; the private constructor prevents any others.
     */
    private static final PassportEncryptionTrigger INSTANCE = new PassportEncryptionTrigger();

    public static PassportEncryptionTrigger getInstance() {
        return INSTANCE;
    }

    private PassportEncryptionTrigger() {
    }
}
