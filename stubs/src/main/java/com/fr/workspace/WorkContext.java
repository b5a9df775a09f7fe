// Replacement for the framework's workspace: the local one, at the program's home folder.
package com.fr.workspace;

import com.fr.stable.ProductConstants;

public class WorkContext {

    private static final WorkContext CURRENT = new WorkContext();

    public static WorkContext getCurrent() {
        return CURRENT;
    }

    public String getPath() {
        return ProductConstants.getEnvHome();
    }
}
