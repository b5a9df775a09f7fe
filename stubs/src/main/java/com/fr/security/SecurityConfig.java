// Replacement for the framework's security settings, held in memory: the browser's seed and SM4 key, made at start.
package com.fr.security;

import com.fr.config.Configuration;
import com.google.common.io.BaseEncoding;

import java.security.SecureRandom;

public class SecurityConfig extends Configuration {

    private static final SecurityConfig INSTANCE = new SecurityConfig();
    private static final SecureRandom RANDOM = new SecureRandom();

    private String frontSeed;
    private String sm4Key;

    private SecurityConfig() {
    }

    public static SecurityConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the seed the browser mixes into what it encrypts, unless there is one.
     */
    public synchronized void initFrontSeed() {
        if (frontSeed == null) {
            frontSeed = randomHex(16);
        }
    }

    /**
     * Makes the 128-bit SM4 transmission key, unless there is one.
     */
    public synchronized void initSM4Key() {
        if (sm4Key == null) {
            sm4Key = randomHex(16);
        }
    }

    public synchronized String getFrontSeed() {
        initFrontSeed();
        return frontSeed;
    }

    public synchronized String getSM4Key() {
        initSM4Key();
        return sm4Key;
    }

    private static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        return BaseEncoding.base16().lowerCase().encode(random);
    }
}
