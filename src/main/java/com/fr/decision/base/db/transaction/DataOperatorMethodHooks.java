/*
 * Wraps proxied calls to methods annotated with DataOperatorAction in a database session, and
 * additionally wraps DML actions in a transaction. The session and transaction opened in before
 * are committed in succeed, rolled back in caught, and closed in finished. Each call therefore
 * needs before and finished around one of the other two. Unannotated methods pass through
 * untouched.
 */
package com.fr.decision.base.db.transaction;

import com.fr.decision.base.util.ProxyUtil;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.db.transaction.TransactionProvider;

import java.lang.reflect.Method;

/**
 * execute时的事务处理.
 */
public class DataOperatorMethodHooks implements ProxyUtil.MethodHooks {

    /**
     * Kept per thread so concurrent calls through one shared hook instance do not mix their
     * timings.
     */
    private ThreadLocal<Long> startTime = new ThreadLocal<Long>();
    private TransactionProvider transactionProvider;

    public DataOperatorMethodHooks(TransactionProvider transactionProvider) {

        this.transactionProvider = transactionProvider;
    }

    @Override
    public void before(Object object, Method method, Object[] args) throws Exception {

        DataOperatorAction dataOperator = method.getAnnotation(DataOperatorAction.class);
        if (dataOperator != null) {
            transactionProvider.openSession();
            FineLoggerFactory.getLogger().debug("Database session opened");
            // Query actions get a session but no transaction.
            if (dataOperator.actionType() == DataOperatorAction.ActionType.DML) {
                transactionProvider.beginTransaction();
                FineLoggerFactory.getLogger().debug("Database session transaction began");
            }

            // 记录开始时间，用于统计耗时
            startTime.set(System.currentTimeMillis());
        }
    }

    @Override
    public void succeed(Object object, Method method, Object[] args) throws Exception {

        DataOperatorAction dataOperator = method.getAnnotation(DataOperatorAction.class);
        // Only DML opened a transaction, so only DML commits.
        if (dataOperator != null && dataOperator.actionType() == DataOperatorAction.ActionType.DML) {
            transactionProvider.commitTransaction();
            FineLoggerFactory.getLogger().debug("Database session transaction committed");
        }
    }

    @Override
    public void caught(Object object, Method method, Object[] args) throws Exception {

        DataOperatorAction dataOperator = method.getAnnotation(DataOperatorAction.class);
        // Rolls back only the DML transaction; the session itself stays open until finished.
        if (dataOperator != null && dataOperator.actionType() == DataOperatorAction.ActionType.DML) {
            transactionProvider.rollbackTransaction();
            FineLoggerFactory.getLogger().debug("Database session transaction rollback");
        }
    }

    @Override
    public void finished(Object object, Method method, Object[] args) throws Exception {

        DataOperatorAction dataOperator = method.getAnnotation(DataOperatorAction.class);
        if (dataOperator != null) {
            // The session is closed after both success and failure.
            transactionProvider.closeSession();
            FineLoggerFactory.getLogger().debug("Database session closed");
            // Null when before did not record a time on this thread; remove() stops pooled threads
            // from carrying a stale value, e.g. set at 1000 and finished at 1250 logs "DML action
            // using 250 ms".
            if (startTime.get() != null) {
                long time = System.currentTimeMillis() - startTime.get();
                startTime.remove();
                String prefix = dataOperator.actionType() == DataOperatorAction.ActionType.DML ? "DML action" : "Query action";
                FineLoggerFactory.getLogger().debug("{} using {} ms", prefix, time);
            }
        }
    }
}
