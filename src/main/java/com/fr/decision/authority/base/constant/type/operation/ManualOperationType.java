/*
 * The one manual type, value 1, registered by OperationType.registerAllOperationType.
 */
package com.fr.decision.authority.base.constant.type.operation;

/**
 * Created or changed by hand.
 */
public class ManualOperationType extends OperationType {

    public static final ManualOperationType KEY = new ManualOperationType();

    private ManualOperationType() {
    }

    @Override
    public int toInteger() {
        return 1;
    }
}
