// Replacement for the framework's general helpers (strings, locales, build number).
package com.fr.general;

import com.fr.stable.StringUtils;

import java.util.Locale;

public class GeneralUtils {

    private GeneralUtils() {
    }

    public static String objectToString(Object obj) {
        return obj == null ? StringUtils.EMPTY : obj.toString();
    }

    /**
     * Makes a locale from a name such as "zh_CN" or "en-US".
     */
    public static Locale createLocale(String name) {
        if (StringUtils.isBlank(name)) {
            return Locale.getDefault();
        }
        String[] parts = name.trim().split("[_-]", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        return parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
    }

    /**
     * The build number from the program's jar manifest, or "unknown" when it does not run from one.
     */
    public static String readFullBuildNO() {
        String version = GeneralUtils.class.getPackage().getImplementationVersion();
        return StringUtils.isEmpty(version) ? "unknown" : version;
    }
}
