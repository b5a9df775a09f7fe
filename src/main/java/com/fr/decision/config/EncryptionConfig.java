/*
 * Eagerly created singleton that maps each user creation type to its Encryption settings in a
 * concurrent map.
 */
package com.fr.decision.config;

import com.fr.config.Configuration;
import com.fr.decision.authority.base.constant.type.operation.OperationType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The password encryption of each user creation type.
 */
public class EncryptionConfig extends Configuration {

    private static final EncryptionConfig INSTANCE = new EncryptionConfig();

    /**
     * ConcurrentHashMap rejects null keys and values, so a null type or encryption makes get, put
     * or remove throw NullPointerException.
     */
    private final Map<OperationType, Encryption> encryptionMap = new ConcurrentHashMap<OperationType, Encryption>();

    private EncryptionConfig() {
    }

    public static EncryptionConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the live map, so changes made through it act on the stored settings directly.
     */
    public Map<OperationType, Encryption> getEncryptionMap() {
        return encryptionMap;
    }

    /**
     * Null when none is stored for the type.
     */
    public Encryption getEncryption(OperationType type) {
        return encryptionMap.get(type);
    }

    public void setEncryption(OperationType type, Encryption encryption) {
        // A second call for the same type replaces the earlier Encryption.
        encryptionMap.put(type, encryption);
    }

    public void removeEncryption(OperationType type) {
        encryptionMap.remove(type);
    }
}
