// Replacement for the framework's password hashing modes: SHA, the mode this program hashes with.
package com.fr.security.encryption.irreversible;

import com.fr.security.encryption.mode.EncryptionMode;

public class IrreversibleEncryptors {

    private static final IrreversibleEncryptors INSTANCE = new IrreversibleEncryptors();

    private IrreversibleEncryptors() {
    }

    public static IrreversibleEncryptors getInstance() {
        return INSTANCE;
    }

    public EncryptionMode getCurrentEncryptionMode() {
        return EncryptionMode.SHA;
    }
}
