/*
 * Maps each place a message can lead to a fixed int, which toInt returns so the value can be
 * stored and compared as a number.
 */
package com.fr.decision.system.bean.message;

/**
 * Where a message leads when opened: nowhere, a page of the program, an outside address, a
 * module of the management system, or a group of messages.
 */
public enum MessageUrlType {
    NONE(0), INNER(1), OUT(2), MODULE(3), GROUP(4);

    /**
     * Each constant carries its own number, so reordering the constants would not change what
     * toInt gives.
     */
    private final int value;

    MessageUrlType(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
