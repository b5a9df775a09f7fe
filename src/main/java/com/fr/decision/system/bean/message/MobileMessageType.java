/*
 * Gives each mobile message kind a fixed int through toInt; the numbers start at 1, so no kind
 * uses 0.
 */
package com.fr.decision.system.bean.message;

/**
 * The kind of a message pushed to the mobile client.
 */
public enum MobileMessageType {
    TEXT(1), NEWS(2), FILE(3);

    private final int value;

    MobileMessageType(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
