package com.fr.decision.copyright;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The copyright line the login page shows, in the client's language.
 */
public class CopyrightFactory {

    private CopyrightFactory() {
    }

    public static Map<String, String> getDefaultCopyrightInfo() {
        return getPlatformCopyrightInfoByLocale(Locale.US);
    }

    /**
     * @return "copyright": the line in Chinese for a Chinese locale, else in English
     */
    public static Map<String, String> getPlatformCopyrightInfoByLocale(Locale locale) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Only the language is compared, so zh_CN and zh_TW both get the Chinese line; a null
        // locale throws NullPointerException here.
        boolean chinese = Locale.CHINESE.getLanguage().equals(locale.getLanguage());
        Map<String, String> info = new HashMap<String, String>();
        info.put("copyright", chinese ? "版权所有 © " + year : "Copyright © " + year + ". All rights reserved.");
        return info;
    }
}
