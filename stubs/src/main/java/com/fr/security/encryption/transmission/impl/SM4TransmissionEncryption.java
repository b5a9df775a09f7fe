// Stand-in for SM4 transmission encryption: the JDK and the served libraries have no SM4, so this uses AES-128 with the SM4 key.
package com.fr.security.encryption.transmission.impl;

import com.fr.security.SecurityConfig;
import com.fr.security.encryption.mode.EncryptionMode;
import com.fr.security.encryption.transmission.TransmissionEncryption;
import com.google.common.io.BaseEncoding;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

public class SM4TransmissionEncryption implements TransmissionEncryption {

    private static final SM4TransmissionEncryption INSTANCE = new SM4TransmissionEncryption();

    private SM4TransmissionEncryption() {
    }

    public static SM4TransmissionEncryption getInstance() {
        return INSTANCE;
    }

    /**
     * The key the browser encrypts with, as 32 hex digits.
     */
    public String getTransmissionKey() {
        return SecurityConfig.getInstance().getSM4Key();
    }

    @Override
    public int getType() {
        return EncryptionMode.SM4.getType();
    }

    /**
     * The text encrypted and Base64 encoded.
     */
    @Override
    public String encrypt(String text) {
        byte[] bytes = crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * The text of a Base64 encoded cipher text; throws IllegalArgumentException when it does not decrypt.
     */
    @Override
    public String decrypt(String text) {
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private byte[] crypt(int mode, byte[] input) {
        byte[] key = BaseEncoding.base16().lowerCase().decode(getTransmissionKey());
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
