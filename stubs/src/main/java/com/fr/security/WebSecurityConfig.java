// Replacement for the framework's web security settings, held in memory with their defaults.
package com.fr.security;

import com.fr.config.Configuration;

public class WebSecurityConfig extends Configuration {

    private static final WebSecurityConfig INSTANCE = new WebSecurityConfig();

    private final FileInspector fileInspector = new FileInspector();
    private volatile boolean securedResponse = false;
    private volatile boolean loginValidateStrict = false;
    private volatile boolean fileVerificationEnabled = true;

    private WebSecurityConfig() {
    }

    public static WebSecurityConfig getInstance() {
        return INSTANCE;
    }

    /**
     * True when errors reach the client without their stack traces.
     */
    public boolean isSecuredResponse() {
        return securedResponse;
    }

    /**
     * True when only the checked login (captcha, slider) is allowed, not the plain ones.
     */
    public boolean isLoginValidateStrict() {
        return loginValidateStrict;
    }

    /**
     * True when an uploaded file's content must match its extension.
     */
    public boolean isFileVerificationEnabled() {
        return fileVerificationEnabled;
    }

    public FileInspector getFileInspector() {
        return fileInspector;
    }
}
