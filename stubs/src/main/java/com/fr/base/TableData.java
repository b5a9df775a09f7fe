// Replacement for the framework's data set base: a source of rows that may take parameters.
package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

public abstract class TableData {

    public ParameterProvider[] getParameters(Calculator cal) {
        return new ParameterProvider[0];
    }

    public abstract DataModel createDataModel(Calculator cal) throws TableDataException;

    /**
     * Reads at most rowLimit rows where the source can stop early; a negative limit reads all.
     */
    public DataModel createDataModel(Calculator cal, int rowLimit) throws TableDataException {
        return createDataModel(cal);
    }

    /**
     * The parameters with the calculator's value where it holds one of the same name.
     */
    protected static Parameter[] resolve(ParameterProvider[] parameters, Calculator cal) {
        Parameter[] result = new Parameter[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            String name = parameters[i].getName();
            result[i] = new Parameter(name, cal != null && cal.has(name) ? cal.get(name) : parameters[i].getValue());
        }
        return result;
    }
}
