// Replacement for the framework's session store: one Hibernate session and transaction per thread.
package com.fr.stable.db.session;

import com.fr.stable.db.DBProvider;
import com.fr.stable.db.transaction.TransactionProvider;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Nested calls on one thread share the outer session and transaction: only the outermost open/close
 * and begin/commit act. A rollback anywhere makes the outermost commit roll back. Calls without a
 * matching open or begin do nothing.
 */
public class DAOSessionStore implements TransactionProvider {

    private final DBProvider provider;
    private final DAOSession daoSession = new DAOSession(this);
    private final ThreadLocal<State> state = new ThreadLocal<State>();

    public DAOSessionStore(DBProvider provider) {
        this.provider = provider;
    }

    public DAOSession getDAOSession() {
        return daoSession;
    }

    @Override
    public void openSession() {
        State current = state.get();
        if (current == null) {
            current = new State(provider.openSession());
            state.set(current);
        }
        current.depth++;
    }

    @Override
    public void beginTransaction() {
        State current = state.get();
        if (current == null) {
            throw new IllegalStateException("no open session on this thread");
        }
        if (current.txDepth++ == 0) {
            current.rollbackOnly = false;
            current.transaction = current.session.beginTransaction();
        }
    }

    @Override
    public void commitTransaction() {
        State current = state.get();
        if (current == null || current.txDepth == 0 || --current.txDepth > 0) {
            return;
        }
        Transaction transaction = current.transaction;
        current.transaction = null;
        if (current.rollbackOnly) {
            rollbackQuietly(current, transaction);
            throw new IllegalStateException("transaction was marked for rollback by an inner call");
        }
        try {
            transaction.commit();
        } catch (RuntimeException e) {
            rollbackQuietly(current, transaction);
            throw e;
        }
    }

    @Override
    public void rollbackTransaction() {
        State current = state.get();
        if (current == null || current.txDepth == 0) {
            return;
        }
        current.rollbackOnly = true;
        if (--current.txDepth == 0) {
            Transaction transaction = current.transaction;
            current.transaction = null;
            rollbackQuietly(current, transaction);
        }
    }

    @Override
    public void closeSession() {
        State current = state.get();
        if (current == null || --current.depth > 0) {
            return;
        }
        state.remove();
        if (current.transaction != null) {
            rollbackQuietly(current, current.transaction);
        }
        current.session.close();
    }

    boolean inSession() {
        return state.get() != null;
    }

    boolean inTransaction() {
        State current = state.get();
        return current != null && current.txDepth > 0;
    }

    Session currentSession() {
        return state.get().session;
    }

    private static void rollbackQuietly(State current, Transaction transaction) {
        if (transaction != null && transaction.getStatus().canRollback()) {
            transaction.rollback();
        }
        // Entities read in the rolled-back transaction may hold its changes.
        current.session.clear();
    }

    private static class State {
        private final Session session;
        private Transaction transaction;
        private int depth;
        private int txDepth;
        private boolean rollbackOnly;

        private State(Session session) {
            this.session = session;
        }
    }
}
