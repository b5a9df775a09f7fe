// Replacement for the framework's context option: names the database a context runs on.
package com.fr.stable.db.context;

import com.fr.stable.db.DBProvider;

public interface ContextOption {

    DBProvider getDBProvider();
}
