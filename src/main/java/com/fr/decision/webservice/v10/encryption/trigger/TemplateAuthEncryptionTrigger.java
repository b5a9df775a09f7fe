/*
 * Stateless singleton marker for template authorisation passwords, relying only on what
 * EncryptionTrigger itself defines.
 */
package com.fr.decision.webservice.v10.encryption.trigger;

import com.fr.security.encryption.storage.trigger.EncryptionTrigger;

/**
 * The templates' authorisation passwords, under the storage encryption.
 */
public class TemplateAuthEncryptionTrigger implements EncryptionTrigger {

    /**
     * Eager single instance; the private constructor prevents any others.
     */
    private static final TemplateAuthEncryptionTrigger INSTANCE = new TemplateAuthEncryptionTrigger();

    public static TemplateAuthEncryptionTrigger getInstance() {
        return INSTANCE;
    }

    private TemplateAuthEncryptionTrigger() {
    }
}
