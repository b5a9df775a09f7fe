// Replacement for the framework's transaction provider: one session and transaction per thread.
package com.fr.stable.db.transaction;

public interface TransactionProvider {

    void openSession() throws Exception;

    void beginTransaction() throws Exception;

    void commitTransaction() throws Exception;

    void rollbackTransaction() throws Exception;

    void closeSession() throws Exception;
}
