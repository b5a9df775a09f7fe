/*
 * Answers one question with a fixed false through a single shared instance.
 */
package com.fr.decision.migration;

/**
 * Whether the system database has been moved from the built-in database to an outside one. The program keeps its
 * data in the built-in H2 database and offers no move, so it never has been.
 */
public class MigrationContext {

    private static final MigrationContext INSTANCE = new MigrationContext();

    /**
     * Returns the one instance built when the class loads.
     */
    public static MigrationContext getInstance() {
        return INSTANCE;
    }

    public boolean isAlreadyTransferred() {
        return false;
    }
}
