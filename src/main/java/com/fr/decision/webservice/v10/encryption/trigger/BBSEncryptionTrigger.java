/*
 * Stateless singleton naming the forum account for the storage encryption; all behaviour comes
 * from the EncryptionTrigger interface.
 */
package com.fr.decision.webservice.v10.encryption.trigger;

import com.fr.security.encryption.storage.trigger.EncryptionTrigger;

/**
 * The forum account kept in the settings, under the storage encryption.
 */
public class BBSEncryptionTrigger implements EncryptionTrigger {

    /**
     * Created eagerly; getInstance always returns this object.
     */
    private static final BBSEncryptionTrigger INSTANCE = new BBSEncryptionTrigger();

    public static BBSEncryptionTrigger getInstance() {
        return INSTANCE;
    }

    private BBSEncryptionTrigger() {
    }
}
