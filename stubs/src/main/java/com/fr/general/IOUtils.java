// Replacement for the framework's resource reading helpers.
package com.fr.general;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class IOUtils {

    private IOUtils() {
    }

    /**
     * Reads a class path resource as UTF-8 text.
     */
    public static String readResourceAsString(String path) throws IOException {
        String name = path.startsWith("/") ? path : "/" + path;
        InputStream in = IOUtils.class.getResourceAsStream(name);
        if (in == null) {
            throw new FileNotFoundException("Resource not found: " + path);
        }
        try {
            return org.apache.commons.io.IOUtils.toString(in, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
