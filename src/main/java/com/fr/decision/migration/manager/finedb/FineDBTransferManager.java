package com.fr.decision.migration.manager.finedb;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the table relations that a move of the system database to another database would follow.
 */
public class FineDBTransferManager {

    private static final List<Object> RELATIONS = new CopyOnWriteArrayList<Object>();

    private FineDBTransferManager() {
    }

    public static void registerTableRelation(Object relation) {
        RELATIONS.add(relation);
    }
}
