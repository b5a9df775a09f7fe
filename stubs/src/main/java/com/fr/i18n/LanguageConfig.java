// Replacement for the framework's language setting: held in memory, zh_CN (follow the request) by default.
package com.fr.i18n;

import com.fr.config.Configuration;

import java.util.Locale;

public class LanguageConfig extends Configuration {

    private static final LanguageConfig INSTANCE = new LanguageConfig();

    private volatile Locale locale = Locale.SIMPLIFIED_CHINESE;

    private LanguageConfig() {
    }

    public static LanguageConfig getInstance() {
        return INSTANCE;
    }

    public Locale getLocale() {
        return locale;
    }
}
