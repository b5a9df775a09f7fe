/*
 * Holds a preview result as a list of row arrays and a list of column descriptions, both empty,
 * not null, until set.
 */
package com.fr.decision.webservice.bean.dataset;

import java.util.ArrayList;
import java.util.List;

public class PreviewResultBean {
    /**
     * Rows and columns are set separately, and nothing here keeps a row's length matched to the
     * number of columns.
     */
    private List<Object[]> rows = new ArrayList<Object[]>();
    private List<DataSetColumnBean> columns = new ArrayList<DataSetColumnBean>();

    public List<Object[]> getRows() {
        return rows;
    }

    public void setRows(List<Object[]> rows) {
        this.rows = rows;
    }

    public List<DataSetColumnBean> getColumns() {
        return columns;
    }

    public void setColumns(List<DataSetColumnBean> columns) {
        this.columns = columns;
    }

}
