/*
 * Lists what labels attach to, each with a fixed int code.
 */
package com.fr.decision.label.base;

/**
 * What a label can be attached to.
 */
public enum LabelRelatedType {
    SCHEDULE(1);

    private final int value;

    LabelRelatedType(int value) {
        this.value = value;
    }

    /**
     * The code stored in LabelIndexEntity.relatedType.
     */
    public int getValue() {
        return value;
    }
}
