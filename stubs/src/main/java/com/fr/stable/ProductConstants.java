// Replacement for the framework's product constants: the home folder.
package com.fr.stable;

import java.io.File;

public class ProductConstants {

    /**
     * System property naming the program's home folder.
     */
    public static final String HOME_PROPERTY = "decision.home";

    private ProductConstants() {
    }

    /**
     * The home folder: the system property, else "home" under the working directory.
     */
    public static String getEnvHome() {
        String home = System.getProperty(HOME_PROPERTY);
        if (StringUtils.isBlank(home)) {
            home = new File("home").getAbsolutePath();
        }
        return home;
    }
}
