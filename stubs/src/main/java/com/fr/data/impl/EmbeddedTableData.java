// Replacement for the framework's embedded data set: rows copied into memory with their column names and classes.
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.restriction.MemoryAlarmException;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

public class EmbeddedTableData extends TableData {

    private static final double MEMORY_ALARM_RATIO = 0.9;

    private final List<String> columnNames = new ArrayList<String>();
    private final List<Class> columnClasses = new ArrayList<Class>();
    private final List<List> rowData = new ArrayList<List>();

    /**
     * Copies the first rowCount rows (all of them when rowCount is negative) of the data set. A
     * column's class is the class of its first non-null value. Throws MemoryAlarmException when
     * the heap fills up while copying.
     */
    public static EmbeddedTableData embedify(TableData source, Calculator cal, int rowCount) throws TableDataException {
        EmbeddedTableData result = new EmbeddedTableData();
        DataModel model = source.createDataModel(cal, rowCount);
        try {
            for (int i = 0; i < model.getColumnCount(); i++) {
                result.columnNames.add(model.getColumnName(i));
                result.columnClasses.add(null);
            }
            int rows = rowCount < 0 ? model.getRowCount() : Math.min(rowCount, model.getRowCount());
            for (int r = 0; r < rows; r++) {
                if (r % 1000 == 999) {
                    checkMemory();
                }
                List<Object> row = new ArrayList<Object>();
                for (int c = 0; c < result.columnNames.size(); c++) {
                    Object value = model.getValueAt(r, c);
                    if (value != null && result.columnClasses.get(c) == null) {
                        result.columnClasses.set(c, value.getClass());
                    }
                    row.add(value);
                }
                result.rowData.add(row);
            }
        } finally {
            model.release();
        }
        return result;
    }

    private static void checkMemory() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        if (used > runtime.maxMemory() * MEMORY_ALARM_RATIO) {
            throw new MemoryAlarmException("memory nearly full while reading the data set");
        }
    }

    public List<List> getRowData() {
        return rowData;
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    public Class getColumnClass(int column) {
        return columnClasses.get(column);
    }

    @Override
    public DataModel createDataModel(Calculator cal) {
        return new MemoryDataModel(columnNames, rowData);
    }
}
