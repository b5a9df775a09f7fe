// Replacement for the framework's encryption of values sent between browser and server.
package com.fr.security.encryption.transmission;

public interface TransmissionEncryption {

    int getType();

    String encrypt(String text);

    String decrypt(String text);
}
