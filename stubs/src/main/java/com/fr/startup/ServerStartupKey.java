// Replacement for the framework's start keys: the packages the Spring context scans.
package com.fr.startup;

import com.fr.module.StableKey;

public class ServerStartupKey {

    public static final StableKey<String> SPRING_SCAN_PATH = new StableKey<String>() {
    };

    private ServerStartupKey() {
    }
}
