// Replacement for the framework's file data set base: rows read from a file or URL.
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.core.datasource.URLDataSource;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class FileTableData extends TableData {

    private String filePath;
    private boolean needColumnName = true;
    private Parameter[] params = new Parameter[0];

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean needColumnName() {
        return needColumnName;
    }

    public void setNeedColumnName(boolean needColumnName) {
        this.needColumnName = needColumnName;
    }

    public void setParams(Parameter[] params) {
        this.params = params == null ? new Parameter[0] : params;
    }

    @Override
    public Parameter[] getParameters(Calculator cal) {
        return params.clone();
    }

    @Override
    public DataModel createDataModel(Calculator cal) throws TableDataException {
        Parameter[] values = resolve(params, cal);
        try (InputStream in = new URLDataSource(filePath, values).getSourceStream(values)) {
            List<List> rows = read(in);
            List<String> names = new ArrayList<String>();
            int width = 0;
            for (List row : rows) {
                width = Math.max(width, row.size());
            }
            List header = needColumnName && !rows.isEmpty() ? rows.remove(0) : new ArrayList();
            for (int i = 0; i < width; i++) {
                Object name = i < header.size() ? header.get(i) : null;
                names.add(name == null || name.toString().isEmpty() ? "col" + (i + 1) : name.toString());
            }
            return new MemoryDataModel(names, rows);
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        }
    }

    /**
     * All rows of the file, the header row included.
     */
    protected abstract List<List> read(InputStream in) throws Exception;
}
