// Replacement for the framework's resource repository: files under the program's home folder, "/"-separated paths.
package com.fr.io.utils;

import com.fr.stable.ProductConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ResourceIOUtils {

    private ResourceIOUtils() {
    }

    static File file(String path) {
        return new File(ProductConstants.getEnvHome(), path);
    }

    public static boolean exist(String path) {
        return file(path).exists();
    }

    public static boolean isDirectory(String path) {
        return file(path).isDirectory();
    }

    /**
     * The names in the folder; none for a file or a missing folder.
     */
    public static String[] list(String path) {
        String[] names = file(path).list();
        return names == null ? new String[0] : names;
    }

    /**
     * The file's content, or null when it does not exist.
     */
    public static InputStream read(String path) {
        try {
            return new FileInputStream(file(path));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Writes the stream to the file, creating its folders; an existing file is replaced.
     */
    public static void write(String path, InputStream in) throws IOException {
        File target = file(path);
        target.getParentFile().mkdirs();
        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void write(String path, byte[] bytes) throws IOException {
        File target = file(path);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), bytes);
    }

    public static boolean delete(String path) {
        return file(path).delete();
    }
}
