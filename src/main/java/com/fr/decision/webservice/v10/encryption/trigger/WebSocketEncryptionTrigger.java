/*
 * Stateless singleton marker for the web socket key store password, relying only on what
 * EncryptionTrigger itself defines.
 */
package com.fr.decision.webservice.v10.encryption.trigger;

import com.fr.security.encryption.storage.trigger.EncryptionTrigger;

/**
 * The web socket key store's password, under the storage encryption.
 */
public class WebSocketEncryptionTrigger implements EncryptionTrigger {

    /**
     * Eager single instance; the private constructor prevents any others.
     */
    private static final WebSocketEncryptionTrigger INSTANCE = new WebSocketEncryptionTrigger();

    public static WebSocketEncryptionTrigger getInstance() {
        return INSTANCE;
    }

    private WebSocketEncryptionTrigger() {
    }
}
