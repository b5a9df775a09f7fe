// Replacement for the framework's environment access: the file tree under the program's home folder.
package com.fr.base;

import com.fr.file.filetree.FileNodes;

public class FRContext {

    private static final FileNodes FILE_NODES = new FileNodes();

    private FRContext() {
    }

    public static FileNodes getFileNodes() {
        return FILE_NODES;
    }
}
