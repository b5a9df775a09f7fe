// Replacement for the framework's file tree: lists folders under the program's home folder.
package com.fr.file.filetree;

import com.fr.stable.ProductConstants;

import java.io.File;
import java.util.Arrays;

public class FileNodes {

    /**
     * The children of the folder at envPath ("/"-separated, relative to the home folder), folders first, by name;
     * null when envPath is no folder.
     */
    public FileNode[] list(String envPath) {
        File[] files = new File(ProductConstants.getEnvHome(), envPath).listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareTo(b.getName()));
        FileNode[] nodes = new FileNode[files.length];
        for (int i = 0; i < files.length; i++) {
            nodes[i] = new FileNode(envPath + "/" + files[i].getName(), files[i].isDirectory());
        }
        return nodes;
    }
}
