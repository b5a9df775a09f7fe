// Replacement for the framework's file helpers.
package com.fr.general;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonIOUtils {

    private CommonIOUtils() {
    }

    /**
     * Deletes a file or a folder with its content; false when something stays.
     */
    public static boolean deleteFile(File file) {
        return FileUtils.deleteQuietly(file) || !file.exists();
    }

    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        IOUtils.copy(in, out);
        out.flush();
    }
}
