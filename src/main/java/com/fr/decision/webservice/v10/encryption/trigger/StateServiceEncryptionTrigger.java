/*
 * Stateless singleton marker for the state server password, relying only on what EncryptionTrigger
 * itself defines.
 */
package com.fr.decision.webservice.v10.encryption.trigger;

import com.fr.security.encryption.storage.trigger.EncryptionTrigger;

/**
 * The state server's password, under the storage encryption.
 */
public class StateServiceEncryptionTrigger implements EncryptionTrigger {

    /**
     * Eager single instance; the private constructor prevents any others.
     */
    private static final StateServiceEncryptionTrigger INSTANCE = new StateServiceEncryptionTrigger();

    public static StateServiceEncryptionTrigger getInstance() {
        return INSTANCE;
    }

    private StateServiceEncryptionTrigger() {
    }
}
