/*
 * Offers a static method that accepts a relation and returns at once.
 */
package com.fr.decision.migration.manager.finedb;

/**
 * Takes the table relations that a move of the system database to another database would follow. The program
 * offers no such move (see MigrationContext), so nothing reads them and they are not kept.
 */
public class FineDBTransferManager {

    private FineDBTransferManager() {
    }

    /**
     * Any argument, null included, is accepted without effect.
     */
    public static void registerTableRelation(Object relation) {
    }
}
