// Replacement for the framework's DAO session: runs DAO work on the current thread's Hibernate session.
package com.fr.stable.db.session;

import org.hibernate.Session;

public class DAOSession {

    private final DAOSessionStore store;

    DAOSession(DAOSessionStore store) {
        this.store = store;
    }

    /**
     * Runs the work on the thread's open session. Outside a session (or, for a write, outside a
     * transaction) it opens its own, commits a write, and closes it again.
     */
    public <R> R execute(Work<R> work, boolean write) throws Exception {
        boolean own = write ? !store.inTransaction() : !store.inSession();
        if (!own) {
            return work.run(store.currentSession());
        }
        store.openSession();
        try {
            if (write) {
                store.beginTransaction();
            }
            R result;
            try {
                result = work.run(store.currentSession());
            } catch (Exception e) {
                if (write) {
                    store.rollbackTransaction();
                }
                throw e;
            }
            if (write) {
                store.commitTransaction();
            }
            return result;
        } finally {
            store.closeSession();
        }
    }

    public interface Work<R> {
        R run(Session session) throws Exception;
    }
}
