// Replacement for the framework's tree data set: another data set's rows arranged by mark and parent-mark columns.
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.file.TableDataConfig;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

public class RecursionTableData extends TableData {

    private String originalTableDataName;
    private String markFieldName;
    private String markFields;
    private String parentmarkFieldName;
    private String parentmarkFields;
    private Connection con;
    private String query;

    public String getOriginalTableDataName() {
        return originalTableDataName;
    }

    public void setOriginalTableDataName(String originalTableDataName) {
        this.originalTableDataName = originalTableDataName;
    }

    public String getMarkFieldName() {
        return markFieldName;
    }

    public void setMarkFieldName(String markFieldName) {
        this.markFieldName = markFieldName;
    }

    public void setMarkFields(String markFields) {
        this.markFields = markFields;
    }

    public int getMarkFieldIndex() {
        return index(markFields);
    }

    public String getParentmarkFieldName() {
        return parentmarkFieldName;
    }

    public void setParentmarkFieldName(String parentmarkFieldName) {
        this.parentmarkFieldName = parentmarkFieldName;
    }

    public String getParentmarkFields() {
        return parentmarkFields;
    }

    public void setParentmarkFields(String parentmarkFields) {
        this.parentmarkFields = parentmarkFields;
    }

    public Connection getCon() {
        return con;
    }

    public void setCon(Connection con) {
        this.con = con;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public ParameterProvider[] getParameters(Calculator cal) {
        TableData source = source();
        return source == null ? new ParameterProvider[0] : source.getParameters(cal);
    }

    /**
     * Without a parent mark column, a row's parent is the row whose mark is the longest prefix of
     * its own.
     */
    @Override
    public DataModel createDataModel(Calculator cal) throws TableDataException {
        TableData source = source();
        if (source == null) {
            throw new TableDataException("no data set named " + originalTableDataName);
        }
        DataModel model = source.createDataModel(cal);
        int mark = column(model, getMarkFieldIndex(), markFieldName);
        if (mark < 0) {
            model.release();
            throw new TableDataException("no mark column " + markFieldName);
        }
        return new RecursionDataModel(model, mark, column(model, index(parentmarkFields), parentmarkFieldName));
    }

    private TableData source() {
        return originalTableDataName == null ? null : TableDataConfig.getInstance().getTableData(originalTableDataName);
    }

    private static int column(DataModel model, int index, String name) throws TableDataException {
        if (index >= 0 && index < model.getColumnCount()) {
            return index;
        }
        for (int i = 0; name != null && i < model.getColumnCount(); i++) {
            if (name.equals(model.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    private static int index(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
