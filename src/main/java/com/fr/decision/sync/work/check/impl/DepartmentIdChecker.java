/*
 * Adds to the shared id checks a tree rule that fails a department whose dash-joined name starts
 * with the name of a department that already failed.
 */
package com.fr.decision.sync.work.check.impl;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.data.Department;
import com.fr.decision.sync.SourceConflictStrategy;
import com.fr.decision.sync.cache.OneToOneCache;
import com.google.common.collect.BiMap;

/**
 * In a tree data set a department below a failed department fails too, as it has no parent to
 * hang from: with "HQ" failed, "HQ-East" fails.
 */
public class DepartmentIdChecker extends AbstractIdChecker<Department> {

    private final boolean treeTableData;

    public DepartmentIdChecker(OperationType operationType, SourceConflictStrategy strategy, boolean hasIdColumn,
                               OneToOneCache<String, Department> syncData, OneToOneCache<String, Department> platformData,
                               BiMap<String, String> softDataMap, boolean treeTableData) {
        super(operationType, strategy, hasIdColumn, syncData, platformData, softDataMap);
        this.treeTableData = treeTableData;
    }

    @Override
    protected boolean reject(String name, Department department) {
        if (treeTableData) {
            for (String failed : getFailedResult()) {
                // Relies on parents being checked before children. Since a rejected child also
                // lands in the failed names, "HQ" failing also catches "HQ-East-North", while the
                // dash leaves "HQ2" untouched.
                if (name.startsWith(failed + "-")) {
                    return true;
                }
            }
        }
        return false;
    }
}
