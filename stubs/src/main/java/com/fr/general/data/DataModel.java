// Replacement for the framework's data model: rows and columns of a data set.
package com.fr.general.data;

public interface DataModel {

    int getRowCount() throws TableDataException;

    int getColumnCount() throws TableDataException;

    String getColumnName(int column) throws TableDataException;

    Object getValueAt(int row, int column) throws TableDataException;

    void release();
}
