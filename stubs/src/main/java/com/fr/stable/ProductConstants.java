// Replacement for the framework's product constants: the home folder.
package com.fr.stable;

import java.io.File;

public class ProductConstants {

    /**
     * System property naming the program's home folder.
     */
    public static final String HOME_PROPERTY = "security.home";

    private ProductConstants() {
    }

    /**
     * The home folder: the system property, else "security-home" under the user's home.
     */
    public static String getEnvHome() {
        String home = System.getProperty(HOME_PROPERTY);
        if (StringUtils.isBlank(home)) {
            home = System.getProperty("user.home") + File.separator + "security-home";
        }
        return home;
    }
}
