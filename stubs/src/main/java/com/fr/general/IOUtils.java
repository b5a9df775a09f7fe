// Replacement for the framework's resource reading helpers.
package com.fr.general;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class IOUtils {

    private IOUtils() {
    }

    /**
     * Reads a class path resource as UTF-8 text.
     */
    public static String readResourceAsString(String path) throws IOException {
        return org.apache.commons.io.IOUtils.resourceToString(path.startsWith("/") ? path : "/" + path, StandardCharsets.UTF_8);
    }
}
