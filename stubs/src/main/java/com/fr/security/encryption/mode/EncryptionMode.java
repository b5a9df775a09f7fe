// Replacement for the framework's encryption modes, each with its type number.
package com.fr.security.encryption.mode;

public enum EncryptionMode {
    AES(1), RSA(2), SHA(3), SM2(4), SM3(5), SM4(6);

    private final int type;

    EncryptionMode(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
