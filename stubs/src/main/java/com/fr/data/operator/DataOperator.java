// Replacement for the framework's data operator: previews data sets.
package com.fr.data.operator;

import com.fr.base.TableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

import java.util.Map;

public class DataOperator {

    private static final DataOperator INSTANCE = new DataOperator();

    public static DataOperator getInstance() {
        return INSTANCE;
    }

    /**
     * The first count rows (all when count is negative) of the data set, with the parameter
     * values given by name.
     */
    public EmbeddedTableData previewTableData(TableData tableData, Map<String, Object> parameters, int count) throws TableDataException {
        Calculator cal = Calculator.createCalculator();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            cal.set(entry.getKey(), entry.getValue());
        }
        return EmbeddedTableData.embedify(tableData, cal, count);
    }
}
