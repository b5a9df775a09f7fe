/*
 * Builds relative image paths of the form assets/mobile/folder/id.png.
 */
package com.fr.decision.mobile;

/**
 * Where the mobile part keeps its images, under the home folder.
 */
public class MobileUtil {

    private static final String ROOT = "assets/mobile";

    private MobileUtil() {
    }

    public static String getFileDir(String folder) {
        return ROOT + "/" + folder;
    }

    /**
     * The image file of an attachment id in the folder; null for no id.
     */
    public static String getFilePath(String folder, String id) {
        // For folder "launch" and id "a1" this gives assets/mobile/launch/a1.png; an empty id is
        // not treated as missing.
        return id == null ? null : getFileDir(folder) + "/" + id + ".png";
    }
}
