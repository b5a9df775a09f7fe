/*
 * Holds one int, which is 0 until setValue runs; nothing here checks it against the two values the
 * class comment names.
 */
package com.fr.decision.webservice.bean.entry;

/**
 * How the directory tree opens: 0 closed, 1 expanded.
 */
public class DirectoryExpansionBean {

    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
