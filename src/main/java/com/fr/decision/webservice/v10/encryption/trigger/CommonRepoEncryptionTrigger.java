/*
 * Stateless singleton marker for the common repository's passwords, relying only on
 * EncryptionTrigger's defaults.
 */
package com.fr.decision.webservice.v10.encryption.trigger;

import com.fr.security.encryption.storage.trigger.EncryptionTrigger;

/**
 * The common repository's passwords, under the storage encryption.
 */
public class CommonRepoEncryptionTrigger implements EncryptionTrigger {

    /**
     * Eager single instance; the private constructor prevents any others.
     */
    private static final CommonRepoEncryptionTrigger INSTANCE = new CommonRepoEncryptionTrigger();

    public static CommonRepoEncryptionTrigger getInstance() {
        return INSTANCE;
    }

    private CommonRepoEncryptionTrigger() {
    }
}
