/*
 * Builds, once in the constructor, a map from each row's mark to its parent's full name, walking
 * the rows in order and joining names with a dash. getFullNameByMark only reads that map, and
 * clear empties it.
 */
package com.fr.decision.sync.work.check.impl;

import com.fr.data.impl.RecursionDataModel;
import com.fr.decision.sync.work.check.TreeChecker;
import com.fr.general.data.DataModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Full department names of a tree data set: the names from the root down joined by "-". A row
 * with an empty name is left out of its children's names.
 */
public class DepartmentTreeChecker implements TreeChecker {

    private final Map<String, String> parentFullNames = new HashMap<String, String>();

    public DepartmentTreeChecker(RecursionDataModel dataModel, int departmentColumn, int departmentIdColumn) throws Exception {
        // Without a department column the map stays empty and every lookup gives null.
        if (departmentColumn < 0) {
            return;
        }
        String[] fullNames = new String[dataModel.getRowCount()];
        for (int row = 0; row < fullNames.length; row++) {
            int parent = dataModel.getParentRow(row);
            // A parent's full name is read from an earlier slot, so a parent row must come before
            // its children: rows "HQ" then "East" under it give "HQ" and "HQ-East".
            String parentName = parent < 0 ? null : fullNames[parent];
            String name = text(dataModel, row, departmentColumn);
            fullNames[row] = name.isEmpty() ? parentName : parentName == null ? name : parentName + "-" + name;
            String mark = text(dataModel, row, dataModel.getMarkField());
            // The first row with a mark wins; later rows with the same mark keep its parent name.
            if (!parentFullNames.containsKey(mark)) {
                parentFullNames.put(mark, parentName);
            }
        }
    }

    private static String text(DataModel dataModel, int row, int column) throws Exception {
        Object value = dataModel.getValueAt(row, column);
        return value == null ? "" : value.toString().trim();
    }

    @Override
    public String getFullNameByMark(String mark) {
        return parentFullNames.get(mark == null ? "" : mark.trim());
    }

    @Override
    public void clear() {
        parentFullNames.clear();
    }
}
