/*
 * The one none type, value 0, registered by OperationType.registerAllOperationType.
 */
package com.fr.decision.authority.base.constant.type.operation;

/**
 * No operation.
 */
public class NoneOperationType extends OperationType {

    public static final NoneOperationType KEY = new NoneOperationType();

    private NoneOperationType() {
    }

    @Override
    public int toInteger() {
        return 0;
    }
}
