// Replacement for the framework's file tree node: a file or folder under the home folder.
package com.fr.file.filetree;

public class FileNode {

    private final String envPath;
    private final boolean directory;

    public FileNode(String envPath, boolean directory) {
        this.envPath = envPath;
        this.directory = directory;
    }

    public String getEnvPath() {
        return envPath;
    }

    public String getParent() {
        int index = envPath.lastIndexOf('/');
        return index < 0 ? null : envPath.substring(0, index);
    }

    public String getName() {
        return envPath.substring(envPath.lastIndexOf('/') + 1);
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isFileType(String suffix) {
        return !directory && getName().toLowerCase().endsWith("." + suffix.toLowerCase());
    }
}
