// Stand-in for the framework's report session pool: this program opens no report sessions, so there is none to close.
package com.fr.web.core;

import com.fr.stable.Filter;
import com.fr.stable.web.SessionProvider;

public class SessionPoolManager {

    private SessionPoolManager() {
    }

    /**
     * Closes the open sessions the filter accepts; there are none.
     */
    public static void closeSessionsInCondition(Filter<SessionProvider> filter) {
    }
}
