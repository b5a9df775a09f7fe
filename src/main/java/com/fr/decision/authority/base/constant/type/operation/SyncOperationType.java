/*
 * The one sync type, value 2, registered by OperationType.registerAllOperationType.
 */
package com.fr.decision.authority.base.constant.type.operation;

/**
 * Created or changed by user sync.
 */
public class SyncOperationType extends OperationType {

    public static final SyncOperationType KEY = new SyncOperationType();

    private SyncOperationType() {
    }

    @Override
    public int toInteger() {
        return 2;
    }
}
