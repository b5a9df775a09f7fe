// Replacement for the framework's transmission encryption choice: SM4 (through its stand-in).
package com.fr.security.encryption.transmission;

import com.fr.security.encryption.transmission.impl.SM4TransmissionEncryption;

public class TransmissionEncryptors {

    private static final TransmissionEncryptors INSTANCE = new TransmissionEncryptors();

    private TransmissionEncryptors() {
    }

    public static TransmissionEncryptors getInstance() {
        return INSTANCE;
    }

    public TransmissionEncryption getCurrentTransmissionEncryption() {
        return SM4TransmissionEncryption.getInstance();
    }
}
