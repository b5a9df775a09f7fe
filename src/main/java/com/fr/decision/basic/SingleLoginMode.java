/*
 * Enumerates the two single-login modes with stable integer codes, converting in both directions.
 */
package com.fr.decision.basic;

/**
 * What happens under single login when a logged-in user logs in again: the earlier login is
 * kicked out, or the new one is refused.
 */
public enum SingleLoginMode {
    KICK_OUT_EARLIER(0),
    FORBID_LATER(1);

    private final int value;

    SingleLoginMode(int value) {
        this.value = value;
    }

    /**
     * Round trips with parse: parse(1) gives FORBID_LATER, while parse(7) finds no match in the
     * loop and falls through.
     */
    public int toInteger() {
        return value;
    }

    /**
     * An unknown value gives KICK_OUT_EARLIER.
     */
    public static SingleLoginMode parse(int value) {
        for (SingleLoginMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return KICK_OUT_EARLIER;
    }
}
