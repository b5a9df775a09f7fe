/*
 * Eagerly created singleton holding one expansion setting for the directory tree.
 */
package com.fr.decision.config;

import com.fr.config.Configuration;

/**
 * How the directory tree opens: 0 closed, 1 expanded.
 */
public class DirectoryConfig extends Configuration {

    private static final DirectoryConfig INSTANCE = new DirectoryConfig();

    /**
     * Starts at 0, which is closed; the setter stores any int, including values other than 0 and
     * 1.
     */
    private volatile int expansionType;

    private DirectoryConfig() {
    }

    public static DirectoryConfig getInstance() {
        return INSTANCE;
    }

    public int getExpansionType() {
        return expansionType;
    }

    public void setExpansionType(int expansionType) {
        this.expansionType = expansionType;
    }
}
