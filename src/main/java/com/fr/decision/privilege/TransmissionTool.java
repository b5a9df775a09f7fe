/*
 * Decrypts text sent by the browser with the current transmission encryption, and passes null,
 * empty or unencrypted text through unchanged.
 */
package com.fr.decision.privilege;

import com.fr.security.encryption.transmission.TransmissionEncryptors;

/**
 * Reads the secrets that the browser sends encrypted with the transmission encryption.
 */
public class TransmissionTool {

    private TransmissionTool() {
    }

    public static String decrypt(String text) {
        // Null and empty text are returned as they are, so the encryptor is never called on them.
        if (text == null || text.isEmpty()) {
            return text;
        }
        // The encryption in use is looked up on every call.
        return TransmissionEncryptors.getInstance().getCurrentTransmissionEncryption().decrypt(text);
    }

    /**
     * A text sent in the clear (encrypted false) is taken as it is. No plugin offers a custom encryption, so a
     * custom-encrypted text is read with the standard one.
     */
    public static String decrypt(boolean encrypted, boolean supportCustomEncrypt, String text) {
        return encrypted ? decrypt(text) : text;
    }
}
