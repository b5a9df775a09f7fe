/*
 * Plain mutable holder that EncryptionConfig stores by creation type.
 */
package com.fr.decision.config;

/**
 * How the passwords of users of one creation type are encrypted: the encryption mode and, for a
 * custom one, its class.
 */
public class Encryption {

    /**
     * encryption starts at 0 and customEncrypt at null; both setters store their values unchecked
     * and independently of each other.
     */
    private int encryption;
    private String customEncrypt;

    public int getEncryption() {
        return encryption;
    }

    public void setEncryption(int encryption) {
        this.encryption = encryption;
    }

    public String getCustomEncrypt() {
        return customEncrypt;
    }

    public void setCustomEncrypt(String customEncrypt) {
        this.customEncrypt = customEncrypt;
    }
}
