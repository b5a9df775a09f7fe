// Replacement for the framework's in-memory data model: column names and rows held in lists.
package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.util.List;

public class MemoryDataModel implements DataModel {

    private final List<String> columnNames;
    private final List<List> rows;

    public MemoryDataModel(List<String> columnNames, List<List> rows) {
        this.columnNames = columnNames;
        this.rows = rows;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public String getColumnName(int column) throws TableDataException {
        if (column < 0 || column >= columnNames.size()) {
            throw new TableDataException("no column " + column);
        }
        return columnNames.get(column);
    }

    /**
     * A short row reads as null past its end.
     */
    @Override
    public Object getValueAt(int row, int column) throws TableDataException {
        if (row < 0 || row >= rows.size() || column < 0 || column >= columnNames.size()) {
            throw new TableDataException("no cell " + row + "," + column);
        }
        List values = rows.get(row);
        return column < values.size() ? values.get(column) : null;
    }

    @Override
    public void release() {
    }
}
